/*
 * Fetches the sponsor banner description and its image on a background task and reports completion
 * to a delegate. downloadSponsor starts an AsyncTask whose doInBackground tries network or on-disk
 * cache first, depending on the flags, and falls back to the other. A successful result leaves the
 * decoded image in Sponsor.bg_image. onPostExecute then stores the Sponsor and calls
 * sponsorDataDownloaded. Images are cached under IMAGES_PATH as "sponsor_" plus the MD5 of the
 * image URL, and the JSON text is read back through the OlympicPrefs URL cache.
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

public class SponsorParser {
	private static SponsorParser instance;
	private Context context;
	private SponsorAsyncTask sponsorAsyncTask;

	private Sponsor sponsor = null;

	public interface SponsorParserDelegate {
		public void sponsorDataDownloaded();
	}

	/**
	 * Called on the main thread after each tracked task finishes, on success or failure alike.
	 * Callers read getSponsor for the result, which is null after a failure.
	 */
	public SponsorParserDelegate delegate;

	private SponsorParser() {
	}

	private SponsorParser(Context context) {
		this.context = context;
	}

	public static SponsorParser getInstance(Context context) {
		if (instance == null) {
			instance = new SponsorParser(context);
		}

		return instance;
	}

	public void downloadSponsor(boolean preferCache, boolean ignoreCache) {
		// проверка на совпадение с текущей задачей
		String urlToDownload = SERVER_CONSTANTS.SERVER_SPONSOR_URL;
		// A download already running for the same URL makes this call a no-op. The field is
		// cleared only in onPostExecute, so a new request is accepted only after the current task
		// has delivered.
		if (sponsorAsyncTask != null
				&& urlToDownload
						.equalsIgnoreCase(sponsorAsyncTask.downloadingInfo.url))
			return;

		DownloadingInfo info = new DownloadingInfo();
		info.url = urlToDownload;
		info.preferCache = preferCache;
		info.ignoreCache = ignoreCache;

		sponsorAsyncTask = new SponsorAsyncTask();
		sponsorAsyncTask.downloadingInfo = info;
		sponsorAsyncTask.execute(info);
	}

	private Sponsor parse(JSONObject downloadedJson) {
		if (downloadedJson == null)
			return null;

		try {
			JSONArray banners = downloadedJson.optJSONArray("banner");
			// Only the first element of "banner" is used; a missing array makes the next access
			// throw, and the catch returns null.
			JSONObject sponsorObj = banners.optJSONObject(0);

			Sponsor sponsor = new Sponsor();
			sponsor.url_to_bg_image = sponsorObj.optString("img");

			if (sponsor.url_to_bg_image == null)
				return null;
			
			sponsor.id = sponsorObj.optString("id");

			return sponsor;
		} catch (Exception e) {
			return null;
		}

	}

	public Sponsor getSponsor() {
		return sponsor;
	}
	
	private class SponsorAsyncTask extends
			AsyncTask<DownloadingInfo, DownloadingInfo, Sponsor> {

		public DownloadingInfo downloadingInfo;

		private Sponsor startSyncDownloading(DownloadingInfo info) {
			try {
				JSONDownloader jsonDownloader = new JSONDownloader(context);
				JSONObject sponsorJson = jsonDownloader
						.syncDownloadAndParseJsonObject(info.url, true);

				Sponsor sponsor = parse(sponsorJson);

				// When parse returned null, this dereference throws and the catch below turns it
				// into a null result.
				Sponsor.bg_image = startSyncDownloadingSponsorImage(sponsor.url_to_bg_image);
				
				// тем не менее нет картинки, попробуем достать из кэша
				if (Sponsor.bg_image == null) {
					// достать картинку из кэша
					Sponsor.bg_image = getBitmapImageSponsorFromCache(sponsor.url_to_bg_image);
				}

				// синхронное выполнение вернулось с ошибкой || картинки, нет и в
				// кэше
				if (Sponsor.bg_image == null)
					return null;

				return sponsor;
			} catch (Exception ex) {
				return null;
			}
		}

		/**
		 * Decodes straight from the URL stream and, when that yields a bitmap, writes a JPEG copy
		 * to the cache. Any exception leaves the result null.
		 */
		private Bitmap startSyncDownloadingSponsorImage(String sponsorImageUrl) {
			Bitmap bitmap = null;

			try {
				InputStream in = new URL(sponsorImageUrl)
						.openStream();

				bitmap = BitmapFactory.decodeStream(in);
				in.close();

				// запихнуть в кеш
				saveSponsorBitmapImageToCache(sponsorImageUrl, bitmap);
			} catch (Exception e) {

			}

			return bitmap;
		}

		private void saveSponsorBitmapImageToCache(String sponsorImageUrl,
				Bitmap bm) {
			if (bm == null)
				return;

			try {
				String sponsorImagePath = SERVER_CONSTANTS.IMAGES_PATH
						+ File.separator + "sponsor_"
						+ OlympicPrefs.md5(sponsorImageUrl) + ".jpg";

				FileOutputStream out = new FileOutputStream(sponsorImagePath);

				// The cache file is always JPEG at quality 90, whatever format the source image
				// had.
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);

				out.close();
			} catch (Exception e) {

			}
		}

		private Bitmap getBitmapImageSponsorFromCache(String sponsorImageUrl) {
			Bitmap bitmap = null;
			try {
				String sponsorImagePath = SERVER_CONSTANTS.IMAGES_PATH
						+ File.separator + "sponsor_"
						+ OlympicPrefs.md5(sponsorImageUrl) + ".jpg";
				bitmap = BitmapFactory.decodeFile(sponsorImagePath);
			} catch (Exception e) {
				bitmap = null;
			}

			return bitmap;
		}

		/**
		 * Rebuilds the sponsor from cached JSON text and uses the cached image, downloading it
		 * only when that file cannot be decoded.
		 */
		private Sponsor getFromCacheSync(DownloadingInfo info) {
			String content = OlympicPrefs.getInstance(context)
					.getCacheContentforURL(info.url);

			try {
				if (content == null)
					return null;

				JSONObject sponsorJson = new JSONObject(content);

				Sponsor sponsor = parse(sponsorJson);

				if (sponsor == null) return null;
				// нет объектов или всё плохо
				// достать картинку для бэкграунда
				Bitmap bitmap = getBitmapImageSponsorFromCache(sponsor.url_to_bg_image);

				if (bitmap == null) {
					// картинка не в кеше - пробежать по урлу
					bitmap =
							startSyncDownloadingSponsorImage(sponsor.url_to_bg_image);

					// всё плохо
					if (bitmap == null)
						return null;

					// всё ок - запихнуть в кеш
					saveSponsorBitmapImageToCache(sponsor.url_to_bg_image, bitmap);
				}

				Sponsor.bg_image= bitmap;

				// всё чики-пуки
				return sponsor;
			} catch (JSONException e) {
				return null;
			}
		}

		@Override
		protected Sponsor doInBackground(DownloadingInfo... params) {
			downloadingInfo = params[0];

			Sponsor sponsor;

			// With preferCache set, the cache is tried before the network and ignoreCache has no
			// effect. Otherwise the network goes first, then the cache unless ignoreCache is set;
			// with ignoreCache, a network failure returns null.
			if (downloadingInfo == null || downloadingInfo.url == null)
				return null;

			// загрузка из кеша
			if (downloadingInfo.preferCache) {
				// синхронная загрузка спонсора
				sponsor = getFromCacheSync(downloadingInfo);

				// если плохо, грузим из интернета даже при префер кеше
				if (sponsor == null) {
					sponsor = startSyncDownloading(downloadingInfo);
				}
			} else {
				// синхронная загрузка спонсора
				sponsor = startSyncDownloading(downloadingInfo);

				// все плохо?
				if (sponsor == null) {

					// если не надо игнорировать кеш
					if (!downloadingInfo.ignoreCache) {
						sponsor = getFromCacheSync(downloadingInfo);
					} else
						return null;

				}
			}
			return sponsor;
		}

		@Override
		protected void onPostExecute(Sponsor b) {
			super.onPostExecute(b);

			// Only the currently tracked task updates state, and clearing the field lets the next
			// downloadSponsor start a new task.
			if (sponsorAsyncTask == this) {
				sponsorAsyncTask = null;
				sponsor = b;
				if (delegate != null) {
					delegate.sponsorDataDownloaded();
				}
			}
		}

	}

}
