/*
 * Base class for the app's Robolectric tests. Once per class, it launches the feed server program
 * in a child JVM and waits until its https port accepts connections. Before each test, it resets
 * the alerts file, the feed link and the WeatherManager singleton. Tests write alerts with
 * alerts() and alert(), launch NOAAAlerts, then call runTasks() to let the fetches finish.
 */
package com.ixbetor.noaaalerts;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Queue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the feed stand-in of stubs/ on ports 80 and 443 (the JVM's hosts file maps
 * alerts.weather.gov to this machine) and holds the app's AsyncTasks until runTasks().
 */
public abstract class FeedTest {

	static final Path DIR = Paths.get(System.getProperty("stub.dir", "target/stub"));
	private static Process sStub;
	final Queue<Runnable> mTasks = new ArrayDeque<Runnable>();

	@BeforeClass
	public static void startStub() throws Exception {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		sStub = new ProcessBuilder(java, "stubs/feedstub/AlertsFeedStub.java", DIR.toString()).inheritIO().start();
		// Polls every 100 ms for at most 301 tries, and rethrows the connect failure once the
		// tries run out or the child process has exited.
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("localhost", 443)) {
				return;
			} catch (IOException e) {
				if (i == 300 || !sStub.isAlive()) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopStub() throws Exception {
		sStub.destroy();
		sStub.waitFor();
	}

	@Before
	public void resetApp() throws Exception {
		// With an empty alerts file, each state feed holds only its no-alert entry unless the test
		// writes lines.
		alerts();
		FeedFetchr.FEED_LINK = "https://alerts.weather.gov/cap/nj.atom";
		// A new Application each test: forget the one the singleton kept.
		Field manager = WeatherManager.class.getDeclaredField("sWeatherManager");
		manager.setAccessible(true);
		manager.set(null, null);
		ShadowPausedAsyncTask.overrideExecutor(mTasks::add);
	}

	/** Each alert: "code\tlink\tupdated\ttitle\tsummary". */
	static void alerts(String... lines) throws Exception {
		Files.createDirectories(DIR);
		Files.write(DIR.resolve("alerts.txt"), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
	}

	static String alert(String code, int n) {
		// Example: alert("nj", 2) gives code nj, a link ending in nj2, title "nj alert 2" and
		// summary "summary 2". The updated field uses n as a single day digit, so n must stay
		// between 1 and 9.
		return code + "\thttps://alerts.weather.gov/" + code + n + "\t2026-12-0" + n + "T10:00:00Z\t"
				+ code + " alert " + n + "\tsummary " + n;
	}

	void runTasks() {
		while (!mTasks.isEmpty()) {
			// Runs the queued tasks, including any that earlier tasks add, then idles the main
			// looper so that posted results reach the UI.
			mTasks.remove().run();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	ActivityController<NOAAAlerts> launch() {
		return Robolectric.buildActivity(NOAAAlerts.class).setup();
	}
}
