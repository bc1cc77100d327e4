/*
 * Tests the welcome screen's start-up: with the published version installed it opens login, with
 * an older install it prompts for an update, downloads the package and starts its install, and it
 * falls back to login when the download fails. It also checks that a screen with no network toasts
 * and closes. setUp resets Constant.version to 0 so each test sees only the value the screen
 * writes.
 */
package cn.mellerex.ict.loveetong.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import cn.mellerex.ict.loveetong.StandIn;
import cn.mellerex.ict.loveetong.util.Constant;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		app = RuntimeEnvironment.getApplication();
		Constant.version = 0;
	}

	@Test
	public void publishedVersionInstalledOpensLogin() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), StandIn.next(welcome).getComponent().getClassName());
		// The version the screen read from the update reply is stored in Constant.version.
		assertEquals(2, Constant.version);
		assertTrue(welcome.isFinishing());
	}

	/** Starts an old install with this storage state and waits for the update prompt. */
	private WelcomeActivity prompted(String storage) {
		// Sets the installed version code to 1, below the published version, so the screen offers
		// an update.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(1);
		ShadowEnvironment.setExternalStorageState(storage);
		// Cleared so that the wait below sees only dialogs shown by this start.
		ShadowAlertDialog.reset();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// ProgressDialog is itself an AlertDialog, so the wait skips it and stops at the update
		// prompt.
		StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return welcome;
	}

	private static Intent accept(WelcomeActivity welcome) {
		// Accepting the prompt starts the download; the next started intent is either the install
		// or the login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return StandIn.next(welcome);
	}

	@Test
	public void oldInstallPromptsDownloadsAndInstalls() throws Exception {
		WelcomeActivity welcome = prompted(Environment.MEDIA_MOUNTED);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(welcome.getString(R.string.str_update_tip), shadowOf(prompt).getMessage().toString());
		assertEquals(1, Constant.version);

		Intent install = accept(welcome);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The MIME type of an Android package, which hands the file to the installer.
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The downloaded file must hold what the server sent, which contains "iCare".
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").contains("iCare"));
		StandIn.until(welcome::isFinishing);
	}

	@Test
	public void updateThatCannotBeDownloadedGoesOnToLogin() {
		// Unmounted external storage leaves nowhere to save the package, so the screen goes
		// straight on to login with a toast.
		assertEquals(LoginActivity.class.getName(), accept(prompted(Environment.MEDIA_UNMOUNTED)).getComponent().getClassName());
		assertEquals("新版本下载失败", ShadowToast.getTextOfLatestToast());
		WelcomeActivity welcome = prompted(Environment.MEDIA_MOUNTED);
		ShadowToast.reset();
		Intent[] next = new Intent[1];
		// An array slot lets the lambda hand its intent back out.
		StandIn.offline(() -> next[0] = accept(welcome));
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("新版本下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNetworkToastsAndFinishes() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected mobile network makes the screen stop before any request.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有可用网络，请连接网络再进入。", ShadowToast.getTextOfLatestToast());
		assertTrue(welcome.isFinishing());
		// No screen is started after the toast.
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}
}
