/*
 * Keeps news summaries grouped by day, both in memory and in a SQLite table, and fetches full
 * bodies on request. Background tasks download JSON pages through JSONDownloader, and several fall
 * back to content cached in OlympicPrefs when a download fails. Pages are parsed into News
 * objects, stored as table rows and merged into newsDates, which is kept sorted newest first. The
 * list tasks report to the delegate on the main thread. Only one list task runs at a time, because
 * newsAsyncTask stays set until its onPostExecute. getInstance opens the database and a summary
 * cursor once.
 */
package DataModel;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsParser {

	/**
	 * Shared instance; the context passed on the first getInstance call is the one kept for the
	 * database and caches.
	 */
	private static NewsParser instance;
	
	/**
	 * Passed to DbOpenHelper; raising it triggers onUpgrade, which drops the table and every
	 * stored news row with it.
	 */
	private static int DB_VESION = 5;
	private static String DB_NAME = "olympic";
	private static String TABLE_NAME = "news";
	
	private static String ID_KEY = "longID";
	private static String TYPE_KEY = "type";
	private static String PUB_TIMESTAMP_KEY = "pubTimeStamp";
	private static String TITLE_KEY = "title";
	private static String HEAD_KEY = "head";
	private static String IMAGE_URL_KEY = "image";
	private static String AUTHOR_KEY = "author";
	private static String SOURCE_TITLE_KEY = "sourceTitle";
	private static String SOURCE_URL_KEY = "sourceUrl";
	private static String TEXT_KEY = "html";
	private static String URL_KEY = "url";
	
	/**
	 * Day groups, re-sorted newest first by every addNewsToArray, with each group's newsList also
	 * newest first; getLatestNews reads the first item of the first group and getOldestNews the
	 * last item of the last.
	 */
	private ArrayList<NewsDate> newsDates;

	private Context context;

	/**
	 * Called from onPostExecute of the two list tasks, so always on the main thread.
	 */
	public NewsParserDelegate delegate = null;
	
	/**
	 * Non-null while a list task is running; updateNewsList and downloadOlder20News do nothing
	 * until that task's onPostExecute clears it.
	 */
	private AsyncTask<String, String, String> newsAsyncTask = null;


	/**
	 * Opened once in init over the five summary columns, newest first; getShortNewsFromDB reads
	 * rows by their position in it.
	 */
	private Cursor cursorNewsList;
	private SQLiteDatabase db;
	private DbOpenHelper dbOpenHelper;
	
	private NewsParser() {
	}

	private NewsParser(Context context) {
		newsDates = new ArrayList<NewsDate>();
		this.context = context;
		init();
	}

	/**
	 * Not synchronized; later calls return the existing instance and ignore their context
	 * argument.
	 */
	public static NewsParser getInstance(Context context) {
		if (instance == null)
			instance = new NewsParser(context);
		return instance;
	}

	/**
	 * A copy, so that the list on screen changes only when it is handed over again; the loads
	 * add to newsDates on their own thread.
	 */
	public synchronized ArrayList<NewsDate> getNewsList() {
		// Only the lists are copied; the News objects inside are shared with newsDates.
		ArrayList<NewsDate> copy = new ArrayList<NewsDate>();
		for (NewsDate nd : newsDates) {
			NewsDate ndCopy = new NewsDate();
			ndCopy.date = nd.date;
			ndCopy.timestamp = nd.timestamp;
			ndCopy.newsList.addAll(nd.newsList);
			copy.add(ndCopy);
		}
		return copy;
	}

	/**
	 * Newer news first, then pages after the newest item held; skipped while either list task
	 * runs.
	 */
	public void updateNewsList() {
		if (newsAsyncTask == null) {
			newsAsyncTask = new NewsAsyncTaskDownloadOrUpdate();
			newsAsyncTask.execute();
		}
	}

	/**
	 * Skipped while a list task runs; the task itself does nothing unless news is already in
	 * memory.
	 */
	public void downloadOlder20News() {
		if (newsAsyncTask == null) {
			newsAsyncTask = new NewsAsyncTaskDownloadOlderNews();
			newsAsyncTask.execute();
		}
	}

	private class NewsAsyncTaskDownloadOlderNews extends
			AsyncTask<String, String, String> {

		JSONDownloader jsonDownloader;
		
		/**
		 * Asks for the page before the oldest item in memory, and reads the cached copy of that
		 * same URL when the download returns null; returns null when memory is empty or anything
		 * throws.
		 */
		private ArrayList<News> syncDownloadOlder20News() {
			ArrayList<News> appendList = null;
			try {
				News oldestNews = getOldestNews();
				if (oldestNews != null) {
					// load one more page
					String url = "http://api.talneren.com/v2/stream?sport=olympic14&type=article+news"
							+ "&before=" + oldestNews.longId;
					JSONArray news = jsonDownloader.syncDownloadAndParseJsonArray(url,false);
					if (news == null) {
						news = new JSONArray(OlympicPrefs.getInstance(context)
								.getCacheContentforURL(url));
						Thread.sleep(200);
					}
					appendList = parse(news);
				}
			} catch (Exception e) {
			}
			return appendList;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			jsonDownloader = new JSONDownloader(context);
			try {
				// The older page is anchored on the oldest item, so an empty memory gives a null
				// result and the delegate gets false.
				if (isAnyNewsInMemory()) {

					ArrayList<News> appendNews = syncDownloadOlder20News();
					
					// An empty parsed page still yields "ok", and the save result is not checked
					// here.
					if (appendNews != null) {
						saveNewsArrayToDB(appendNews);
						addNewsToArray(appendNews);
						result = "ok";
					}
				}
			} catch (Exception e) {}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (delegate != null)
				delegate.newsDownloaded(result != null);
			else
				Log.e(toString(),"Older news downloaded with no delegate");
			
			newsAsyncTask = null;
		}
	}

	private class NewsAsyncTaskDownloadOrUpdate extends
			AsyncTask<String, String, String> {

		JSONDownloader jsonDownloader;
		
		/**
		 * Reads the cached body of the first-page URL; returns null, after logging, if it is
		 * absent or not a JSON array.
		 */
		public ArrayList<News> syncGetPreloadedNews() {
			ArrayList<News> news = null;
			try {
				String res = OlympicPrefs
						.getInstance(context)
						.getCacheContentforURL(
								"http://api.talneren.com/v2/stream?sport=olympic14&type=article+news");
				JSONArray jsonNews = new JSONArray(res);
				news = parse(jsonNews);
			} catch (Exception e) {
				Log.e(toString(), "Cant get preloaded news!!");
				news = null;
			}
			return news;
		}

		/**
		 * With nothing in memory it asks for the first page, otherwise for items after the newest
		 * one; returns null on download failure or any exception, and an empty list when nothing
		 * is newer.
		 */
		private ArrayList<News> syncDownloadOrUpdate20News() {

			ArrayList<News> news = null;
			try {
				JSONArray jsonNews = null;
				News lastNews = getLatestNews();
				String url;
				if (lastNews == null) {
					url = "http://api.talneren.com/v2/stream?sport=olympic14&type=article+news";
				} else {
					url = "http://api.talneren.com/v2/stream?sport=olympic14&type=article+news"
							+ "&after=" + lastNews.longId;
				}
				jsonNews = jsonDownloader.syncDownloadAndParseJsonArray(url, false);
				if (jsonNews != null)
					news = parse(jsonNews);
				
			} catch (Exception e) {
			}
			return news;
		}

		@Override
		protected String doInBackground(String... params) {
			jsonDownloader = new JSONDownloader(context);
			String result = null;
			try {
				// On a first run, memory is filled from the stored rows before deciding what to
				// download.
				if (!isAnyNewsInMemory())
					loadAllNewsFromDB();
				if (isAnyNewsInMemory()) {
					// Each saved page is added to memory, so getLatestNews moves forward and the
					// next request asks for later items; the loop ends on a failed download, an
					// empty page or a failed insert, and an id already in the table makes the
					// insert fail.
					while (true) {
						ArrayList<News> appendNews = syncDownloadOrUpdate20News();

						if (appendNews == null) {
							result = "can not load from internet";
							break;
						} else if (appendNews.size() == 0) {
							result = "loaded from internet";
							break;
						} else {
							if (!saveNewsArrayToDB(appendNews)) {
								result = "some error while updating";
								break;
							}
							addNewsToArray(appendNews);
						}
					}
				} else {
					// Neither memory nor the table holds news, so the first page is fetched.
					ArrayList<News> newsList = syncDownloadOrUpdate20News();
					if (newsList == null) {
						// download from Internet failded. Get prelodaded news
						// and
						// saved DB news.
						newsList = syncGetPreloadedNews();
						addNewsToArray(newsList);
						saveNewsArrayToDB(newsList); // to be sure that
														// next time
														// news will be
														// loaded from DB
														// to memory
						result = "loaded from cache";

					} else {
						addNewsToArray(newsList);
						saveNewsArrayToDB(newsList);
						result = "loaded from internet";
					}
				}
			} catch (Exception e) { }
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// True only for "loaded from internet", which both the update loop and a first
			// download can produce; a cache fallback, failure or insert error report false.
			boolean newsDownloadedFromInternet = result != null && result
					.equals("loaded from internet");
					
			if (delegate != null)
				delegate.newsDownloaded(newsDownloadedFromInternet);
			
			newsAsyncTask = null;
		}

	}

	/**
	 * Runs inside the constructor, so the database is opened, and the table created by
	 * DbOpenHelper.onCreate on first use, on the thread that first calls getInstance.
	 */
	private void init() {
		dbOpenHelper = new DbOpenHelper(context, DB_NAME, null, DB_VESION);
		db = dbOpenHelper.getWritableDatabase();
		cursorNewsList = getAllEntries();
	}

	/**
	 * Turns every row of the summary cursor into a News and groups them through addNewsToArray.
	 */
	private void loadAllNewsFromDB() {
		ArrayList<News> allNewsList = new ArrayList<News>();
		for (int i = 0; i < cursorNewsList.getCount(); i++) {
			News n = getShortNewsFromDB(i);
			allNewsList.add(n);
		}
		addNewsToArray(allNewsList);
	}

	public void onDestroy() {
		dbOpenHelper.close();
	}

	/**
	 * Column indexes follow the getAllEntries order: 0 id, 1 type, 2 timestamp, 3 title, 4 image.
	 * Body fields stay null, and getNewsFull reads them. A position outside the cursor throws.
	 */
	public News getShortNewsFromDB(int position) {
		if (!cursorNewsList.moveToPosition(position)) {
			throw new CursorIndexOutOfBoundsException(
					"Cant move cursor to postion");
		} else {
			News n = new News();
			n.longId = cursorNewsList.getString(0);
			n.type = cursorNewsList.getInt(1);
			n.publication_timestamp = cursorNewsList.getInt(2);
			n.title = cursorNewsList.getString(3);
			n.head = null;
			n.imageURL = cursorNewsList.getString(4);
			n.sourceTitle = null;
			n.sourceUrl = null;
			n.text = null;
			return n;
		}
	}

	/*
	 * TABLE_NAME | ID_KEY | TYPE_KEY | PUB_TIMESTAMP_KEY | TITLE_KEY |
	 * HEAD_KEY | IMAGE_URL_KEY | AUTHOR_KEY | SOURCE_TITLE_KEY | SOURCE_URL_KEY
	 * | TEXT_KEY | URL_KEY News
	 */
	public News getNewsFull(String id) {
		// Returns null for a null or empty id, for zero or several matching rows, or when anything
		// throws; indexes follow columnsToTake.
		News n = null;
		if (id != null && !id.equals("")) {
			try {
				String[] columnsToTake = { ID_KEY, TYPE_KEY, PUB_TIMESTAMP_KEY,
						TITLE_KEY, HEAD_KEY, IMAGE_URL_KEY, AUTHOR_KEY,
						SOURCE_TITLE_KEY, SOURCE_URL_KEY, TEXT_KEY, URL_KEY };
				Cursor f_cursor = db.query(TABLE_NAME, columnsToTake, ID_KEY
						+ " = ?", new String[] { id }, null, null, null);
				if (f_cursor == null || f_cursor.getCount() != 1) {
					Log.e(toString(), "Cant load full news from DB, id = " + id);
				} else {
					if (f_cursor.moveToPosition(0)) {
						n = new News();
						n.longId = f_cursor.getString(0);
						n.type = f_cursor.getInt(1);
						n.publication_timestamp = f_cursor.getInt(2);
						n.title = f_cursor.getString(3);
						n.head = f_cursor.getString(4);
						n.imageURL = f_cursor.getString(5);
						n.author = f_cursor.getString(6);
						n.sourceTitle = f_cursor.getString(7);
						n.sourceUrl = f_cursor.getString(8);
						n.text = f_cursor.getString(9);
						n.urlToSite = f_cursor.getString(10);
					}
				}
				if (f_cursor != null)
					f_cursor.close();
			} catch (Exception e) {
				n = null;
			}
		}
		return n;
	}

	public Cursor getAllEntries() {
		String[] columnsToTake = { ID_KEY, TYPE_KEY, PUB_TIMESTAMP_KEY,
				TITLE_KEY, IMAGE_URL_KEY };
		return db.query(TABLE_NAME, columnsToTake, null, null, null, null,
				PUB_TIMESTAMP_KEY + " DESC");
	}

	/*
	 * TABLE_NAME | ID_KEY | TYPE_KEY | PUB_TIMESTAMP_KEY | TITLE_KEY |
	 * HEAD_KEY | IMAGE_URL_KEY | AUTHOR_KEY | SOURCE_TITLE_KEY | SOURCE_URL_KEY
	 * | TEXT_KEY | URL_KEY News
	 */
	public boolean addShortNewsToDB(News n) {
		// Writes all eleven columns; returns false when insert reports -1, for instance for an id
		// already stored under the UNIQUE column, or when anything throws.
		boolean result = false;
		try {
			ContentValues cv = new ContentValues();
			cv.put(ID_KEY, n.longId);
			cv.put(TYPE_KEY, n.type);
			cv.put(PUB_TIMESTAMP_KEY, n.publication_timestamp);
			cv.put(TITLE_KEY, n.title);
			cv.put(HEAD_KEY, n.head);
			cv.put(IMAGE_URL_KEY, n.imageURL);
			cv.put(AUTHOR_KEY, n.author);
			cv.put(SOURCE_TITLE_KEY, n.sourceTitle);
			cv.put(SOURCE_URL_KEY, n.sourceUrl);
			cv.put(TEXT_KEY, n.text);
			cv.put(URL_KEY, n.urlToSite);
			if (db.insert(TABLE_NAME, null, cv) == -1) {
				Log.e(this.toString(),
						"No saved short NEWS in DB, id = " + n.longId);
			} else
				result = true;

		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	News getOldestNews() {
		if (newsDates == null || newsDates.size() == 0)
			return null;
		NewsDate oldestDate = newsDates.get(newsDates.size() - 1);
		ArrayList<News> news = oldestDate.newsList;
		if (news == null || news.size() == 0)
			return null;
		return news.get(news.size() - 1);
	}

	News getLatestNews() {
		if (newsDates == null || newsDates.size() == 0)
			return null;
		NewsDate firstDate = newsDates.get(0);
		ArrayList<News> news = firstDate.newsList;
		if (news == null || news.size() == 0)
			return null;
		return news.get(0);
	}

	/**
	 * Returns null for null input or any exception. It skips entries that are not objects, have an
	 * empty _id, a type other than news (0) or article (1), or an empty title. pub_date is read as
	 * seconds, as getDateNameFromTimestamp shows.
	 */
	ArrayList<News> parse(JSONArray result) {
		if (result == null)
			return null;

		ArrayList<News> appendList = null;
		try {
			appendList = new ArrayList<News>();
			for (int i = 0; i < result.length(); i++) {
				News n = new News();
				JSONObject jsonNews = result.optJSONObject(i);
				if (jsonNews != null) {
					String id = jsonNews.optString("_id");
					if (id != null && !id.equals("")) {
						n.longId = id;
						String type = jsonNews.optString("type");
						if (type.equals("news")) {
							n.type = 0; // news
						} else if (type.equals("article")) {
							n.type = 1; // article
						} else {
							continue;
						}
						n.urlToSite = jsonNews.optString("direct_link");
						n.publication_timestamp = jsonNews.optLong("pub_date");
						n.title = jsonNews.optString("title");
						if (n.title == null || n.title.equals("")) {
							continue;
						}
						n.head = jsonNews.optString("head");
						if (n.head == null)
							n.head = "";
						JSONObject image = jsonNews.optJSONObject("image");
						if (image != null)
							n.imageURL = image.optString("url");
						appendList.add(n);
					}
				}
			}
		} catch (Exception e) {
			appendList = null;
		}
		return appendList;
	}

	/**
	 * Synchronized together with getNewsList, so a copy never sees a half-merged list; nothing
	 * here checks for an id already present, so a repeated item is listed twice.
	 */
	private synchronized void addNewsToArray(ArrayList<News> appendList) {
		if (appendList == null)
			return;

		for (News n : appendList) {
			NewsDate nd = findOrCreateNewsDate(n.publication_timestamp);
			nd.newsList.add(n);
		}

		Collections.sort(newsDates, NewsDate.DESCENDING_COMPARATOR);
		for (NewsDate nd : newsDates) {
			Collections.sort(nd.newsList, News.DESCENDING_COMPARATOR);
		}
	}

	/**
	 * Stops at the first failed insert, and rows written before it stay saved; a null list gives
	 * false.
	 */
	private boolean saveNewsArrayToDB(ArrayList<News> appendNews) {
		if (appendNews != null) {
			for (News n : appendNews) {
				boolean res = addShortNewsToDB(n);
				if (!res)
					return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Groups are matched by formatted day name; a new group takes its timestamp from the first
	 * item that created it.
	 */
	public NewsDate findOrCreateNewsDate(long timeStamp) {
		String name = getDateNameFromTimestamp(timeStamp);
		for (NewsDate nd : newsDates) {
			if (nd.date.equals(name))
				return nd;
		}
		NewsDate nd = new NewsDate();
		nd.date = name;
		nd.timestamp = timeStamp;
		newsDates.add(nd);
		return nd;
	}

	@SuppressLint("SimpleDateFormat")
	private String getDateNameFromTimestamp(long time) {
		// Seconds to milliseconds; the day is formatted as year.month.day in the device's default
		// time zone, with the fixed string kept if formatting throws.
		long mills = time * 1000;
		String newsDate = "01.01.2014";
		try {
			DateFormat df = new SimpleDateFormat("yyyy.MM.dd");
			Date netDate = new Date(mills);
			newsDate = df.format(netDate);
		} catch (Exception e) {
		}
		return newsDate;
	}

	private boolean isAnyNewsInMemory() {
		return (newsDates != null && newsDates.size() != 0);
	}

	/************* ENGINE FOR FULL NEWS *************/

	public void downloadFullNews(String longID, FullNewsDownloadListener delegate) {
		// A null id is ignored. Each call replaces the listener, so a task still running from an
		// earlier call reports to the newest listener.
		if (longID != null) {
			this.fullNewsDownloadListener = delegate;
			fullNewsAsyncTask = new FullNewsAsyncTask();
			fullNewsAsyncTask.execute("http://api.talneren.com/free/v2/stream/"
							+ longID);
		}

	}

	/**
	 * Updates only the source and body columns of a row that must already exist from the summary
	 * save, and logs when the update does not change exactly one row.
	 */
	private void saveFullNewsToDB(News n) {
		if (n != null) {
			try {

				ContentValues cv = new ContentValues();
				cv.put(SOURCE_TITLE_KEY, n.sourceTitle);
				cv.put(SOURCE_URL_KEY, n.sourceUrl);
				cv.put(TEXT_KEY, n.text);
				if (db.update(TABLE_NAME, cv, ID_KEY + " = ?", new String[] { n.longId }) != 1) {
					Log.e(toString(), "Cant save news body to DB, id = " + n.longId);
				}

			} catch (Exception e) {
			}
		}
	}

	FullNewsAsyncTask fullNewsAsyncTask;
	FullNewsDownloadListener fullNewsDownloadListener;

	private class FullNewsAsyncTask extends
			AsyncTask<String, String, News> {

		@Override
		protected News doInBackground(String... params) {
			News news = null;
			try {
				
				// Downloads, falls back to the cached copy, parses, saves the body, then re-reads
				// the whole row so the result also carries the summary fields; a null parse result
				// makes the longId access throw, which the catch turns into null.
				JSONDownloader js = new JSONDownloader(context);
				JSONArray newsJSON = js.syncDownloadAndParseJsonArray(params[0],false);
				if (newsJSON == null) {
					String res = OlympicPrefs.getInstance(context)
							.getCacheContentforURL(params[0]);
					newsJSON = new JSONArray(res);
				}

				news = parseFullNews(newsJSON);
				saveFullNewsToDB(news);
				news = getNewsFull(news.longId);

			} catch (Exception e) {
				news = null;
				Log.e(toString(), "Cant download full news with url = "	+ params[0]);
			}
			return news;
		}

		@Override
		protected void onPostExecute(News result) {
			super.onPostExecute(result);
			if (fullNewsDownloadListener != null)
				fullNewsDownloadListener.fullNewsDownloaded(result);
			fullNewsAsyncTask = null;
		}

	}

	public interface FullNewsDownloadListener {
		public void fullNewsDownloaded(News n);
	}

	/**
	 * Only the first array element is read. Its content blocks are joined into HTML: a text block
	 * becomes a text paragraph, a photo with a non-empty url an image div with its title as note,
	 * and a quote a quote paragraph. A missing content array throws and gives null.
	 */
	private News parseFullNews(JSONArray newsJSON) {
		if (newsJSON == null || newsJSON.length() == 0)
			return null;
		News n = null;
		try {
			JSONObject object = newsJSON.optJSONObject(0);
			if (object == null) {
				n = null;
			} else {
				n = new News();
				String id = object.optString("_id");
				if (id == null || id.length() == 0) {
					n = null;
				} else {
					n.longId = id;
					JSONObject source = object.optJSONObject("source");
					if (source != null) {
						n.sourceUrl = source.optString("url");
						n.sourceTitle = source.optString("title");
					}
					JSONArray html = object.optJSONArray("content");
					String body = "";
					for (int i = 0; i < html.length(); i++) {
						JSONObject page;
						page = html.optJSONObject(i);
						if (page != null) {
							if (page.has("text")) {
								body += "<p class='text'>"
										+ page.optString("text") + "</p>";
							} else if (page.has("photo")) {
								JSONObject photo = page.optJSONObject("photo");
								String title = photo.optString("title");
								if (title == null)
									title = "";
								String url = photo.optString("url");
								if (url != null && url.length() != 0) {
									// The photo url and title are HTML-encoded before going into
									// the attributes and note.
									body += "<div class='image'><img src='http://img.talneren.com//"
											+ TextUtils.htmlEncode(url)
											+ "'/><p class='note'>" + TextUtils.htmlEncode(title)
											+ "</p></div>";
								}
							} else if (page.has("quote")) {
								body += "<p class='quote'>" + page.optString("quote") + "</p>";
							} 
						}
					}
					n.text = body;
				}
			}
		} catch (Exception e) {
			n = null;
		}
		return n;
	}

	/**
	 * Creates the news table with one column for each *_KEY; longID is unique, so an item is kept once.
	 */
	private static class DbOpenHelper extends SQLiteOpenHelper {

		DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + ID_KEY + " TEXT UNIQUE, " + TYPE_KEY + " INTEGER, "
					+ PUB_TIMESTAMP_KEY + " INTEGER, " + TITLE_KEY + " TEXT, " + HEAD_KEY + " TEXT, "
					+ IMAGE_URL_KEY + " TEXT, " + AUTHOR_KEY + " TEXT, " + SOURCE_TITLE_KEY + " TEXT, "
					+ SOURCE_URL_KEY + " TEXT, " + TEXT_KEY + " TEXT, " + URL_KEY + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Stored news is discarded on upgrade and the empty table is recreated.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
	
}
