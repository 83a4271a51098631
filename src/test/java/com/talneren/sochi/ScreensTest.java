/*
 * Opens the screens reached from the main screen: the news article WebView, the competition pager,
 * live text and the banner page. The local server is started after the reset and before
 * MainActivity, and stopped after each test. html() returns the newest HTML passed to the article
 * WebView. openCompetition() goes through the competitions list, and page() finds a loaded pager
 * page by its finaleType title.
 */
package com.talneren.sochi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DataModel.SERVER_CONSTANTS;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

	MainActivity main;

	@Before
	public void setUp() throws Exception {
		App.reset();
		App.startServer();
		main = App.start();
	}

	@After
	public void tearDown() throws Exception {
		App.stopServer();
	}

	private String html(Activity activity) {
		WebView webView = (WebView) activity.findViewById(R.id.newsDetailWebView);
		// The article loads asynchronously, so this polls until loadDataWithBaseURL has been
		// called; it returns the latest call, so after a font click it sees the page drawn again.
		App.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void articleOpensWithItsTextAndPicture() {
		// The picture file must exist before opening, because the detail image view is filled from
		// it (checked at the end).
		App.waitFor(() -> new File(SERVER_CONSTANTS.IMAGES_PATH, "n021.jpg").exists());
		NewsDetailsActivity details = App.openNews(main, 6);
		String html = html(details);
		// Row 6 is the n021 article, shown with the type title Статья.
		assertEquals("Статья", ((TextView) details.findViewById(R.id.newsTypeTitle)).getText().toString());
		assertTrue(html, html.contains("<div class=\"date\">Sunday 09.02.2014</div>"));
		assertTrue(html, html.contains("<h1>Фигурное катание: произвольная программа пар</h1>"));
		assertTrue(html, html.contains("<div class=\"head\">Судьи высоко оценили технику.</div>"));
		assertTrue(html, html.contains("<p class='text'>Судьи высоко оценили технику. Подробности — в полной версии материала.</p>"));
		assertTrue(html, html.contains("<img src='http://img.talneren.com//news/hockey.jpg'/>"));
		assertTrue(html, html.contains("Источник: Талнерен"));
		assertEquals("utf-8", shadowOf((WebView) details.findViewById(R.id.newsDetailWebView)).getLastLoadDataWithBaseURL().encoding);
		assertNotNull(((ImageView) details.findViewById(R.id.newsDetailImage)).getDrawable());
	}

	@Test
	public void fontButtonCyclesTheSizes() {
		NewsDetailsActivity details = App.openNews(main, 2);
		String html = html(details);
		// The template's eight sizes in showFullNews' order: 14, 14, 8, 16, 6, 12, 8, 11.
		assertTrue(html, html.contains("body { font-family: sans-serif; color: #232629; margin: 8px; font-size: 14pt; }"
				+ "p.text { font-size: 14pt; }.date { font-size: 8pt; color: #ff8800; }h1 { font-size: 16pt; }"
				+ "p.note { font-size: 6pt; color: #777777; }.head { font-size: 12pt; font-weight: bold; }"
				+ ".source { font-size: 8pt; color: #777777; }p.quote { font-size: 11pt;"));
		assertTrue(html, html.contains(".image img { width: 100%; }"));

		details.findViewById(R.id.fontButton).performClick();
		// The h1 size goes 16, 20, 12 and back to 16, so three presses go through the whole cycle
		// and restore the template's sizes.
		assertTrue(html(details).contains("h1 { font-size: 20pt; }"));
		details.findViewById(R.id.fontButton).performClick();
		assertTrue(html(details).contains("h1 { font-size: 12pt; }"));
		details.findViewById(R.id.fontButton).performClick();
		assertTrue(html(details).contains("h1 { font-size: 16pt; }"));
	}

	@Test
	public void linkInTheTextAsksBeforeLeaving() {
		NewsDetailsActivity details = App.openNews(main, 2);
		html(details);
		WebView webView = (WebView) details.findViewById(R.id.newsDetailWebView);
		// Returning true keeps the WebView from following the link, and no activity starts until
		// the dialog's positive button is pressed.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://talneren.com/olympic"));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://talneren.com/olympic", browser.getDataString());
	}

	@Test
	public void storedTextOpensOfflineAndAMissingOneCannot() throws Exception {
		// The first open stores row 2's article, so after the server stops it opens again from
		// storage.
		html(App.openNews(main, 2));
		App.stopServer();
		assertTrue(html(App.openNews(main, 2)).contains("<h1>Итоги третьего дня Игр</h1>"));

		// Row 3 was never opened, so with no server it shows newsCantDownloadText and hides the
		// progress indicator.
		NewsDetailsActivity missing = App.openNews(main, 3);
		App.waitFor(() -> missing.findViewById(R.id.newsCantDownloadText).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, missing.findViewById(R.id.newsDetailsViewActivityIndicator).getVisibility());
	}

	private View page(CompetitionDetailActivity activity, String name) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.competitionViewPager);
		// Searches only the pager's current children; a page that is not attached raises the
		// AssertionError below.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (((TextView) page.findViewById(R.id.finaleType)).getText().toString().equals(name)) {
				return page;
			}
		}
		throw new AssertionError("no page " + name);
	}

	private CompetitionDetailActivity openCompetition(int row) {
		ListView list = App.section(main, R.id.competitionsButton, R.id.competitionListView);
		// Row numbers count the pull header at 0, as in ListsTest. idle lets the pager fill before
		// the caller looks at it.
		list.performItemClick(list.getChildAt(row), row, 0);
		CompetitionDetailActivity activity = App.next(CompetitionDetailActivity.class);
		App.idle();
		return activity;
	}

	@Test
	public void competitionOpensAtItsPageAndMoves() {
		CompetitionDetailActivity activity = openCompetition(3);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.competitionViewPager);
		// Row 3 opens c103, the third page, at index 2.
		assertEquals(2, pager.getCurrentItem());
		View c103 = page(activity, "Женщины. Группа A. США — Финляндия");
		assertEquals("США — Финляндия 3:1 (0:1, 0:0, 3:0)", ((TextView) c103.findViewById(R.id.resultCompetitionText)).getText().toString());
		// The match page keeps its medal container INVISIBLE, so the container still takes up its
		// space.
		assertEquals(View.INVISIBLE, c103.findViewById(R.id.competitionMedalContainer).getVisibility());

		activity.findViewById(R.id.rightArrowButtonBig).performClick();
		assertEquals(3, pager.getCurrentItem());
		activity.findViewById(R.id.rightArrowButtonBig).performClick();
		// Index 3 is the last page: a second right press leaves it there, and two left presses go
		// from 3 to 1.
		assertEquals(3, pager.getCurrentItem());
		activity.findViewById(R.id.leftArrowButtonBig).performClick();
		activity.findViewById(R.id.leftArrowButtonBig).performClick();
		assertEquals(1, pager.getCurrentItem());

		App.idle();
		ViewGroup winners = (ViewGroup) page(activity, "Слоупстайл. Мужчины. Финал").findViewById(R.id.competitionMedalContainer);
		assertEquals(3, winners.getChildCount());
		// The expected name ends in a space.
		assertEquals("Сейдж Костенбург ", App.texts(winners.getChildAt(0).findViewById(R.id.compDetailFragmentSportsmanName)));
		assertNotNull(((ImageView) winners.getChildAt(2).findViewById(R.id.compDetailFragmentMedalImage)).getDrawable());

		ViewGroup days = (ViewGroup) activity.findViewById(R.id.dayContainerLL);
		// The third day button reloads the pager with that day's two pages and starts at index 0.
		days.getChildAt(2).performClick();
		App.idle();
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		page(activity, "Одиночки. Мужчины");

		activity.findViewById(R.id.champLink).performClick();
		assertEquals("http://talneren.com", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void competitionWithoutAnIdOpensTheFirstDay() {
		// Without a competitionID extra the screen opens the first day: four pages, starting at 0,
		// so one right press gives 1.
		CompetitionDetailActivity activity = Robolectric.buildActivity(CompetitionDetailActivity.class).setup().get();
		App.idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.competitionViewPager);
		assertEquals(4, pager.getAdapter().getCount());
		page(activity, "Скиатлон. Мужчины. Финал");
		activity.findViewById(R.id.rightArrowButtonBig).performClick();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void liveTextOfACompetition() {
		CompetitionDetailActivity activity = openCompetition(3);
		page(activity, "Женщины. Группа A. США — Финляндия").findViewById(R.id.translationButton).performClick();
		TranslationActivity translation = App.next(TranslationActivity.class);
		ListView list = (ListView) translation.findViewById(R.id.translationList);
		App.waitFor(() -> list.getAdapter() != null);
		assertEquals("Матч начался! Судья дал свисток.", App.rows(list).get(0));
		assertEquals("5' Удаление у сборной Финляндии.", App.rows(list).get(1));
		// Row 2 is built through the adapter directly so its TextView's typeface can be checked;
		// the goal line is bold.
		TextView goal = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.translationText);
		assertEquals("Гол! Финляндия открывает счёт.", goal.getText().toString());
		assertEquals(Typeface.BOLD, goal.getTypeface().getStyle());
		assertEquals(View.GONE, translation.findViewById(R.id.translationProgress).getVisibility());
	}

	@Test
	public void liveTextThatCannotBeLoaded() {
		// With c999 the load does not succeed, and the cant-load text must turn VISIBLE.
		Intent intent = new Intent(main, TranslationActivity.class).putExtra("competitionID", "c999");
		TranslationActivity translation = Robolectric.buildActivity(TranslationActivity.class, intent).setup().get();
		App.waitFor(() -> translation.findViewById(R.id.translationCantLoadText).getVisibility() == View.VISIBLE);
	}

	@Test
	public void bannerOpensItsPage() {
		main.findViewById(R.id.bannerView).performClick();
		WebViewActivity page = App.next(WebViewActivity.class);
		// WebViewActivity's content view holds the WebView as its first child, loaded with the
		// banner's link.
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://img.talneren.com/branding/forecast.png", shadowOf(webView).getLastLoadedUrl());
	}
}
