package cn.mellerex.ict.loveetong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.mellerex.ict.loveetong.util.Constant;
import cn.mellerex.ict.loveetong.view.LoginActivity;
import cn.mellerex.ict.loveetong.view.MainTabActivity;
import cn.mellerex.ict.loveetong.view.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;

/**
 * Test support: starts the server stand-in (stubs/server) once per JVM on a free loopback port,
 * points the app at it, and keeps the auth codes it prints in place of the SMS. JVM-wide state
 * lives in system properties, as Robolectric may load this class in more than one sandbox.
 */
public final class StandIn {
	/**
	 * Group 1 is the mobile number and group 2 the four-digit code. For example, "auth code for
	 * 13700000000: 0421" stores 0421 under standin.code.13700000000.
	 */
	private static final Pattern CODE = Pattern.compile("auth code for (\\d+): (\\d{4})");

	private StandIn() {
	}

	/**
	 * The property check makes every later call a no-op, including calls from another sandbox's
	 * copy of this class.
	 */
	public static synchronized void start() throws Exception {
		if (System.getProperty("loveetong.server") != null) {
			return;
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		final Process p = new ProcessBuilder(java, "stubs/server/StubServer.java", "0").redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		final BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
		String line;
		// Echoes startup output until the ready line; the rest of that line is the base address.
		while ((line = out.readLine()) != null && !line.startsWith("listening on ")) {
			System.out.println(line);
		}
		// Output ending before the ready line means the process has exited.
		if (line == null) {
			fail("server stand-in did not start");
		}
		System.setProperty("loveetong.server", line.substring("listening on ".length()).trim());
		// Keeps draining the output so the process never blocks on a full pipe. It records each
		// printed code, and a later code for a number replaces the earlier one.
		Thread reader = new Thread(() -> {
			try {
				String l;
				while ((l = out.readLine()) != null) {
					Matcher m = CODE.matcher(l);
					if (m.find()) {
						System.setProperty("standin.code." + m.group(1), m.group(2));
					}
				}
			} catch (Exception ignored) {
			}
		});
		// Daemon, so this reader never keeps the JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	/** The last auth code the stand-in printed for this number, waiting for it to appear. */
	public static String authCode(String mobile) {
		String key = "standin.code." + mobile;
		until(() -> System.getProperty(key) != null);
		return System.getProperty(key);
	}

	/** Runs the main looper until the condition holds, letting worker threads answer. */
	public static void until(BooleanSupplier condition) {
		// Gives up after 20 s. Each round idles the main looper, checks, then sleeps 20 ms so
		// worker threads can post their results.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** The next activity started from this one, waiting for it. */
	public static Intent next(Activity activity) {
		final Intent[] next = new Intent[1];
		// The array carries the intent out of the lambda. getNextStartedActivity removes the
		// intent it returns, so it is read only once.
		until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the steps with the network down: every HTTP request fails, as when the phone drops it. */
	public static void offline(Runnable steps) {
		ProxySelector online = ProxySelector.getDefault();
		// A selector that throws makes every connection that asks the default selector for a proxy
		// fail.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				throw new IllegalArgumentException("offline");
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			steps.run();
		} finally {
			// Restored even when a step throws, because the selector is JVM-wide and later tests
			// would stay offline.
			ProxySelector.setDefault(online);
		}
	}

	/** Signs in through the login screen, as a user does; Constant.loginInfo then holds the session. */
	public static void signIn(String mobile, String password) throws Exception {
		start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.loginbtn_login).performClick();
		// The click must open MainTabActivity and leave a session for this number.
		assertEquals(MainTabActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals(mobile, Constant.loginInfo.userInfo.mobile);
	}
}
