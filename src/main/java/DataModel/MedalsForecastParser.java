/*
 * Loads the medal forecast, a JSON descriptor pointing at one image, in the background and keeps
 * the result in one shared holder. downloadForecast starts an AsyncTask that chooses network or
 * cache according to the DownloadingInfo flags. The task parses the first "banner" entry and gets
 * the image bitmap from the web or from a PNG file named by the URL's md5. onPostExecute then
 * stores the result and notifies the delegate, after which callers read it through
 * getMedalsForecast.
 */
package DataModel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Класс для парсинга данных о прогнозе медалей
 *
 */
public class MedalsForecastParser {

	/**
	 * Notified on the UI thread when the current task finishes; may be null.
	 */
	public MedalsForecastParserDelegate delegate;
	
	/**
	 * Single shared instance; it keeps the Context given when it was first created.
	 */
	private static MedalsForecastParser instance;
	
	private Context context;
	
	/**
	 * Latest result; null before the first task finishes or after a failed one.
	 */
	private MedalsForecast medalsForecast = null;
	
	/**
	 * Task in progress, or null when idle; used to drop repeated requests and to ignore results
	 * from replaced tasks.
	 */
	private MedalsForecastAsyncTask medalsForecastAsyncTask;
	
	
	
	private MedalsForecastParser() {
		super();
	}
	
