/*
 * Walks the login screen and the screens it opens, against the StandIn server under Robolectric.
 * Covers sign-in with a wrong and a right password, registration through the disclaimer with a
 * server-printed auth code, and password recovery. Also covers the web pages and the input checks
 * each form makes before any request. Each screen is built from the intent the previous one
 * started. Requests answer on worker threads, so StandIn.until and StandIn.next run the main
 * looper until the result lands.
 */
package cn.mellerex.ict.loveetong.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.mellerex.ict.loveetong.StandIn;
import cn.mellerex.ict.loveetong.util.Constant;
import cn.mellerex.ict.loveetong.xml.bean.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// A fresh LoginInfo per test, so a session from an earlier sign-in cannot satisfy the
		// null-session checks.
		Constant.loginInfo = new LoginInfo();
	}

	/**
	 * A null intent builds the screen as if it were launched with no extras.
	 */
	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the login screen's view and returns the screen it opens, built from its intent. */
	private static Activity fromLogin(int id, Class<? extends Activity> expected) {
		LoginActivity login = build(LoginActivity.class, null);
		login.findViewById(id).performClick();
		Intent next = StandIn.next(login);
		// The target class is checked before it is built, so a wrong screen fails here rather than
		// during setup.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return build(expected, next);
	}

	/** Clicks and checks the input was refused with this toast before any request or next screen. */
	private static void refused(Activity a, int button, String toast) {
		// Reset so a toast from an earlier click cannot satisfy the check.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		// Idle runs whatever the click posted; a refusal means the toast appeared with no progress
		// dialog and no next screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	private static String loadedUrl(Activity a) {
		WebView web = a.findViewById(R.id.webview_01);
		// The load may be posted, so the test waits until the WebView shadow records a URL.
		StandIn.until(() -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void signIn() {
		LoginActivity login = build(LoginActivity.class, null);
		// An empty account and then an empty password are each refused with their string resource
		// before any request.
		refused(login, R.id.loginbtn_login, login.getString(R.string.str_nullusername));
		type(login, R.id.et_account, "13800000001");
		refused(login, R.id.loginbtn_login, login.getString(R.string.str_nullpwd));

		type(login, R.id.et_pwd, "654321");
		login.findViewById(R.id.loginbtn_login).performClick();
		// A wrong password gives a toast from the server's answer; no screen opens and no session
		// is kept.
		StandIn.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(Constant.loginInfo.mSessionid);

		type(login, R.id.et_pwd, "123456");
		login.findViewById(R.id.loginbtn_login).performClick();
		assertEquals(MainTabActivity.class.getName(), StandIn.next(login).getComponent().getClassName());
		// The right password fills loginInfo from the answer: session, user, and four frequency
		// entries, the first with value 5.
		assertNotNull(Constant.loginInfo.mSessionid);
		assertEquals("13800000001", Constant.loginInfo.userInfo.mobile);
		assertEquals("张三", Constant.loginInfo.userInfo.name);
		assertEquals(4, Constant.loginInfo.frelist.size());
		assertEquals("5", Constant.loginInfo.frelist.get(0).value);
	}

	@Test
	public void registerThroughDisclaimerThenSignIn() throws Exception {
		String mobile = "13700000000";
		Activity disclaimer = fromLogin(R.id.register_btn, DisclaimerActivity.class);
		assertEquals(View.VISIBLE, disclaimer.findViewById(R.id.relative_regs_dis).getVisibility());
		disclaimer.findViewById(R.id.agree_btn).performClick();
		Intent next = StandIn.next(disclaimer);
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

		Activity register = build(RegisterActivity.class, next);
		// Clears any earlier code so authCode waits for the one this click makes the server print.
		System.clearProperty("standin.code." + mobile);
		type(register, R.id.et_mobileNo_reg, mobile);
		register.findViewById(R.id.btn_get_code).performClick();
		next = StandIn.next(register);
		assertEquals(InputRegisterInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(mobile, next.getStringExtra("registerMobile"));

		Activity form = build(InputRegisterInfoActivity.class, next);
		assertEquals(mobile, text(form, R.id.et_account));
		String code = StandIn.authCode(mobile);
		type(form, R.id.et_name, "赵六");
		type(form, R.id.et_pwd_once, "abc123");
		type(form, R.id.et_pwd_twice, "abc123");
		// Adds one modulo 10000 and pads to four digits, so the wrong code is still four digits:
		// 9999 becomes 0000.
		type(form, R.id.et_verifyCode, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		form.findViewById(R.id.reg_submit_btn).performClick();
		StandIn.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code leaves the form open.
		assertFalse(form.isFinishing());

		type(form, R.id.et_verifyCode, code);
		form.findViewById(R.id.reg_submit_btn).performClick();
		// On success the form finishes; the new account then signs in with its password and keeps
		// its name.
		StandIn.until(form::isFinishing);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		StandIn.signIn(mobile, "abc123");
		assertEquals("赵六", Constant.loginInfo.userInfo.name);
	}

	@Test
	public void disclaimerOnlyHidesButtonsAndLoadsStatement() {
		Activity disclaimer = fromLogin(R.id.tv_disclaim, DisclaimerActivity.class);
		// Opened from the disclaimer link, the screen gets isHideBottom and hides
		// relative_regs_dis.
		assertTrue(disclaimer.getIntent().getBooleanExtra("isHideBottom", false));
		assertEquals(View.GONE, disclaimer.findViewById(R.id.relative_regs_dis).getVisibility());
		assertEquals(Constant.SERVER + "/page/statement.html", loadedUrl(disclaimer));
	}

	@Test
	public void forgottenPasswordIsShown() {
		String mobile = "13800000001";
		Activity forget = fromLogin(R.id.get_pwd_btn, ForgetPwdActivity.class);
		System.clearProperty("standin.code." + mobile);
		type(forget, R.id.et_mobileNo_reg, mobile);
		forget.findViewById(R.id.btn_get_code).performClick();
		Intent next = StandIn.next(forget);
		assertEquals(InputVerifyCodeActivity.class.getName(), next.getComponent().getClassName());

		Activity verify = build(InputVerifyCodeActivity.class, next);
		// The code goes into a field that reuses the id et_mobileNo_reg.
		type(verify, R.id.et_mobileNo_reg, StandIn.authCode(mobile));
		verify.findViewById(R.id.btn_get_code).performClick();
		next = StandIn.next(verify);
		assertEquals(GetPwdResultActivity.class.getName(), next.getComponent().getClassName());
		// The recovery result screen shows the account's password.
		assertEquals("123456", text(build(GetPwdResultActivity.class, next), R.id.get_pwd_result));
	}

	@Test
	public void helpLinkLoadsHelpPage() {
		Activity help = fromLogin(R.id.tv_help, HelpActivity.class);
		assertEquals(Constant.SERVER + "/page/help.html", loadedUrl(help));
		assertEquals(View.GONE, help.findViewById(R.id.relative_regs_dis).getVisibility());
	}

	@Test
	public void numberScreensRefuseOtherThanElevenCharacters() {
		Activity register = build(RegisterActivity.class, null);
		Activity forget = build(ForgetPwdActivity.class, null);
		// Empty, ten and twelve characters are each refused; the two screens' messages differ only
		// by the final exclamation mark.
		for (String number : new String[] { "", "1370000000", "137000000001" }) {
			type(register, R.id.et_mobileNo_reg, number);
			refused(register, R.id.btn_get_code, "请输入11位手机号码！");
			type(forget, R.id.et_mobileNo_reg, number);
			refused(forget, R.id.btn_get_code, "请输入11位手机号码");
		}
	}

	@Test
	public void registrationFormRefusesBadInput() {
		Activity form = build(InputRegisterInfoActivity.class,
				new Intent().putExtra("registerMobile", "13700000000"));
		// Each step fixes one field and breaks another, showing the order of checks: special
		// characters in the name, an empty field, a code that is not four digits, then mismatched
		// passwords.
		type(form, R.id.et_name, "赵@六");
		type(form, R.id.et_pwd_once, "abc123");
		type(form, R.id.et_pwd_twice, "abc123");
		type(form, R.id.et_verifyCode, "1234");
		refused(form, R.id.reg_submit_btn, "姓名不允许输入特殊符号！");
		type(form, R.id.et_name, "赵六");
		type(form, R.id.et_pwd_twice, "");
		refused(form, R.id.reg_submit_btn, "每一项都是必填！");
		type(form, R.id.et_pwd_twice, "abc124");
		type(form, R.id.et_verifyCode, "123");
		refused(form, R.id.reg_submit_btn, "请输入4位数字验证码！");
		type(form, R.id.et_verifyCode, "1234");
		refused(form, R.id.reg_submit_btn, "两次密码输入不一致！");
		// None of the refusals closed the form.
		assertFalse(form.isFinishing());
	}

	@Test
	public void codeScreenRefusesOtherThanFourCharacters() {
		Activity verify = build(InputVerifyCodeActivity.class, new Intent().putExtra("mobile", "13800000001"));
		// Empty, three and five characters are each refused with the same toast.
		for (String code : new String[] { "", "123", "12345" }) {
			type(verify, R.id.et_mobileNo_reg, code);
			refused(verify, R.id.btn_get_code, "请输入4位验证码！");
		}
	}
}
