/*
 * Checks three things about GpsStatusService. On create it registers one GPS location listener.
 * Each fix becomes Constant.gpsMsg plus a service broadcast carrying locationEnabled. On destroy
 * the listener is removed. The host throws from the GPS status listener calls, so create and
 * destroy are wrapped and the test goes on with what was registered before the throw.
 */
package cn.mellerex.ict.loveetong.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.mellerex.ict.loveetong.StandIn;
import cn.mellerex.ict.loveetong.util.Constant;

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
public class GpsStatusServiceTest {

	@Before
	public void setUp() throws Exception {
		// Ensures the StandIn server is running before the service is created.
		StandIn.start();
	}

	@Test
	public void fixReachesGpsMsgAndIsBroadcast() {
		ServiceController<GpsStatusService> service = Robolectric.buildService(GpsStatusService.class);
		try {
			service.create();
		} catch (UnsupportedOperationException e) {
			// the SDK 35 host refuses addGpsStatusListener; the location listener is registered before it
		}
		LocationManager lm = (LocationManager) service.get().getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadow = shadowOf(lm);
		// Exactly one listener shows create got past the location registration before the
		// status-listener call threw.
		assertEquals(1, shadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		// a call with no fix known and nothing stored reports location disabled
		shadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).get(0).onLocationChanged(new Location("gps"));
		assertFalse(lastBroadcast().getBooleanExtra("locationEnabled", true));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.4074);
		fix.setLatitude(39.9142);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation posts to the listener; idle runs the main looper so Constant.gpsMsg
		// holds 116.4074, 39.9142 before the asserts.
		shadow.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(116.4074, Constant.gpsMsg.getLongitude(), 1e-9);
		assertEquals(39.9142, Constant.gpsMsg.getLatitude(), 1e-9);
		assertTrue(lastBroadcast().getBooleanExtra("locationEnabled", false));

		// stopping the service stops its GPS updates
		try {
			service.destroy();
		} catch (UnsupportedOperationException e) {
			// the host refuses removeGpsStatusListener as it does addGpsStatusListener
		}
		// The listener list must be empty whether or not destroy threw.
		assertTrue(shadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}

	/**
	 * Takes only the newest broadcast and requires it to be the service action, so a later
	 * broadcast of another action fails the test instead of being skipped.
	 */
	private static Intent lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("cn.mellerex.fieldwork.action.service", last.getAction());
		return last;
	}
}
