package cn.mellerex.ict.loveetong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mellerex.ict.loveetong.view.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in its host (Robolectric stands in for the phone) against the running server
 * stand-in, and prints the screen that follows the welcome screen. Run by the README's start
 * command; surefire's default patterns do not match it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// the host's part: the server setting, and mounted storage as a phone has it (the network is connected)
		System.setProperty("loveetong.server",
				System.getProperty("loveetong.server", "http://127.0.0.1:8080/LecManager/brewMobile"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = StandIn.next(welcome);
		// The next screen is built from the welcome screen's own intent, so it sees the extras
		// that were passed.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		System.out.println("screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
	}

	/**
	 * Prints each shown TextView depth first, with its hint in brackets. Buttons and edit texts
	 * are included, being TextView subclasses.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			System.out.println("  " + text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
