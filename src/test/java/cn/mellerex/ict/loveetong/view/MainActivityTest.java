/*
 * Tests the map screen under Robolectric for a cared user's phone: locating on open, the marker
 * bubble, re-locating, a day's track and its list of places, call and text intents, and keeping
 * the map view between visits. Each test first calls open, which puts the target user in
 * Constant.targetUser, builds the activity and waits for the first locate to finish. Later steps
 * find overlays by item count, tap markers through the map projection, and wait on dialogs and
 * toasts with StandIn.until. setUp signs in before every test, so every request runs with a
 * session.
 */
package cn.mellerex.ict.loveetong.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.ict.loveetong.StandIn;
import cn.mellerex.ict.loveetong.baidu.control.MapItemizedOverlay;
import cn.mellerex.ict.loveetong.util.Constant;
import cn.mellerex.ict.loveetong.xml.bean.CaredUserInfo;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Kept beside the activity so a test can drive later lifecycle steps such as pause or destroy
	 * on the same instance.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity act;
	private MapView map;

	@Before
	public void setUp() throws Exception {
		StandIn.signIn("13800000001", "123456");
	}

	/** Opens the map for a phone, as a click in the list does, and waits for the first locate. */
	private void open(String mobile, String name) {
		CaredUserInfo u = new CaredUserInfo();
		u.mgrUserMobile = mobile;
		u.mgrUserName = name;
		// The screen takes its phone and name from Constant.targetUser, as the bubble title and
		// the toasts show, so this must be set before the activity is built.
		Constant.targetUser = u;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		act = controller.get();
		map = act.findViewById(R.id.bmapsView);
		// The dialog showing right after setup is the first locate's search dialog, so once it
		// closes the locate answer has been handled.
		Dialog search = ShadowDialog.getLatestDialog();
		StandIn.until(() -> !search.isShowing());
	}

	private MapItemizedOverlay overlay(int items) {
		// Returns the first overlay in map order with exactly this many items, or null when none
		// matches; one item is a single located marker, three is the track of the day used here.
		for (Overlay o : map.getOverlays()) {
			if (o instanceof MapItemizedOverlay && ((MapItemizedOverlay) o).size() == items) {
				return (MapItemizedOverlay) o;
			}
		}
		return null;
	}

	private static void near(double lng, double lat, GeoPoint p) {
		// GeoPoint holds microdegrees as ints, so 116472750 / 1E6 gives 116.47275; the 1e-4 degree
		// tolerance absorbs rounding from the conversion.
		assertEquals(lng, p.getLongitudeE6() / 1E6, 1e-4);
		assertEquals(lat, p.getLatitudeE6() / 1E6, 1e-4);
	}

	/** Taps just above a point (the marker stands on it); the bubble's title, or null when hidden. */
	private String tap(GeoPoint g) {
		// Pixel position of the point in the current projection, so the result depends on the
		// map's zoom and centre at call time.
		Point p = map.getProjection().toPixels(g, null);
		long t = SystemClock.uptimeMillis();
		// Down and up share one timestamp, so the map sees a tap rather than a long press.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		TextView title = act.findViewById(R.id.map_bubbleTitle);
		// Visibility is read from the title's parent, the bubble view, not from the title itself.
		return ((View) title.getParent()).getVisibility() == View.VISIBLE ? title.getText().toString() : null;
	}

	private void pickDate(int year, int month, int day) {
		act.findViewById(R.id.date_btn).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based in DatePickerDialog, so pickDate(2012, 1, 19) picks February and
		// the button reads 2012-2-19.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date-set callback and anything it posts before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void locatesOnOpenAndTapShowsBubble() {
		open("13900000001", "爸爸");
		MapItemizedOverlay me = overlay(1);
		// newest fix 116.4600,39.9080 (WGS-84) in BD-09
		near(116.47275, 39.91500, me.getCenter());
		// Opening also centres the map on the marker.
		assertEquals(me.getCenter(), map.getMapCenter());
		// 200000 microdegrees is 0.2 degree north of the marker, far enough that the tap hits
		// nothing and the bubble stays hidden.
		assertNull(tap(new GeoPoint(me.getCenter().getLatitudeE6() + 200000, me.getCenter().getLongitudeE6())));
		assertEquals("爸爸", tap(me.getCenter()));
	}

	@Test
	public void secondLocateWithinFiveMinutesOnlyRecentres() throws Exception {
		open("13900000001", "爸爸");
		MapItemizedOverlay first = overlay(1);
		// The locate button sends a new request, which shows as a new one-item overlay replacing
		// the first.
		act.findViewById(R.id.customer_locate_btn).performClick();
		StandIn.until(() -> overlay(1) != null && overlay(1) != first);
		MapItemizedOverlay second = overlay(1);
		// Moves the map away so that a later recentre on the marker is visible in the assertion.
		map.getController().setCenter(new GeoPoint(31230000, 121470000));
		act.findViewById(R.id.name_locate_tv).performClick();
		ProgressDialog search = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(search.isShowing());
		// while it shows (no answer comes), its text runs through all 34 provinces, 吉林 too;
		// watched for up to two rounds
		Set<String> seen = new HashSet<>();
		// One-element arrays let the polling lambda update values that a captured local could not
		// change.
		String[] last = { "" };
		int[] rounds = { 0 };
		StandIn.until(() -> {
			String m = String.valueOf(shadowOf(search).getMessage());
			if (m.startsWith("搜索中:") && !m.equals(last[0])) {
				// A round is counted each time the message turns to the Guangdong text, so two
				// counts means the cycle was watched through twice.
				rounds[0] += m.equals("搜索中:广东...") ? 1 : 0;
				seen.add(last[0] = m);
			}
			return seen.size() == 34 || rounds[0] == 2 || overlay(1) != second;
		});
		// The message explains the assertion: a new overlay would mean a second request was sent.
		assertSame("no request within five minutes", second, overlay(1));
		assertTrue(seen.toString(), seen.size() == 34 && seen.contains("搜索中:黑龙江...") && seen.contains("搜索中:吉林..."));
		// Advances the main looper's clock by three seconds, after which the dialog must be gone
		// and the map back on the marker.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertFalse(search.isShowing());
		assertEquals(second.getCenter(), map.getMapCenter());
		// the dismissed dialog's timer posts nothing more
		Thread.sleep(600);
		assertFalse(act.handler.hasMessages(2013));

		// nor does the timer of a dialog still showing when the screen closes
		act.findViewById(R.id.name_locate_tv).performClick();
		// The dialog from the click just above is still showing when the activity is destroyed.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(600);
		assertFalse(act.handler.hasMessages(2013));
	}

	@Test
	public void phoneWithoutFixIsNotLocated() {
		open("13900000002", "妈妈");
		assertEquals("暂时无法定位妈妈", ShadowToast.getTextOfLatestToast());
		assertNull(overlay(1));
	}

	@Test
	public void pickedDayShowsItsTrack() {
		open("13900000001", "爸爸");
		pickDate(2012, 1, 19);
		assertEquals("2012-2-19", ((TextView) act.findViewById(R.id.date_btn)).getText().toString());
		StandIn.until(() -> overlay(3) != null);
		// At zoom 18 the three fixes lie far apart on screen, so each tap reaches only its own
		// marker.
		map.getController().setZoom(18);
		// the three fixes of that day in BD-09, each with its time in the bubble
		double[][] bd = { { 116.41002, 39.91644 }, { 116.42004, 39.92186 }, { 116.33917, 39.99059 } };
		String[] times = { "2012-02-19 08:05:00", "2012-02-19 10:20:00", "2012-02-19 15:10:00" };
		for (int i = 0; i < 3; i++) {
			// GeoPoint takes latitude first, then longitude, both in microdegrees: 39.91644
			// becomes 39916440.
			GeoPoint g = new GeoPoint((int) (bd[i][1] * 1E6), (int) (bd[i][0] * 1E6));
			map.getController().setCenter(g);
			assertEquals(times[i], tap(g));
		}
		// The 21st has no fixes, so the answer comes as a toast after the request rather than as
		// an overlay.
		pickDate(2012, 1, 21);
		StandIn.until(() -> "目前没有爸爸在2012-2-21的行动轨迹".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clicks with the network down and returns the toast that follows. */
	private static String offline(Runnable click) {
		// Cleared first so that the wait below is satisfied only by a toast raised by this click.
		ShadowToast.reset();
		StandIn.offline(() -> {
			click.run();
			StandIn.until(() -> ShadowToast.getLatestToast() != null);
		});
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void failedRequestsAfterALoadedTrackReportFailure() {
		open("13900000001", "爸爸");
		pickDate(2012, 1, 19);
		StandIn.until(() -> overlay(3) != null);
		assertEquals("获取轨迹失败！请稍后再试！", offline(() -> act.findViewById(R.id.locate_info_btn).performClick()));
		MapItemizedOverlay track = overlay(3);
		// Re-picking the same day online gives a fresh three-item overlay, so the next offline
		// pick starts from a loaded track.
		pickDate(2012, 1, 19);
		StandIn.until(() -> overlay(3) != track);
		assertEquals("获取轨迹失败！请稍后再试！", offline(() -> pickDate(2012, 1, 20)));
		assertEquals("暂时无法定位爸爸", offline(() -> act.findViewById(R.id.customer_locate_btn).performClick()));
	}

	@Test
	public void pickedPlaceIsMarkedAndCentred() {
		open("13900000001", "爸爸");
		MapItemizedOverlay me = overlay(1);
		pickDate(2012, 1, 19);
		StandIn.until(() -> overlay(3) != null);
		act.findViewById(R.id.locate_info_btn).performClick();
		StandIn.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.locate_info_lv) != null);
		Dialog places = ShadowDialog.getLatestDialog();
		ListView lv = places.findViewById(R.id.locate_info_lv);
		// One row per fix of the loaded day; row 1 is the second fix.
		assertEquals(3, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("北京市东城区王府井大街", ((TextView) row.findViewById(R.id.locate_info_tv)).getText().toString());
		lv.performItemClick(row, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(places.isShowing());
		MapItemizedOverlay picked = overlay(1);
		assertNotSame(me, picked);
		// The marker lands on the second track fix, the same BD-09 point the track test taps.
		near(116.42004, 39.92186, picked.getCenter());
		assertEquals(picked.getCenter(), map.getMapCenter());
	}

	@Test
	public void callTextAndReturn() {
		open("13900000001", "爸爸");
		act.findViewById(R.id.customer_call_btn).performClick();
		Intent call = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
		act.findViewById(R.id.customer_sendsms_btn).performClick();
		Intent sms = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000001", sms.getDataString());
		act.findViewById(R.id.customer_return_btn).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void mapCentreAndZoomKeptBetweenVisits() {
		// This phone has no fix, so no locate recentres the map and the restored centre and zoom
		// are what remain.
		open("13900000002", "妈妈");
		GeoPoint shanghai = new GeoPoint(31230000, 121470000);
		map.getController().setZoom(15);
		map.getController().setCenter(shanghai);
		// Only paused, not destroyed; the second open builds a new activity, which must restore
		// centre and zoom 15.
		controller.pause();
		open("13900000002", "妈妈");
		assertEquals(shanghai, map.getMapCenter());
		assertEquals(15, map.getZoomLevel());
	}
}
