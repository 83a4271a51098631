/*
 * Drives the main screen's news, competitions and medals lists through pull to update, loading
 * older news, pictures and row clicks. Each test first resets the app, then starts the local data
 * server, then starts MainActivity; the server runs before App.start so the start's loads can
 * reach it. Several tests rewrite files in the server's data directory and then pull, so the next
 * load sees the new content. The pull helper also checks the header text while the finger is still
 * down. tearDown stops the server after every test.
 */
package com.talneren.sochi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DataModel.SERVER_CONSTANTS;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsTest {

	/**
	 * Directory returned by App.startServer; writing news.tsv, calendar.json or table.json here
	 * changes what the next load brings.
	 */
	Path data;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		App.reset();
		data = App.startServer();
		main = App.start();
	}

	@After
	public void tearDown() throws Exception {
		App.stopServer();
	}

	/**
	 * Pulls the list down by its header row and lets go.
	 */
	private void pull(ListView list) {
		// All three events share the down time now and advance by 100 ms. The move from y=10 to
		// y=300 is 290 px, far past the 50 px of shortPullDoesNotUpdate, and the header must
		// already read releaseToUpdate before ACTION_UP is sent.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 300, 0));
		assertEquals(main.getString(R.string.releaseToUpdate), header(list));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	private String header(ListView list) {
		// Takes child 0 as the header TextView, which only holds while the list is scrolled to its
		// top.
		return ((TextView) list.getChildAt(0)).getText().toString();
	}

	private void replace(String file, String from, String to) throws Exception {
		Path path = data.resolve(file);
		// Reads the whole file as UTF-8, replaces every occurrence of from (String.replace is not
		// limited to the first) and writes it back over the old content.
		Files.write(path, new String(Files.readAllBytes(path), StandardCharsets.UTF_8).replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void pullUpdatesTheNews() throws Exception {
		ListView list = App.section(main, R.id.newsButton, R.id.newsListView);
		// Appends one tab-separated row with id n026 and link /olympic/n026.html, so only the
		// pulled load can contain it.
		Files.write(data.resolve("news.tsv"), "n026\tnews\t1391963400\tСвежая новость\tТолько что\t/olympic/n026.html\t\tТалнерен\thttp://talneren.com\n"
				.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		// The load's own step is done before the list hears of it, and the rows wait for that.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		pull(list);
		// Right after release the header reads updating and the old first news row still sits at
		// position 2; once the load lands the new row takes position 2 and pushes the old one to
		// 3.
		assertEquals(main.getString(R.string.updating), header(list));
		assertEquals("16:00 Итоги третьего дня Игр", App.rows(list).get(2));
		App.waitFor(() -> App.rows(list).get(2).equals("16:30 Свежая новость"));
		App.waitFor(() -> header(list).equals(main.getString(R.string.pullToUpdate)));
		assertEquals("16:00 Итоги третьего дня Игр", App.rows(list).get(3));
	}

	@Test
	public void shortPullDoesNotUpdate() {
		ListView list = App.section(main, R.id.newsButton, R.id.newsListView);
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// A 50 px move (y 10 to 60) stays under the release threshold, so letting go starts no
		// update and the header keeps pullToUpdate.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 60, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, 60, 0));
		assertEquals(main.getString(R.string.pullToUpdate), header(list));
	}

	@Test
	public void pullUpdatesTheCompetitions() throws Exception {
		ListView list = App.section(main, R.id.competitionsButton, R.id.competitionListView);
		// Every Слоупстайл in calendar.json becomes Биг-эйр, so the renamed final can only appear
		// after a fresh load.
		replace("calendar.json", "Слоупстайл", "Биг-эйр");
		pull(list);
		App.waitFor(() -> App.rows(list).toString().contains("Биг-эйр. Мужчины. Финал"));
		App.waitFor(() -> header(list).equals(main.getString(R.string.pullToUpdate)));
	}

	@Test
	public void pullUpdatesTheMedals() throws Exception {
		ListView list = App.section(main, R.id.medalsButton, R.id.medalsListView);
		// Changes the first count from 4 to 5; the expected row keeps the total at 11 rather than
		// 5+3+4=12, so the shown total is not summed from the three counts.
		replace("table.json", "\"first\": 4", "\"first\": 5");
		pull(list);
		App.waitFor(() -> App.rows(list).toString().contains("Норвегия Всего медалей: 11 5 3 4"));
		App.waitFor(() -> header(list).equals(main.getString(R.string.pullToUpdate)));
	}

	@Test
	public void medalsArriveAfterAnEmptyTable() throws Exception {
		// Keeps the original table bytes to write back later, then serves an empty medal array.
		byte[] table = Files.readAllBytes(data.resolve("table.json"));
		Files.write(data.resolve("table.json"), "{\"data\": [{\"data\": {\"medal\": []}}]}".getBytes(StandardCharsets.UTF_8));
		App.reset();
		// Cleared preferences together with the reset make the new start load the empty table,
		// which must show noMedalsInListText.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.talneren.sochi", Context.MODE_PRIVATE).edit().clear().commit();
		main = App.start();
		ListView list = App.section(main, R.id.medalsButton, R.id.medalsListView);
		main.findViewById(R.id.medalsList).performClick();
		App.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.noMedalsInListText).getVisibility());

		Files.write(data.resolve("table.json"), table);
		pull(list);
		// More than two children means medal rows now follow the header, with child 1 the first of
		// them.
		App.waitFor(() -> list.getChildCount() > 2);
		assertEquals("Норвегия Всего медалей: 11 4 3 4", App.texts(list.getChildAt(1)).trim());
	}

	@Test
	public void olderNewsNearTheEnd() {
		ListView list = App.section(main, R.id.newsButton, R.id.newsListView);
		assertFalse(App.rows(list).toString().contains("Открытие Игр"));
		list.setSelection(list.getCount() - 1);
		// Selecting the last row makes the list fetch older news; the wait ends once the
		// opening-day item appears, and the count then is 29.
		App.waitFor(() -> App.rows(list).toString().contains("07:00 Открытие Игр: факел зажжён на стадионе «Фишт»"));
		assertEquals(1 + 3 + 25, list.getCount());
	}

	@Test
	public void newsPictureShownAndSaved() {
		ListView list = App.section(main, R.id.newsButton, R.id.newsListView);
		String file = SERVER_CONSTANTS.IMAGES_PATH + "/n021.jpg";
		// The picture file may not be written yet, so decoding is polled until it succeeds; the
		// saved file is 320 by 200.
		App.waitFor(() -> BitmapFactory.decodeFile(file) != null);
		Bitmap saved = BitmapFactory.decodeFile(file);
		assertEquals(320, saved.getWidth());
		assertEquals(200, saved.getHeight());

		// Child 6 is the n021 row with a picture, so its image container is VISIBLE, while row 2
		// has none and its container is GONE.
		View row = list.getChildAt(6);
		assertEquals("10:00 Фигурное катание: произвольная программа пар", App.texts(row).trim());
		App.waitFor(() -> ((ImageView) row.findViewById(R.id.newsImage)).getDrawable() != null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.article_image_container).getVisibility());
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.article_image_container).getVisibility());
	}

	@Test
	public void clicksSkipTheHeaderRow() {
		ListView news = App.section(main, R.id.newsButton, R.id.newsListView);
		// Positions given here count the pull header at 0, just like the children, so position 1
		// is a day header and position 2 the n025 news row.
		news.performItemClick(news.getChildAt(1), 1, 0);
		// peek leaves the queue as it is, so the later get still sees the first activity that was
		// started.
		assertNull("a day header opens nothing", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		news.performItemClick(news.getChildAt(2), 2, 0);
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("n025", details.getStringExtra("news_long_id"));

		ListView competitions = App.section(main, R.id.competitionsButton, R.id.competitionListView);
		// The same header offset holds for competitions: position 2 opens c102.
		competitions.performItemClick(competitions.getChildAt(2), 2, 0);
		Intent competition = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CompetitionDetailActivity.class.getName(), competition.getComponent().getClassName());
		assertEquals("c102", competition.getStringExtra("competitionID"));
		assertNotNull(competition);
		assertTrue(competitions.getCount() > 2);
	}
}
