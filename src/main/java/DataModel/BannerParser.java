/*
 * Loads a single banner: a background task fetches a JSON description from a fixed endpoint, takes
 * the first entry of its "banner" array, downloads the image and keeps a PNG copy on disk for
 * later runs. One shared instance holds the current task, the last result and the delegate, and it
 * keeps the context from the first getInstance call. downloadBanner starts the work, onPostExecute
 * stores the Banner and calls bannerDownloaded, and after that getBanner returns it. The two flags
 * decide whether cached data or the network is tried first.
 */
package DataModel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerParser {

	private Context context;

	/**
	 * Shared instance; later getInstance calls keep the first context and ignore their own.
	 */
	private static BannerParser instance;

	/**
	 * Set by downloadBanner and cleared in this task's onPostExecute; while set, requests for the
	 * same URL are dropped.
	 */
	private BannerAsyncTask bannerAsyncTask;

	/**
	 * Null until a task finishes; a failed task also stores null here.
	 */
	private Banner banner = null;

	public BannerParserDelegate delegate;

	public interface BannerParserDelegate {
		public void bannerDownloaded();
	}

	private BannerParser() {

	}

	private BannerParser(Context cx) {
		this.context = cx;
	}

	public static BannerParser getInstance(Context c) {
		if (instance == null) {
			instance = new BannerParser(c);
		}
		return instance;
	}

	public void downloadBanner(boolean preferCache, boolean ignoreCache) {
		String url = "http://api.news-portal.example/iphone-xml/branding/sochichamp.json?screen=640";

		// The URL is fixed, so any call made while a task is outstanding returns without starting
		// another one.
		if (bannerAsyncTask != null && url.equalsIgnoreCase(bannerAsyncTask.downloadingInfo.url)) {
			return;
		}

		DownloadingInfo dinfo = new DownloadingInfo();
		dinfo.url = url;
		dinfo.preferCache = preferCache;
		dinfo.ignoreCache = ignoreCache;
		bannerAsyncTask = new BannerAsyncTask();
		bannerAsyncTask.downloadingInfo = dinfo;
		bannerAsyncTask.execute(dinfo);
	}

	/**
	 * Uses only the first element of "banner"; a missing array or element throws inside the try
	 * and yields null, so callers must handle null.
	 */
	private Banner parse(JSONObject obj) {
		Banner ban = null;

		if (obj == null) {
			return null;
		}

		try {
			JSONArray bArr = obj.optJSONArray("banner");
			JSONObject banObj = bArr.optJSONObject(0);

			ban = new Banner();
			ban.url_to_banner = banObj.optString("img");
			ban.url_to_open = banObj.optString("url");
			ban.id = banObj.optString("id");

			if (ban.url_to_banner == null || ban.url_to_open == null) {
				ban = null;
			}

		} catch (Exception ex) {
			ban = null;
		}

		return ban;
	}

	public Banner getBanner() {
		return banner;
	}

	private class BannerAsyncTask extends
			AsyncTask<DownloadingInfo, DownloadingInfo, Banner> {

		public DownloadingInfo downloadingInfo;

		private Banner startSyncDownloading(DownloadingInfo dinfo) {

			try {
				JSONDownloader jdown = new JSONDownloader(context);

				JSONObject obj = jdown.syncDownloadAndParseJsonObject(
						dinfo.url, true);

				Banner ban = parse(obj);

				// Downloading the image also writes it to disk; if that fails the saved file is
				// tried, and a banner with no image counts as a failure.
				ban.image = startSyncDownloadingBannerImage(ban.url_to_banner);

				if (ban.image == null) {
					ban.image = getBitmapImageBannerFromCache(ban.url_to_banner);
				}

				if (ban.image != null) {
					return ban;
				} else {
					return null;
				}

			} catch (Exception ex) {
				return null;
			}
		}

		private Bitmap startSyncDownloadingBannerImage(String burl) {
			try {
				URL imageUrl = new URL(burl);

				InputStream inputStream = imageUrl.openStream();
				Bitmap map = BitmapFactory.decodeStream(inputStream);
				inputStream.close();

				saveBannerBitmapImageToCache(burl, map);

				return map;
			} catch (Exception ex) {
				return null;
			}
		}

		private void saveBannerBitmapImageToCache(String imageUrl, Bitmap map) {
			if (map == null) {
				return;
			}

			try {
				// The file name is the md5 of the image URL, so the same image URL maps to the
				// same cached file.
				String savePath = SERVER_CONSTANTS.IMAGES_PATH + File.separator
						+ "banner_" + OlympicPrefs.md5(imageUrl) + ".png";

				FileOutputStream out = new FileOutputStream(savePath);
				map.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();

			} catch (Exception e) {

			}
		}

		private Bitmap getBitmapImageBannerFromCache(String bannerImageUrl) {
			try {
				String savePath = SERVER_CONSTANTS.IMAGES_PATH + File.separator
						+ "banner_" + OlympicPrefs.md5(bannerImageUrl) + ".png";

				return BitmapFactory.decodeFile(savePath);

			} catch (Exception ex) {
				return null;
			}
		}

		/**
		 * Rebuilds a banner from the JSON text OlympicPrefs holds for the URL and prefers the
		 * saved image, downloading it only when no file exists; returns null when there is no
		 * cached text, it does not parse or no image is found.
		 */
		private Banner getFromCacheSync(DownloadingInfo dinfo) {
			Banner ban = null;

			OlympicPrefs olp = OlympicPrefs.getInstance(context);

			String result = olp.getCacheContentforURL(dinfo.url);

			if (result != null) {
				try {
					JSONObject bannerJSONObj = new JSONObject(result);

					ban = parse(bannerJSONObj);

					if (ban == null) {
						return null;
					}

					Bitmap bitmap = getBitmapImageBannerFromCache(ban.url_to_banner);

					if (bitmap == null) {
						bitmap = startSyncDownloadingBannerImage(ban.url_to_banner);

						if (bitmap != null) {
							saveBannerBitmapImageToCache(ban.url_to_banner,
									bitmap);
						} else {
							return null;
						}

					}

					ban.image = bitmap;

				} catch (JSONException ex) {
					ban = null;
				}

			}

			return ban;
		}

		@Override
		protected Banner doInBackground(DownloadingInfo... params) {

			Banner returnBanner = null;

			downloadingInfo = params[0];

			if (downloadingInfo == null || downloadingInfo.url == null) {
				return null;
			}

			// preferCache tries the cache, then the network; otherwise the network comes first and
			// the cache is the fallback unless ignoreCache is set, so preferCache=false with
			// ignoreCache=true gives null whenever the download fails.
			if (downloadingInfo.preferCache) {
				returnBanner = getFromCacheSync(downloadingInfo);
				if (returnBanner == null) {
					returnBanner = startSyncDownloading(downloadingInfo);
				}
			} else {
				returnBanner = startSyncDownloading(downloadingInfo);
				if (returnBanner == null) {
					if (downloadingInfo.ignoreCache) {
						returnBanner = null;
					} else {
						returnBanner = getFromCacheSync(downloadingInfo);

					}
				}
			}

			return returnBanner;
		}

		@Override
		protected void onPostExecute(Banner result) {
			super.onPostExecute(result);
			// Only the task still tracked as current publishes; clearing the field lets the next
			// downloadBanner call start a new task.
			if (bannerAsyncTask == this) {

				bannerAsyncTask = null;

				banner = result;

				if (delegate != null) {
					delegate.bannerDownloaded();
				}
			}

		}

	}

}
