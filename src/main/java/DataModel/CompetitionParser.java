package DataModel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the tournament calendar on a background task, turns each usable entry of the feed's
 * "data" array into a Competition, and groups them into CompetitionDay objects by local calendar
 * date. One shared instance keeps the grouped list, the running task and the delegate.
 * downloadOrUpdateCompetitions starts a task, doInBackground picks cache or network according to
 * the flags, and onPostExecute sorts days and their competitions oldest first, stores them and
 * passes them to competitionDownloaded. Lookups by day or id read the last stored list.
 */
public class CompetitionParser {

	/**
	 * Starts empty and is only replaced by a non-null grouped list, so a failed download keeps the
	 * previous days.
	 */
	private ArrayList<CompetitionDay> competitionDays;

	private CompetitionAsyncTask competitionAsyncTask;

	private Context context;

	public CompetitionParserDelegate delegate;

	private static CompetitionParser instance;

	private CompetitionParser() {

	}

	private CompetitionParser(Context c) {
		competitionDays = new ArrayList<CompetitionDay>();
		this.context = c;
	}

	public static CompetitionParser getInstance(Context c) {
		if (instance == null) {
			instance = new CompetitionParser(c);
		}
		return instance;
	}

	public void downloadOrUpdateCompetitions(boolean preferCache, boolean ignoreCache) {

		// Only a RUNNING task blocks a new request; the field is cleared again in onPostExecute.
		if (competitionAsyncTask == null
				|| competitionAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {

			String url = "http://api.sports-stats.example/free/v2/sports/olympic14/tournaments/170/calendar";

			DownloadingInfo dinfo = new DownloadingInfo();
			dinfo.url = url;
			dinfo.preferCache = preferCache;
			dinfo.ignoreCache = ignoreCache;
			competitionAsyncTask = new CompetitionAsyncTask();
			competitionAsyncTask.execute(dinfo);

		}

	}

	/**
	 * Returns null when "data" is absent or empty or anything throws; single entries are skipped
	 * when they lack an "_id", a "flags" object, a "name" or a "result" object, so an entry with
	 * an id and a name but no result never appears.
	 */
	private ArrayList<Competition> parse(JSONObject compJsonObject) {
		if (compJsonObject == null) {
			return null;
		}

		try {

			ArrayList<Competition> returnList = new ArrayList<Competition>();

			JSONArray dataArr = compJsonObject.optJSONArray("data");

			if (dataArr == null || dataArr.length() == 0) {
				return null;
			}

			for (int i = 0; i < dataArr.length(); i++) {

				JSONObject cObj = dataArr.optJSONObject(i);

				if (cObj == null) {
					continue;
				}

				Competition c = new Competition();
				c.id = cObj.optString("_id");
				// optString yields an empty string for a missing key, so the empty check is what
				// drops entries without an id.
				if (c.id == null || c.id.equals("")) {
					continue;
				}

				c.status = cObj.optString("status", "");

				// A missing "pub_date" leaves 0; the entry is still kept and grouped by that
				// value.
				c.timestamp = cObj.optLong("pub_date");

				JSONObject flags = cObj.optJSONObject("flags");
				if (flags == null) {
					continue;
				}
				int is_summary = flags.optInt("is_summary");
				int has_text_online = flags.optInt("has_text_online");

				// Any non-zero number counts as true; a missing flag reads as 0 and so as false.
				c.flag_is_summary = (is_summary != 0);
				c.flag_has_text_online = (has_text_online != 0);

				c.name = cObj.optString("name");
				if (c.name == null || c.name.equals("")) {
					continue;
				}

				JSONObject group = cObj.optJSONObject("group");
				if (group != null) {
					c.group_name = group.optString("name", "");
				}

				JSONObject result = cObj.optJSONObject("result");
				if (result == null) {
					continue;
				}

				c.resultText = result.optString("full_res", "");

				JSONArray top = result.optJSONArray("top");

				// Each non-null element of "top" becomes one winner; missing country fields become
				// empty strings and a missing position becomes 0.
				if (top != null && top.length() != 0) {

					CompetitionWinnerCountry winnerCountry;
					JSONObject topCountry;

					for (int j = 0; j < top.length(); j++) {
						topCountry = top.optJSONObject(j);
						if (topCountry != null) {
							winnerCountry = new CompetitionWinnerCountry();
							winnerCountry.countryName = topCountry.optString(
									"country", "");
							winnerCountry.countryCode = topCountry.optString(
									"country_code", "");
							winnerCountry.player = topCountry.optString(
									"player", "");
							winnerCountry.position = topCountry
									.optInt("position");

							c.winnerList.add(winnerCountry);
						}

					}
				}

				returnList.add(c);

			}

			return returnList;

		} catch (Exception ex) {
			return null;
		}

	}

	/**
	 * Builds a fresh list of days, sorts the days and each day's competitions ascending, and
	 * stores the result in competitionDays before returning it; given null it returns null and
	 * leaves the field alone.
	 */
	private ArrayList<CompetitionDay> createDayStructureFromArray(
			ArrayList<Competition> newList) {
		if (newList == null) {
			return null;
		}

		ArrayList<CompetitionDay> tempDayList = new ArrayList<CompetitionDay>();
		CompetitionDay cDay;

		for (Competition competition : newList) {

			cDay = findOrCreateCompetitionDay(tempDayList,
					competition.timestamp);

			cDay.competitionList.add(competition);

		}

		Collections.sort(tempDayList, CompetitionDay.ASCENDING_COMPARATOR);
		for (CompetitionDay c : tempDayList) {
			Collections.sort(c.competitionList, Competition.ASCENDING_COMPARATOR);
		}

		competitionDays = tempDayList;

		return competitionDays;
	}

	public ArrayList<CompetitionDay> getCompetitionDaysArray() {
		return competitionDays;
	}

	/**
	 * Linear search by date string; a new day is appended to the given list and keeps the
	 * timestamp of the first competition seen for that date.
	 */
	public CompetitionDay findOrCreateCompetitionDay(
			ArrayList<CompetitionDay> arrayToSearch, long timestamp) {

		String strDate = getDateNameFromTimestamp(timestamp);

		for (CompetitionDay cDay : arrayToSearch) {
			if (cDay.dayString.equals(strDate)) {
				return cDay;
			}
		}

		CompetitionDay compDay = new CompetitionDay();
		compDay.dayString = strDate;
		compDay.timestamp = timestamp;
		arrayToSearch.add(compDay);

		return compDay;
	}

	@SuppressLint("SimpleDateFormat")
	private String getDateNameFromTimestamp(long ts) {
		// The feed gives seconds and Date expects milliseconds, so 1000 seconds become 1000000 ms.
		long timestamp = 1000 * ts;
		// Returned unchanged if formatting throws.
		String s = "01.01.2014";

		try {
			// Formats in the device's default time zone, so one timestamp can fall on different
			// days on devices set to different zones.
			DateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			Date netDate = new Date(timestamp);
			s = sdf.format(netDate);

		} catch (Exception ex) {

		}

		return s;
	}

	/**
	 * Matches by date string and returns the stored day's list, not the argument's; null when
	 * either side is null or no day matches.
	 */
	public ArrayList<Competition> getCompetitionListForDay(CompetitionDay day) {

		if (day != null && competitionDays != null) {
			for (CompetitionDay iDay : competitionDays) {
				if (day.dayString.equals(iDay.dayString)) {
					return iDay.competitionList;
				}
			}
		}

		return null;
	}

	/**
	 * Scans every day in order and returns the first competition whose id is equal.
	 */
	public Competition findCompetitionWithID(String compID) {

		if (competitionDays == null || compID == null) {
			return null;
		}

		for (CompetitionDay cDay : competitionDays) {
			for (Competition competition : cDay.competitionList) {
				if (competition.id.equals(compID)) {
					return competition;
				}
			}

		}

		return null;
	}

	public interface CompetitionParserDelegate {
		public void competitionDownloaded(ArrayList<CompetitionDay> compArray);
	}

	private class CompetitionAsyncTask extends
			AsyncTask<DownloadingInfo, DownloadingInfo, ArrayList<Competition>> {

		public DownloadingInfo downloadingInfo;

		private ArrayList<Competition> startSyncDownloading(
				DownloadingInfo dinfo) {

			JSONDownloader jdown = new JSONDownloader(context);

			JSONObject compJson = jdown.syncDownloadAndParseJsonObject(
					dinfo.url, true);

			return parse(compJson);
		}

		private ArrayList<Competition> getFromCacheSync(DownloadingInfo dinfo) {

			OlympicPrefs olp = OlympicPrefs.getInstance(context);

			String newsResult = olp.getCacheContentforURL(dinfo.url);

			if (newsResult == null) {
				return null;
			}

			JSONObject compJson;

			try {
				compJson = new JSONObject(newsResult);
			} catch (JSONException e) {
				return null;
			}

			return parse(compJson);
		}

		@Override
		protected ArrayList<Competition> doInBackground(
				DownloadingInfo... params) {

			ArrayList<Competition> newCompList = null;

			downloadingInfo = params[0];

			if (downloadingInfo == null || downloadingInfo.url == null) {
				return null;
			}

			if (downloadingInfo.preferCache) {
				newCompList = getFromCacheSync(downloadingInfo);
				if (newCompList == null) {
					newCompList = startSyncDownloading(downloadingInfo);
				}
			} else {
				newCompList = startSyncDownloading(downloadingInfo);
				if (newCompList == null) {
					if (downloadingInfo.ignoreCache) {
						newCompList = null;
					} else {
						newCompList = getFromCacheSync(downloadingInfo);
					}
				}
			}

			return newCompList;
		}

		@Override
		protected void onPostExecute(ArrayList<Competition> res) {

			super.onPostExecute(res);

			// With a null result nothing is grouped and the stored days stay as they were, but the
			// delegate still receives null.
			ArrayList<CompetitionDay> tmpCompList = createDayStructureFromArray(res);

			if (tmpCompList != null) {
				competitionDays = tmpCompList;
			}

			if (delegate != null) {
				delegate.competitionDownloaded(tmpCompList);
			}

			// Cleared after the delegate returns, letting the next call start a fresh task.
			competitionAsyncTask = null;

		}

	}

}
