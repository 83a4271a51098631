/*
 * Downloads the medal table on a background task and turns it into a list of CountryMedals, one
 * per country that has a name and a code. One shared instance holds the context from the first
 * getInstance call, the last good list and the delegate. downloadMedalList starts a task unless
 * one is RUNNING, doInBackground picks cache or network according to the flags, and onPostExecute
 * hands the result to countryMedalsDownloaded, then keeps it if it is non-null.
 */
package DataModel;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryMedalsParser {
	Context context;

	public CountryMedalsParserDelegate delegate = null;
	/**
	 * Null until the first successful download; a failed one leaves the previous list in place.
	 */
	ArrayList<CountryMedals> countryMedalsList = null;

	CountryMedalAsyncTask countryMedalAsyncTask = null;

	private static CountryMedalsParser instance;

	private CountryMedalsParser() {

	}

	public static CountryMedalsParser getInstance(Context c) {
		if (instance == null) {
			instance = new CountryMedalsParser();
			instance.context = c;
		}
		return instance;
	}

	public void downloadMedalList(boolean preferCache, boolean ignoreCache) {
		String link = "http://api.sports-stats.example/v2/sports/olympic14/tournaments/170/table";

		if (countryMedalAsyncTask == null || countryMedalAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
			
			DownloadingInfo dinfo = new DownloadingInfo();
			dinfo.url = link;
			dinfo.preferCache = preferCache;
			dinfo.ignoreCache = ignoreCache;
			countryMedalAsyncTask = new CountryMedalAsyncTask();
			countryMedalAsyncTask.execute(dinfo);
		}

	}

	/**
	 * Reads only data[0].data.medal and returns null if any step is missing or the first element
	 * is not an object; rows with an empty name or code are skipped, and the rest keep the feed's
	 * order.
	 */
	ArrayList<CountryMedals> parse(JSONObject result) {
		if (result == null) {
			return null;
		}

		ArrayList<CountryMedals> countryMedalsList = new ArrayList<CountryMedals>();

		try {

			JSONArray data = result.optJSONArray("data");
			if (data == null || data.length() == 0) {
				return null;
			}

			JSONObject obj = data.getJSONObject(0);
			if (obj == null) {
				return null;
			}

			obj = obj.optJSONObject("data");
			if (obj == null) {
				return null;
			}

			JSONArray medals = obj.optJSONArray("medal");
			if (medals == null) {
				return null;
			}

			JSONObject medal;
			for (int i = 0; i < medals.length(); i++) {

				medal = medals.optJSONObject(i);
				if (medal == null) {
					continue;
				}

				// Rows without a link get a fixed fallback link instead of an empty string.
				String link = medal.optString("link", "http://sports-stats.example");
				String countryName = medal.optString("name", "");
				String countryCode = medal.optString("code", "");
				int gold = medal.optInt("first", 0);
				int silver = medal.optInt("second", 0);
				int bronze = medal.optInt("third", 0);
				int total = medal.optInt("total", 0);

				if (countryCode == null || countryName == null
						|| countryCode.equals("") || countryName.equals("")) {
					continue;
				}

				CountryMedals countryMedals = new CountryMedals(countryName,
						gold, silver, bronze, total, countryCode, link);
				countryMedalsList.add(countryMedals);

			}

			return countryMedalsList;

		} catch (JSONException ex) {
			return null;
		}

	}

	public ArrayList<CountryMedals> getCountryMedals() {
		return countryMedalsList;
	}

	private class CountryMedalAsyncTask extends
			AsyncTask<DownloadingInfo, DownloadingInfo, ArrayList<CountryMedals>> {

		public DownloadingInfo downloadingInfo;

		private ArrayList<CountryMedals> startSyncDownloading(DownloadingInfo dinfo) {
			JSONDownloader downloader = new JSONDownloader(context);
			JSONObject medalsJson = downloader.syncDownloadAndParseJsonObject(dinfo.url,
					true);
			return parse(medalsJson);
		}

		private ArrayList<CountryMedals> getFromCacheSync(DownloadingInfo dinfo) {
			OlympicPrefs olp = OlympicPrefs.getInstance(context);

			String newsResult = olp.getCacheContentforURL(dinfo.url);

			if (newsResult == null) {
				return null;
			}

			JSONObject medalsJson;

			try {
				medalsJson = new JSONObject(newsResult);
			} catch (JSONException e) {
				return null;
			}

			return parse(medalsJson);

		}

		@Override
		protected ArrayList<CountryMedals> doInBackground(DownloadingInfo... params) {

			ArrayList<CountryMedals> newMedalList = null;

			downloadingInfo = params[0];

			// Any exception from either source, including one caused by a null DownloadingInfo,
			// ends as a null result instead of escaping the task.
			try {
				// preferCache tries the stored JSON first; otherwise the network comes first and
				// the cache is used only when ignoreCache is false.
				if (downloadingInfo.preferCache) {
					newMedalList = getFromCacheSync(downloadingInfo);
					if (newMedalList == null) {
						newMedalList = startSyncDownloading(downloadingInfo);
					}
				} else {
					newMedalList = startSyncDownloading(downloadingInfo);
					if (newMedalList == null) {
						if (downloadingInfo.ignoreCache) {
							newMedalList = null;
						} else {
							newMedalList = getFromCacheSync(downloadingInfo);
						}
					}
				}
			} catch (Exception e) {
				newMedalList = null;
			}

			return newMedalList;
		}

		@Override
		protected void onPostExecute(ArrayList<CountryMedals> result) {
			super.onPostExecute(result);
			countryMedalAsyncTask = null;

			// The delegate runs before the field is updated, so getCountryMedals called inside the
			// callback still returns the previous list; the argument carries the new one.
			if (delegate != null) {
				delegate.countryMedalsDownloaded(result);
			}

			if (result != null) {
				countryMedalsList = result;
			}

		}
	}
}
