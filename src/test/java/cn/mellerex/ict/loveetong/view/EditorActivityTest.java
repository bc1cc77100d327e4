/*
 * Drives EditorActivity as a tab of the main screen after a real sign-in against the StandIn
 * server. The tests edit a cared person's name and reporting interval, and page between people
 * with the arrows and with swipes. The helpers act on the ViewFlipper's current page, so they
 * always touch whichever person is shown. The list tab is loaded first; this fills
 * Constant.caredUserInfos, which the tests read and reorder.
 */
package cn.mellerex.ict.loveetong.view;

import static cn.mellerex.ict.loveetong.view.TabScreensTest.loaded;
import static cn.mellerex.ict.loveetong.view.TabScreensTest.tab;
import static cn.mellerex.ict.loveetong.view.TabScreensTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import cn.mellerex.ict.loveetong.StandIn;
import cn.mellerex.ict.loveetong.util.Constant;
import cn.mellerex.ict.loveetong.xml.bean.FreInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	static View page(EditorActivity e) {
		return ((ViewFlipper) e.findViewById(R.id.editor_flipper)).getCurrentView();
	}

	static String name(EditorActivity e) {
		return ((EditText) page(e).findViewById(R.id.name_editor)).getText().toString();
	}

	/**
	 * Joins the adapter items with a bar, so the whole spinner can be compared as one string.
	 */
	static String labels(Spinner s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			sb.append(i > 0 ? "|" : "").append(s.getAdapter().getItem(i));
		}
		return sb.toString();
	}

	/**
	 * Fills the current page and clicks submit; interval is a spinner position, not minutes, and
	 * the result is the text TabScreensTest.toast reports for the click.
	 */
	static String submit(EditorActivity e, String name, int interval) {
		((EditText) page(e).findViewById(R.id.name_editor)).setText(name);
		((Spinner) page(e).findViewById(R.id.locate_editor)).setSelection(interval);
		return toast(page(e).findViewById(R.id.submit_editor));
	}

	/**
	 * A down at from and an up at to; moving left, as from 300 to 50, shows the next page, and
	 * moving right shows the previous one.
	 */
	static void swipe(EditorActivity e, float from, float to) {
		e.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
		e.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 100, 0));
	}

	@Test
	public void submitsNameAndInterval() throws Exception {
		StandIn.signIn("13800000002", "123456");
		loaded(tab("list", RefreshActivity.class));
		EditorActivity e = tab("editor", EditorActivity.class);
		Spinner s = page(e).findViewById(R.id.locate_editor);
		assertEquals("每5分钟|每10分钟|每30分钟|每60分钟", labels(s));
		assertEquals("每10分钟", s.getSelectedItem());
		try {
			// Position 2 is the 30-minute entry, so after the list reloads the stored interval is
			// 30.
			assertEquals("修改成功", submit(e, "老 奶奶", 2));
			assertTrue(TabScreensTest.returned());
			assertEquals("老 奶奶 13900000004 已绑定", TabScreensTest.rows(loaded(tab("list", RefreshActivity.class))));
			assertEquals("30", Constant.caredUserInfos.get(0).interval);
		} finally {
			// Restores the name and position 1, so the server data stays as other tests expect.
			submit(e, "奶奶", 1);
		}
	}

	@Test
	public void pagesBoundOnlyWithEndsAndSizesIntervals() throws Exception {
		StandIn.signIn("13800000001", "123456");
		loaded(tab("list", RefreshActivity.class));
		// Rotating moves the last entry to the front; it has status 0, and the editor's two pages
		// leave it out and start at 爸爸.
		Collections.rotate(Constant.caredUserInfos, 1);
		assertEquals("0", Constant.caredUserInfos.get(0).status);
		EditorActivity e = tab("editor", EditorActivity.class);
		assertEquals(2, ((ViewFlipper) e.findViewById(R.id.editor_flipper)).getChildCount());
		// On the first page the left arrow only toasts and the page stays put.
		assertEquals("第一项", toast(e.findViewById(R.id.arrow_left_editor)));
		assertEquals("爸爸", name(e));
		swipe(e, 300, 50);
		assertEquals("妈妈", name(e));
		assertEquals("最后一项", toast(e.findViewById(R.id.arrow_right_editor)));
		assertEquals("妈妈", name(e));
		swipe(e, 50, 300);
		assertEquals("爸爸", name(e));
		e.findViewById(R.id.arrow_right_editor).performClick();
		assertEquals("妈妈", name(e));

		ArrayList<FreInfo> all = Constant.loginInfo.frelist;
		// With only the first two frelist entries the spinner offers two labels; frelist is
		// restored before the assertion so the shared login state is left intact.
		Constant.loginInfo.frelist = new ArrayList<>(all.subList(0, 2));
		EditorActivity two = tab("editor", EditorActivity.class);
		Constant.loginInfo.frelist = all;
		assertEquals("每5分钟|每10分钟", labels((Spinner) page(two).findViewById(R.id.locate_editor)));
	}
}
