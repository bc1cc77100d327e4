/*
 * Drives ControlLocationService under Robolectric in three ways. Its GPS listener keeps the static
 * availability flag and last fix and broadcasts GpsStatus changes. Its static helpers query an
 * external location provider's content providers and broadcast settings. Its network location call
 * asks the StandIn server for the signed-in number's fix. Recorder is registered under the
 * providers' authorities, so each query lands as text in a static list that setUp clears.
 * lastBroadcast picks the newest intent of one action from everything the application sent.
 */
package cn.mellerex.ict.loveetong.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Looper;

import cn.mellerex.ict.loveetong.StandIn;
import cn.mellerex.ict.loveetong.bean.LocationMsg;
import cn.mellerex.ict.loveetong.util.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class ControlLocationServiceTest {
	/**
	 * Authority prefix shared by both registered providers and by the running-service class name
	 * checked below.
	 */
	private static final String PROVIDER = "cn.mellerex.ict.service.location.provider.";

	/** Stands for the external location provider's content providers; records each query. */
	public static class Recorder extends ContentProvider {
		/**
		 * Static so the test can read what Robolectric's provider instance wrote; each entry is
		 * authority, sort order and selection arguments, and null arguments print as null.
		 */
		static final List<String> queries = new ArrayList<>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] args, String sort) {
			queries.add(uri.getAuthority() + " " + sort + " " + Arrays.toString(args));
			// The tests assert only on the recorded query text, so no cursor is returned.
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Needed by networkLocationIsOwnNumbersFix's sign-in; after the first call in the JVM,
		// start returns at once.
		StandIn.start();
		// Cleared before the providers are registered, so entries from an earlier test cannot
		// reach the list comparisons.
		Recorder.queries.clear();
		Robolectric.setupContentProvider(Recorder.class, PROVIDER + "LocationControlProvider");
		Robolectric.setupContentProvider(Recorder.class, PROVIDER + "LocationHistoryProvider");
	}

	@Test
	public void gpsListenerKeepsAvailabilityAndLastFix() {
		// The flag is static and an earlier test may have left it true; the assertions below need
		// to see it change.
		ControlLocationService.GPS_IS_AVAILABLE = false;
		ServiceController<ControlLocationService> service = Robolectric.buildService(ControlLocationService.class).create();
		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		List<LocationListener> listeners = lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER);
		// Creating the service registers exactly one GPS listener, which the test then calls
		// directly.
		assertEquals(1, listeners.size());
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9087);
		fix.setLongitude(116.3974);
		fix.setTime(System.currentTimeMillis());
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The manager already holds a fix, yet the service reports none until its listener has
		// seen the provider available.
		assertNull(ControlLocationService.getLastKnownLocation());

		// AVAILABLE sets the flag, broadcasts GpsIsAvailable true and lets getLastKnownLocation
		// return the stored fix at latitude 39.9087.
		listeners.get(0).onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null);
		assertTrue(ControlLocationService.GPS_IS_AVAILABLE);
		assertTrue(lastBroadcast("cn.mellerex.fieldwork.action.GpsStatus").getBooleanExtra("GpsIsAvailable", false));
		assertEquals(39.9087, ControlLocationService.getLastKnownLocation().getLatitude(), 1e-9);

		// OUT_OF_SERVICE reverses this: a false broadcast and no last location, although the
		// manager still holds the fix.
		listeners.get(0).onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.OUT_OF_SERVICE, null);
		assertFalse(lastBroadcast("cn.mellerex.fieldwork.action.GpsStatus").getBooleanExtra("GpsIsAvailable", true));
		assertNull(ControlLocationService.getLastKnownLocation());

		// A delivered fix alone restores availability; idle runs the main looper so the callback
		// has run before the checks.
		lm.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ControlLocationService.GPS_IS_AVAILABLE);
		assertEquals(116.3974, ControlLocationService.getLastKnownLocation().getLongitude(), 1e-9);

		// Destroying the service must unregister its listener, leaving none for the GPS provider.
		service.destroy();
		assertTrue(lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void providerControlBroadcastsAndQueries() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// No provider service is reported running yet, so start queries the control provider with
		// sort StartService, then broadcasts status true and GPS settings of 6000 ms, 10 m and a
		// 7000 ms timeout.
		ControlLocationService.startGpsService(activity);
		assertEquals(Arrays.asList(PROVIDER + "LocationControlProvider StartService null"), Recorder.queries);
		assertTrue(lastBroadcast(ControlLocationService.SETBROADCAST).getBooleanExtra("status", false));
		Intent gps = lastBroadcast(ControlLocationService.SETGPSBROADCAST);
		assertEquals(6000L, gps.getLongExtra("minTime", 0));
		assertEquals(10.0f, gps.getFloatExtra("minDistance", 0), 0);
		assertEquals(7000L, gps.getLongExtra("timeout", 0));
		assertTrue(gps.getBooleanExtra("status", false));

		// Pausing sends status false on both actions and lowers the GPS minTime to 1000 ms.
		ControlLocationService.pauseGpsService(activity);
		assertFalse(lastBroadcast(ControlLocationService.SETBROADCAST).getBooleanExtra("status", true));
		gps = lastBroadcast(ControlLocationService.SETGPSBROADCAST);
		assertEquals(1000L, gps.getLongExtra("minTime", 0));
		assertFalse(gps.getBooleanExtra("status", true));

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName("cn.mellerex.ict.service.location.provider", PROVIDER + "LocationProvider");
		// The activity manager now reports the provider service as running, so getServiceIsStart
		// matches its class name and rejects any other.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		assertTrue(ControlLocationService.getServiceIsStart(activity, PROVIDER + "LocationProvider"));
		assertFalse(ControlLocationService.getServiceIsStart(activity, PROVIDER + "Other"));
		Recorder.queries.clear();
		// With the service reported running, starting again makes no provider query.
		ControlLocationService.startGpsService(activity);
		assertTrue(Recorder.queries.isEmpty());

		// Both deletes query the history provider with sort gpsdelete and the given time as second
		// argument; the first argument is 0 for GPS items and 3 for base-station items.
		ControlLocationService.deleteGPSItem(activity, 1329638400000L);
		ControlLocationService.deleteBasestationItem(activity, 1329638400000L);
		assertEquals(Arrays.asList(PROVIDER + "LocationHistoryProvider gpsdelete [0, 1329638400000]",
				PROVIDER + "LocationHistoryProvider gpsdelete [3, 1329638400000]"), Recorder.queries);
	}

	@Test
	public void networkLocationIsOwnNumbersFix() throws Exception {
		// Signs in through the login screen so Constant.loginInfo carries a session for the server
		// call.
		StandIn.signIn("13800000001", "123456");
		LocationMsg msg = ControlLocationService.getNetworkLocation();
		// For this number the server answers type 0 at 39.9620, 116.3560.
		assertEquals(0, msg.type);
		assertEquals(39.9620, msg.latitude, 1e-9);
		assertEquals(116.3560, msg.longitude, 1e-9);

		String session = Constant.loginInfo.mSessionid;
		// With a session the server does not know, the call returns null; finally restores the
		// real session so the static login state is left as it was.
		Constant.loginInfo.mSessionid = "expired";
		try {
			assertNull(ControlLocationService.getNetworkLocation());
		} finally {
			Constant.loginInfo.mSessionid = session;
		}
	}

	/**
	 * Walks a reversed copy of every broadcast, so the first match is the newest of that action;
	 * an action never sent fails the test.
	 */
	private static Intent lastBroadcast(String action) {
		List<Intent> sent = new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
		Collections.reverse(sent);
		for (Intent i : sent) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		throw new AssertionError("no broadcast " + action);
	}
}
