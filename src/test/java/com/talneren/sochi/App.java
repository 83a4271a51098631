package com.talneren.sochi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helpers: the content stand-in, the app's start as Android joins it, and waiting for its
 * background loads.
 */
public class App {

	private static Process server, socialServer;

	/**
	 * Starts stubs/ContentServer.java on a copy of stubs/data, so a test may change its data.
	 */
	public static Path startServer() throws Exception {
		stopServer();
		Path data = Files.createTempDirectory("stand-in");
		try (Stream<Path> files = Files.walk(Paths.get("stubs/data"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path copy = data.resolve(Paths.get("stubs/data").relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(copy);
				} else {
					Files.copy(file, copy);
				}
			}
		}
		server = startProcess("stubs/ContentServer.java", data, 80);
		return data;
	}

	/**
	 * Starts stubs/SocialServer.java, VK's and Twitter's stand-in, keeping its posts in a new
	 * directory.
	 */
	public static Path startSocialServer() throws Exception {
		Path posts = Files.createTempDirectory("social");
		socialServer = startProcess("stubs/SocialServer.java", posts, 443);
		return posts;
	}

	private static Process startProcess(String file, Path dir, int port) throws Exception {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		Process process = new ProcessBuilder(java, file, dir.toString()).inheritIO().start();
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return process;
			} catch (Exception e) {
				if (!process.isAlive()) {
					fail(file + " did not start; is port " + port + " taken?");
				}
				Thread.sleep(100);
			}
		}
		throw new AssertionError(file + " did not start");
	}

	public static void stopServer() throws Exception {
		if (server != null) {
			server.destroy();
			server.waitFor();
			server = null;
		}
		if (socialServer != null) {
			socialServer.destroy();
			socialServer.waitFor();
			socialServer = null;
		}
	}

	/**
	 * Plays the user's step in the browser: where the page at url sends the browser next.
	 */
	public static String redirectOf(String url) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		page.setInstanceFollowRedirects(false);
		return page.getHeaderField("Location");
	}

	/**
	 * Forgets the singletons of an earlier test, as a new process would.
	 */
	public static void reset() throws Exception {
		for (String name : new String[] { "DataModel.StartLoadingManager", "DataModel.NewsParser", "DataModel.CompetitionParser",
				"DataModel.CountryMedalsParser", "DataModel.BannerParser", "DataModel.MedalsForecastParser",
				"DataModel.SponsorParser", "DataModel.TranslationParser", "DataModel.OlympicPrefs", "com.facebook.Session" }) {
			for (Field field : Class.forName(name).getDeclaredFields()) {
				if (field.getType().getName().equals(name) || field.getName().equals("activeSession")) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		setStatic("DataModel.Sponsor", "bg_image", null);
		setStatic("GalroNor.HorizontalDayList", "lastActiveButtonNum", 0);
	}

	private static void setStatic(String className, String field, Object value) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds, while the background loads go on.
	 */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			// The app's delayed posts, such as hiding a list's header, come due as the clock moves.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting");
	}

	/**
	 * Waits until an activity is started, then starts it as Android would.
	 */
	public static <T extends Activity> T next(final Class<T> type) {
		return launch(type).get();
	}

	public static <T extends Activity> ActivityController<T> launch(final Class<T> type) {
		Intent intent = nextIntent(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * Waits until the app starts an activity with an intent that matches, and takes that intent.
	 */
	public static Intent nextIntent(Predicate<Intent> match) {
		waitFor(() -> {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return intent != null && match.test(intent);
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * The app from its launcher to MainActivity.
	 */
	public static MainActivity start() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = next(MainActivity.class);
		assertNotNull(main);
		return main;
	}

	/**
	 * Opens the news item at a row of the news list, header row included.
	 */
	public static NewsDetailsActivity openNews(MainActivity main, int row) {
		ListView list = (ListView) main.findViewById(R.id.newsListView);
		list.performItemClick(list.getChildAt(row), row, 0);
		return next(NewsDetailsActivity.class);
	}

	/**
	 * Opens a section of the main screen by its button and returns the section's list.
	 */
	public static ListView section(MainActivity main, int button, int list) {
		main.findViewById(button).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		idle();
		return (ListView) main.findViewById(list);
	}

	/**
	 * The texts of a list's rows, header row included, as they are drawn.
	 */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(row == null ? "" : texts(row).trim());
		}
		return rows;
	}

	public static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
