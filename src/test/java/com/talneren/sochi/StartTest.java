/*
 * Covers the app's start: the splash screen and its loading manager, an offline start, progress
 * values, the ten-minute splash rule, the rate alert, and news stored once per id. It also covers
 * loads queued while screens are made anew, a competition screen with no data and banner scaling.
 * setUp resets the app, but only the tests that need it start the server; tearDown stops it after
 * every test.
 */
package com.talneren.sochi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DataModel.Banner;
import DataModel.News;
import DataModel.NewsParser;
import DataModel.OlympicPrefs;
import DataModel.StartLoadingManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Application context shared by the preferences, the loading manager and the news parser.
	 */
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		App.reset();
	}

	@After
	public void tearDown() throws Exception {
		App.stopServer();
	}

	@Test
	public void startShowsTheThreeSectionsFromTheServer() throws Exception {
		App.startServer();
		MainActivity main = App.start();

		String news = App.rows((ListView) main.findViewById(R.id.newsListView)).toString();
		assertTrue(news, news.contains("Воскресенье 09.02.2014"));
		assertTrue(news, news.contains("16:00 Итоги третьего дня Игр"));
		assertTrue(news, news.contains("Суббота 08.02.2014"));
		assertTrue(main.findViewById(R.id.newsButton).isSelected());

		String competitions = App.rows(App.section(main, R.id.competitionsButton, R.id.competitionListView)).toString();
		assertTrue(competitions, competitions.contains("Скиатлон. Мужчины. Финал"));
		// The competitions list shows only one day; Одиночки. Мужчины is reached in ScreensTest
		// through the third day button.
		assertFalse(competitions, competitions.contains("Одиночки. Мужчины"));

		String medals = App.rows(App.section(main, R.id.medalsButton, R.id.medalsListView)).toString();
		assertTrue(medals, medals.contains("Норвегия Всего медалей: 11 4 3 4"));

		// The forecast button reveals its container with an image; the top bar background and the
		// banner also come from the start's loads.
		main.findViewById(R.id.medalsForecast).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.medalsForecastCont).getVisibility());
		assertNotNull(((ImageView) main.findViewById(R.id.medalsForecastImage)).getDrawable());
		assertTrue(main.findViewById(R.id.topBar).getBackground() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, main.findViewById(R.id.bannerView).getVisibility());
	}

	@Test
	public void offlineStartShowsTheAlertOnceAndTheCachedData() throws Exception {
		App.startServer();
		App.start();
		App.stopServer();

		// A new start more than ten minutes later, as a new process.
		App.reset();
		// Clearing the preferences drops what the first start kept there, so this start shows the
		// splash again and loads anew.
		context.getSharedPreferences("com.talneren.sochi", Context.MODE_PRIVATE).edit().clear().commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.noInternetText), shadowOf(alert).getMessage());
		// Loading has ended, yet MainActivity does not start until the alert's positive button is
		// pressed; across the whole start only this one dialog is shown.
		App.waitFor(() -> StartLoadingManager.getInstance(context).delegate == null);
		assertNull("MainActivity waits for the alert", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainActivity main = App.next(MainActivity.class);
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		String news = App.rows((ListView) main.findViewById(R.id.newsListView)).toString();
		assertTrue(news, news.contains("Итоги третьего дня Игр"));
		main.findViewById(R.id.competitionsButton).performClick();
		App.waitFor(() -> App.rows((ListView) main.findViewById(R.id.competitionListView)).toString().contains("Скиатлон"));
	}

	@Test
	public void loadingSharesReach100AndCompleteOnce() throws Exception {
		final List<String> calls = new ArrayList<String>();
		StartLoadingManager manager = StartLoadingManager.getInstance(context);
		manager.delegate = new StartLoadingManager.LoadingProgressDelegate() {
			public void loadingUpdate(int loadingPercent) {
				calls.add(String.valueOf(loadingPercent));
			}

			public void loadingComplete() {
				calls.add("complete");
			}

			public void showNoInternet() {
				calls.add("no internet");
			}
		};
		manager.startLoadingAllData();
		// The loaders' own answers come later through the main looper; news answers last here.
		manager.competitionDownloaded(null);
		manager.countryMedalsDownloaded(null);
		manager.bannerDownloaded();
		manager.forecastDownloaded();
		manager.sponsorDataDownloaded();
		manager.newsDownloaded(false);
		manager.bannerDownloaded();
		App.idle();

		assertEquals("[10, 45, 70, 75, 80, 85, no internet, 100, complete]", calls.toString());
	}

	@Test
	public void splashScreenOnlyAfterTenMinutes() {
		OlympicPrefs prefs = OlympicPrefs.getInstance(context);
		// Fresh preferences want the splash; once its time is stamped it is no longer due, and
		// SplashActivity goes straight on to MainActivity.
		assertTrue(prefs.isNeedOpenSplashScreen());
		prefs.setTimestampWhenSplashScreenOpened();
		assertFalse(prefs.isNeedOpenSplashScreen());

		// Within ten minutes the launcher goes straight on to MainActivity.
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void rateAlertAtTheTenthLaunch() {
		OlympicPrefs prefs = OlympicPrefs.getInstance(context);
		// Nine launches are not yet enough; creating MainActivity then brings up the rate alert.
		for (int i = 0; i < 9; i++) {
			prefs.registerLaunch();
		}
		assertFalse(prefs.isNeedToShowRateAlert());
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.rateText), shadowOf(alert).getMessage());

		// The neutral button postpones the alert: ten more launches still do not make it due, and
		// a new MainActivity adds no dialog, so the shown count stays 1.
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		App.idle();
		assertFalse(prefs.isNeedToShowRateAlert());
		for (int i = 0; i < 10; i++) {
			prefs.registerLaunch();
		}
		assertFalse("18 hours must pass after a later", prefs.isNeedToShowRateAlert());

		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
	}

	@Test
	public void rateOpensTheStoreAndNeverAsksAgain() {
		OlympicPrefs prefs = OlympicPrefs.getInstance(context);
		for (int i = 0; i < 9; i++) {
			prefs.registerLaunch();
		}
		Robolectric.buildActivity(MainActivity.class).setup();
		// The positive button opens the store page and disables the alert for good.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.talneren.sochi", store.getDataString());
		assertTrue(prefs.isRateAppAlertDisabled());
	}

	@Test
	public void newsTableKeepsEachItemOnce() {
		NewsParser parser = NewsParser.getInstance(context);
		News news = new News();
		news.longId = "x1";
		news.title = "Заголовок";
		// The first add of longId x1 returns true; a second add with the same id returns false and
		// keeps the first title.
		assertTrue(parser.addShortNewsToDB(news));
		news.title = "Другой";
		assertFalse(parser.addShortNewsToDB(news));
		assertEquals("Заголовок", parser.getNewsFull("x1").title);
	}

	@Test
	public void screensOpenedAgainWhileTheirLoadsWait() {
		final List<Runnable> waiting = new ArrayList<Runnable>();
		// Collects AsyncTask runnables without running them, so every load stays waiting.
		ShadowPausedAsyncTask.overrideExecutor(waiting::add);
		// The splash screen is turned while the start's loads wait for their turn.
		Robolectric.buildActivity(SplashActivity.class).setup().recreate();

		int started = waiting.size();
		Intent liveText = new Intent(context, TranslationActivity.class).putExtra("competitionID", "c103");
		Robolectric.buildActivity(TranslationActivity.class, liveText).setup();
		Robolectric.buildActivity(TranslationActivity.class, liveText).setup();
		// Two live text screens for c103 queue only one load between them.
		assertEquals(started + 1, waiting.size());
	}

	@Test
	public void competitionScreenWithoutCompetitions() {
		// No server is started here, so the screen has no competitions; arrows and all three share
		// items must start nothing.
		CompetitionDetailActivity competition = Robolectric.buildActivity(CompetitionDetailActivity.class).setup().get();
		competition.findViewById(R.id.rightArrowButtonBig).performClick();
		for (int network = 0; network < 3; network++) {
			competition.findViewById(R.id.shareButton).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(network);
		}
		assertNull(shadowOf(competition).getNextStartedActivity());
	}

	@Test
	public void eachBannerIsScaledFromItsOwnImage() {
		Banner first = new Banner();
		first.image = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
		Banner second = new Banner();
		second.image = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		// Height scales with the requested width: 100x20 to 200 gives 40, 100x50 to 200 gives 100,
		// and the first banner at 100 gives 20 again, so each result depends only on that banner's
		// own image.
		assertEquals(40, first.getResizedBitmap(200).getHeight());
		assertEquals(100, second.getResizedBitmap(200).getHeight());
		assertEquals(20, first.getResizedBitmap(100).getHeight());
	}
}
