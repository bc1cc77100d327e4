/*
 * Tests the tab screens under MainTabActivity: the cared-user list with pull-to-refresh, adding a
 * number, unbinding, changing the password, and returning to the list tab. Each screen is built
 * from the intent its tab spec carries, after StandIn.signIn has made a session for a given
 * account. Helpers click and wait for toasts, read list rows, and check whether a screen broadcast
 * the RETURN action, which MainTabActivity answers by switching to the list tab. Tests that change
 * server data undo it at the end: the added number is cancelled and the password is set back.
 */
package cn.mellerex.ict.loveetong.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.mellerex.ict.loveetong.StandIn;
import cn.mellerex.ict.loveetong.http.HttpClient;
import cn.mellerex.ict.loveetong.util.Constant;
import cn.mellerex.ict.loveetong.xml.bean.CaredUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabScreensTest {
	/**
	 * Broadcast action sent by a screen after a successful change; the last test shows
	 * MainTabActivity checking the list tab when it arrives.
	 */
	static final String RETURN = "cn.mellerex.ict.loveetong.Return_action";

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	/** The tab's screen, built from the tab screen's intent for it (TabHost starts none here). */
	static <T extends Activity> T tab(String tag, Class<T> cls) {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The intent is read from the tab spec itself, so any extras the tab screen puts on it
		// reach the built activity.
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		// Fails early when the tag maps to a different screen than the test expects.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The loaded list of a list or unbind screen. */
	static ListView loaded(Activity a) {
		ListView l = a.findViewById(R.id.customer_listview);
		// The adapter is set only once the list reply arrives, so a non-null adapter means the
		// list has loaded.
		StandIn.until(() -> l.getAdapter() != null);
		return l;
	}

	/** The rows (after the pull-down header) as "name number state". */
	static String rows(ListView l) {
		StringBuilder sb = new StringBuilder();
		// Starts at 1 because position 0 is the pull-down header, giving rows like "name number
		// state" joined with "|".
		for (int i = 1; i < l.getAdapter().getCount(); i++) {
			View row = l.getAdapter().getView(i, null, l);
			sb.append(i > 1 ? "|" : "").append(text(row, R.id.customer_name)).append(' ')
					.append(text(row, R.id.customer_phonenum)).append(' ').append(text(row, R.id.customer_state));
		}
		return sb.toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Clicks and waits for the toast that follows. */
	static String toast(View button) {
		// Cleared first so that a toast left from an earlier step cannot end the wait.
		ShadowToast.reset();
		button.performClick();
		StandIn.until(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean returned() {
		// Looks at every broadcast sent in the test so far, so once true it stays true; tests
		// therefore check for false before the success step.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> RETURN.equals(i.getAction()));
	}

	static void touch(View v, int action, float y) {
		// Fixed x of 10 and zero event times; only the action and the y position matter to the
		// list.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	/** Pulls the list down past its header and lets go, which starts a refresh. */
	static void pull(ListView l) {
		touch(l, MotionEvent.ACTION_DOWN, 0);
		// A 1000-pixel move takes the list well past its header's height, so releasing starts a
		// refresh rather than snapping back.
		touch(l, MotionEvent.ACTION_MOVE, 1000);
		touch(l, MotionEvent.ACTION_UP, 1000);
	}

	@Test
	public void listShowsPullRefreshesAndOpensBoundOnly() throws Exception {
		StandIn.signIn("13800000001", "123456");
		RefreshActivity a = tab("list", RefreshActivity.class);
		ListView l = loaded(a);
		assertEquals("爸爸 13900000001 已绑定|妈妈 13900000002 已绑定|儿子 13900000003 等待对方同意", rows(l));

		ListAdapter before = l.getAdapter();
		pull(l);
		// A refresh replaces the adapter, so a different instance means the new reply was applied.
		StandIn.until(() -> l.getAdapter() != before);
		// Minus one for the header row.
		assertEquals(3, l.getAdapter().getCount() - 1);

		// Row 3 is the entry still waiting for consent; clicking it only toasts and starts
		// nothing.
		l.performItemClick(l.getAdapter().getView(3, null, l), 3, 3);
		assertEquals("您还未绑定该对象！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		l.performItemClick(l.getAdapter().getView(1, null, l), 1, 1);
		// A bound row starts MainActivity and stores the clicked user in Constant.targetUser
		// before that.
		assertEquals(MainActivity.class.getName(), StandIn.next(a).getComponent().getClassName());
		assertEquals("13900000001", Constant.targetUser.mgrUserMobile);
		assertEquals("爸爸", Constant.targetUser.mgrUserName);

		// a refresh whose reply is no list (the session is gone) says so and closes the header
		Constant.loginInfo.mSessionid = "gone";
		// An invalid session id makes the refresh reply an error instead of a list.
		ShadowToast.reset();
		pull(l);
		StandIn.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(a.getString(R.string.str_unkown_error_tip), ShadowToast.getTextOfLatestToast());
		// The header returns to its idle text after the failed refresh.
		assertEquals("下拉刷新", text(l, R.id.head_tipsTextView));
	}

	@Test
	public void addBindsNumberAfterInputChecks() throws Exception {
		StandIn.signIn("13800000003", "123456");
		AddPhoneActivity a = tab("add", AddPhoneActivity.class);
		EditText no = a.findViewById(R.id.et_mobileNo_reg), alias = a.findViewById(R.id.et_name_addphone);
		View add = a.findViewById(R.id.btn_get_code);
		// Ten digits is one short, so the length check fails before the name is looked at.
		no.setText("1390000007");
		alias.setText("小明");
		assertEquals("请输入11位的手机号码！", toast(add));
		no.setText("13900000077");
		// The full-width exclamation mark counts as a special symbol.
		alias.setText("小明！");
		assertEquals("姓名不允许输入特殊符号！", toast(add));
		// Neither rejected input sends the return broadcast.
		assertFalse(returned());

		alias.setText("小明");
		assertEquals(a.getString(R.string.str_getauthcode_success), toast(add));
		// Both fields are cleared after success, so their joined text is empty.
		assertEquals("", no.getText().toString() + alias.getText());
		assertTrue(returned());
		// a later add that gets no answer is not taken for that success
		no.setText("13900000078");
		alias.setText("小红");
		// The same screen sending again offline must show the error text, not repeat the earlier
		// success message.
		StandIn.offline(() -> assertEquals(a.getString(R.string.str_unkown_error_tip), toast(add)));
		ListView l = loaded(tab("list", RefreshActivity.class));
		// The added number appears last in the list, still waiting for consent.
		assertTrue(rows(l), rows(l).endsWith("|小明 13900000077 等待对方同意"));
		// Finds the added entry's id in the stored cared-user list and sends the cancel request
		// directly, removing the number again.
		for (CaredUserInfo u : Constant.caredUserInfos) {
			if (u.mgrUserMobile.equals("13900000077")) {
				HttpClient.getINSTANCE().get(String.format(Constant.URL_CANCELNEWMOBILE, Constant.loginInfo.mSessionid, u.id));
			}
		}
	}

	@Test
	public void unbindAsksThenDropsRowAndReportsNoneLeft() throws Exception {
		StandIn.signIn("13800000003", "123456");
		UnlockPhoneActivity a = tab("cancel", UnlockPhoneActivity.class);
		ListView l = loaded(a);
		// No header row here, unlike the list screen, so the one account is at position 0.
		assertEquals(1, l.getAdapter().getCount());
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("爷爷 13900000005", text(row, R.id.unlock_name) + " " + text(row, R.id.unlock_phoneNum));
		l.performItemClick(row, 0, 0);
		StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要解除该用户绑定?", shadowOf(ask).getMessage().toString());
		// Confirming sends the unbind, drops the row and broadcasts RETURN.
		assertEquals(a.getString(R.string.str_cancelmobile_success), toast(ask.getButton(DialogInterface.BUTTON_POSITIVE)));
		assertEquals(0, l.getAdapter().getCount());
		assertTrue(returned());
		// the row clicked again, with no answer: not taken for the earlier success
		l.performItemClick(row, 0, 0);
		// A new dialog instance shows that the second click opened its own confirmation.
		StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		StandIn.offline(() -> assertEquals(a.getString(R.string.str_unkown_error_tip),
				toast(again.getButton(DialogInterface.BUTTON_POSITIVE))));

		ShadowToast.reset();
		// Rebuilding the screen reloads the list, which is now empty and is reported by toast.
		tab("cancel", UnlockPhoneActivity.class);
		StandIn.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(a.getString(R.string.str_getlist0), ShadowToast.getTextOfLatestToast());
	}

	static String changePwd(ChangePwdActivity a, String old, String pwd, String pwd2) {
		((EditText) a.findViewById(R.id.et_account)).setText(old);
		((EditText) a.findViewById(R.id.modify_pwd_once)).setText(pwd);
		((EditText) a.findViewById(R.id.modify_pwd_twice)).setText(pwd2);
		// Fills the old password and both new entries, then submits and returns the toast that
		// follows.
		return toast(a.findViewById(R.id.modifpwd_submit_btn));
	}

	@Test
	public void changePasswordThenSignInWithIt() throws Exception {
		StandIn.signIn("13800000002", "123456");
		ChangePwdActivity a = tab("changepwd", ChangePwdActivity.class);
		// An empty old password is rejected before any check of the new ones.
		assertEquals("每一项都必填", changePwd(a, "", "654321", "654321"));
		assertEquals("原密码错误", changePwd(a, "000000", "654321", "654321"));
		assertFalse(returned());
		// Spaces, &, #, %, + and a non-ASCII character have special meaning in URLs; signing in
		// with the new password later shows it was stored as typed.
		String odd = "6 5&4#3%2+1码";
		assertEquals(a.getString(R.string.changepwd_success), changePwd(a, "123456", odd, odd));
		assertTrue(returned());
		// a retry that gets no answer is not taken for that success
		StandIn.offline(() -> assertEquals(a.getString(R.string.str_unkown_error_tip), changePwd(a, odd, "123456", "123456")));
		// A fresh session with the new password proves the change reached the server.
		StandIn.signIn("13800000002", odd);
		ChangePwdActivity b = tab("changepwd", ChangePwdActivity.class);
		// Sets the password back to 123456 so the account ends as it began.
		assertEquals(a.getString(R.string.changepwd_success), changePwd(b, odd, "123456", "123456"));
	}

	@Test
	public void returnShowsListTabAndBackAsksFirst() throws Exception {
		StandIn.signIn("13800000001", "123456");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		RadioButton list = main.findViewById(R.id.usergroup_radio_list);
		((RadioButton) main.findViewById(R.id.usergroup_radio_editor)).performClick();
		assertEquals("editor", main.getTabHost().getCurrentTabTag());
		assertFalse(list.isChecked());
		main.sendBroadcast(new Intent(RETURN));
		// The broadcast is handled asynchronously, so the test waits for the list button to be
		// checked.
		StandIn.until(() -> list.isChecked());
		assertEquals("list", main.getTabHost().getCurrentTabTag());

		Class<?>[] screens = { RefreshActivity.class, AddPhoneActivity.class, UnlockPhoneActivity.class,
				EditorActivity.class, ChangePwdActivity.class };
		for (Class<?> c : screens) {
			Activity a = Robolectric.buildActivity(c.asSubclass(Activity.class)).setup().get();
			// Screens with a customer list load it before the back key is pressed.
			if (a.findViewById(R.id.customer_listview) != null) {
				loaded(a);
			}
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(c.getName(), ask.isShowing());
			assertEquals(a.getString(R.string.str_exit), shadowOf(ask).getMessage().toString());
			// The negative button cancels leaving, so the screen must stay open.
			ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			StandIn.until(() -> !ask.isShowing());
			assertFalse(c.getName(), a.isFinishing());
		}
	}
}