	private MedalsForecastParser(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static MedalsForecastParser getInstance(Context context) {
		if (instance == null) {
			instance = new MedalsForecastParser(context);
		}
		return instance;
	}
	
	
	public void downloadForecast(boolean preferCache, boolean ignoreCache) {
		String url = SERVER_CONSTANTS.SERVER_FORECAST_URL;
		// The URL is constant, so a call made while a task is running does nothing, and that task
		// keeps its original preferCache and ignoreCache flags.
		if (medalsForecastAsyncTask == null || !url.equalsIgnoreCase(medalsForecastAsyncTask.downloadingInfo.url)) {
			DownloadingInfo dInfo = new DownloadingInfo();
			dInfo.url = url;
			dInfo.preferCache = preferCache;
			dInfo.ignoreCache = ignoreCache;
			medalsForecastAsyncTask = new MedalsForecastAsyncTask();
			medalsForecastAsyncTask.downloadingInfo = dInfo;
			medalsForecastAsyncTask.execute(dInfo);
		}
	}
	
	
/**
 * Reads the "img" field of the first element of the "banner" array; a missing or empty array makes
 * a later dereference throw inside the try, which yields null.
 */
private MedalsForecast parse(JSONObject availableObj) {
		
		if (availableObj == null)
			return null;
		
		MedalsForecast newMedalsForecast = null;
		try {
			JSONArray bannersJSONArray = availableObj.optJSONArray("banner");
			JSONObject forecastDataJSON = bannersJSONArray.optJSONObject(0);
			
			MedalsForecast forecast = new MedalsForecast();
			
			forecast.imageUrl = forecastDataJSON.optString("img");
			
			if (forecast.imageUrl != null) {
				newMedalsForecast = forecast;
			}
			else {
				newMedalsForecast = null;
			}
		} catch (Exception jex) {
			newMedalsForecast = null;
		}
		
		return newMedalsForecast;
		
		
	}
	
public MedalsForecast getMedalsForecast() {
		
		return medalsForecast;
	}
	
	public interface MedalsForecastParserDelegate {
		public void forecastDownloaded();
	}

	
/**
 * Takes a DownloadingInfo and produces a MedalsForecast, or null on failure.
 */
private class MedalsForecastAsyncTask extends AsyncTask<DownloadingInfo, DownloadingInfo, MedalsForecast> {

		public DownloadingInfo downloadingInfo;
		
		public MedalsForecastAsyncTask() {
			super();
		}
		
		/**
		 * Network path: downloads and caches the JSON, then needs a bitmap from the web or,
		 * failing that, from the image file cache; without a bitmap the whole result is null. If
		 * parse returns null, the next dereference throws and is caught, which also gives null.
		 */
		private MedalsForecast startSyncDownloading(DownloadingInfo downInfo) {
			MedalsForecast newMedalsForecast = null;
			try {
				JSONDownloader jsonDownloader = new JSONDownloader(context);
				JSONObject medalsJson = jsonDownloader.syncDownloadAndParseJsonObject(downInfo.url, true);
				// parse
				newMedalsForecast = parse(medalsJson);
				//заполняем битмапу
				newMedalsForecast.forecastImage = startSyncDownloadingForecastImage(newMedalsForecast.imageUrl);
				if (newMedalsForecast.forecastImage == null) {
					newMedalsForecast.forecastImage = getBitmapImageForecastFromCache(newMedalsForecast.imageUrl);
				}
				if (newMedalsForecast.forecastImage == null) {
					newMedalsForecast = null;
				}
				
			} catch (Exception jex) {
				newMedalsForecast = null;
			}
			
			return newMedalsForecast;
		}
		
		/**
		 * Opens the image URL directly, without the basic authentication used for the JSON, and
		 * when decoding succeeds also writes the bitmap to the file cache.
		 */
		private Bitmap startSyncDownloadingForecastImage(String forecastImageUrl) {
			
			Bitmap forecastImage = null;
				try {
					InputStream in = new java.net.URL(forecastImageUrl).openStream();
					forecastImage = BitmapFactory.decodeStream(in);
					in.close();
					saveForecastBitmapImageToCache(forecastImageUrl, forecastImage);
				} catch (Exception e) {
					forecastImage = null;
				}
			       
			return forecastImage;
		}
		
		private void saveForecastBitmapImageToCache(String forecastImageUrl, Bitmap bitmapImage) {
			
			if (bitmapImage != null) {
				try {
					// The path is IMAGES_PATH/forecast_<md5 of URL>.png, so each image URL maps to
					// one file and the same path is rebuilt when reading.
					String pathImage = new StringBuilder()
										.append(SERVER_CONSTANTS.IMAGES_PATH)
										.append(File.separator).append("forecast_")
										.append(OlympicPrefs.md5(forecastImageUrl))
										.append(".png")
										.toString();
					FileOutputStream out;
					out = new FileOutputStream(pathImage);
					// PNG is lossless, so compress ignores the quality value 90.
					bitmapImage.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.close();
				}
				catch (Exception e) {}
			}	
		}
		
		private Bitmap getBitmapImageForecastFromCache(String forecastImageUrl) {
			
			Bitmap forecastImage = null;
			try {
				String pathImage = new StringBuilder()
										.append(SERVER_CONSTANTS.IMAGES_PATH)
										.append(File.separator)
										.append("forecast_")
										.append(OlympicPrefs.md5(forecastImageUrl))
										.append(".png")
										.toString();
				// decodeFile returns null when the file is missing or cannot be decoded, and
				// callers use that null to fall back to the network.
				forecastImage = BitmapFactory.decodeFile(pathImage);
			}
			catch (Exception e) {}
			
			return forecastImage;
			
		}
		
		/**
		 * Cache path: parses the cached JSON text stored for the URL, then takes the image from
		 * the file cache or else from the network; a forecast that ends up without an image
		 * becomes null.
		 */
		private MedalsForecast getFromCacheSync(DownloadingInfo downInfo) {
			OlympicPrefs prefs = OlympicPrefs.getInstance(context);
    		MedalsForecast newMedalsForecast = null;
    		String strCache = prefs.getCacheContentforURL(downInfo.url);
    		try {
    			if (strCache != null) {
    				JSONObject forecastJson = new JSONObject(strCache);
    				// parse
    				newMedalsForecast = parse(forecastJson);
    				if (newMedalsForecast != null) {
    					Bitmap forecastImage = getBitmapImageForecastFromCache(newMedalsForecast.imageUrl);
    					if (forecastImage == null) {
    						forecastImage = startSyncDownloadingForecastImage(newMedalsForecast.imageUrl);
    						if (forecastImage == null) {
    							newMedalsForecast = null;
    						}
    						else {
    							saveForecastBitmapImageToCache(newMedalsForecast.imageUrl, forecastImage);
    						}
    					}
    					if (newMedalsForecast != null) {
    						newMedalsForecast.forecastImage = forecastImage;
    					}
    				}
    			}
    			
    		} catch (JSONException jex) {
    			newMedalsForecast = null;
    		}
    		
    		return newMedalsForecast;
		}

		@Override
		protected MedalsForecast doInBackground(
				DownloadingInfo... downloadingInfosArg) {
			
			MedalsForecast newMedalsForecast = null;
			
			// Takes the info passed to execute, which is the same object downloadForecast assigned
			// before starting the task.
			downloadingInfo = downloadingInfosArg[0];
			
			if (downloadingInfo == null || downloadingInfo.url == null)
				return null;
			
			// With preferCache the cache is tried first and the network second; otherwise the
			// network goes first and the cache is used only when ignoreCache is false. Example:
			// preferCache false, ignoreCache true and no network gives null.
			if (downloadingInfo.preferCache) {
				newMedalsForecast = getFromCacheSync(downloadingInfo);
				if (newMedalsForecast == null) {
					newMedalsForecast = startSyncDownloading(downloadingInfo);
				}
			}
			else {
				newMedalsForecast = startSyncDownloading(downloadingInfo);
				if (newMedalsForecast == null && !downloadingInfo.ignoreCache) {
					// try to get from cache
					newMedalsForecast = getFromCacheSync(downloadingInfo);
				}
				
			}
			
			return newMedalsForecast;
		}
		
		 @Override
		protected void onPostExecute(MedalsForecast b) {
			super.onPostExecute(b);
			 // Only the current task publishes its result, and clearing the field lets the next
			 // downloadForecast call start a new task; a failed task sets medalsForecast to null,
			 // replacing any earlier result.
			 if (medalsForecastAsyncTask == this) {
				 medalsForecastAsyncTask = null;
				 medalsForecast = b;
				 if (delegate != null) {
					 delegate.forecastDownloaded();
				 }
				 
			 }
		 }
		
	}

}
