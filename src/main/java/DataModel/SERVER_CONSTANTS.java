/*
 * Holds fixed server endpoints and credentials plus the on-device directory paths that other
 * data-model code builds file names from. The path fields stay null until setPathes runs. It picks
 * external storage when that is mounted writable and app-internal storage otherwise, then derives
 * the images and cache folders from that root. If the root or either subfolder is missing, it
 * seeds the tree by unpacking the bundled raw zip archive into the root.
 */
package DataModel;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.talneren.sochi.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SERVER_CONSTANTS {
	public static final String SERVER_LOGIN_STRING = "olympics";
	public static final String SERVER_PASSWORD_STRING = "SERVER_PASSWORD_PLACEHOLDER";

	public static final String FLURRY_ID = "FLURRY_API_KEY_PLACEHOLDER";
	
	public static final String SERVER_COMPETITIONS_URL = "http://api.sportsnews.example/free/v2/sports/olympic14/tournaments/170/calendar";
	public static final String SERVER_NEWS_URL = "http://api.sportsnews.example/v2/stream?sport=olympic14&type=article+news";
	public static final String SERVER_MEDALS_URL = "http://api.sportsnews.example/v2/sports/olympic14/tournaments/170/table";
	public static final String SERVER_TRANSLATION = "http://api.sportsnews.example/v2/stat/match/";
	public static final String SERVER_NEWS_DETAILS = "http://api.sportsnews.example/free/v2/stream/";
	
	public static final String SERVER_TRANSLATION_APPEND = "?need_text=1";

	public static final String ROOT_DIR_NAME = "Sochi";
	
	public static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=com.talneren.sochi";
	public static final String IMG_TALNEREN_URL = "http://img.sportsnews.example/";
	
	public static final String SERVER_BANNER_URL = "http://api.newsportal.example/iphone-xml/branding/sochichamp.json?screen=640";
	
	//social lenta
	public static final String SOCIAL_LENTA = "http://fans.example/sochi_posts";

	/**
	 * Filled in by setPathes; before that they are null, and any path concatenated from them
	 * contains the text "null".
	 */
	public static String SYSTEM_DIR_PATH = null;
	public static String WORK_DIR_PATH = null;
	public static String IMAGES_PATH = null;
	public static String CACHE_PATH = null;
	public static String LOCAL_SHARE_IMAGE_PATH = null;
	
	public static final String SERVER_FORECAST_URL = "http://api.newsportal.example/iphone-xml/branding/sochichamp2.json?screen=720";
	public static final String SERVER_SPONSOR_URL = "http://api.newsportal.example/iphone-xml/branding/sochichamp3.json?screen=640";

	public static void setPathes(Context context) {
		SYSTEM_DIR_PATH = context.getFilesDir().toString();

		String state = Environment.getExternalStorageState();

		// External storage is chosen only when it is mounted for writing; otherwise the root goes
		// under the app's internal files directory.
		if ((Environment.MEDIA_MOUNTED.equals(state))
				&& (!Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))) {
			WORK_DIR_PATH = Environment.getExternalStorageDirectory().toString() + File.separator
					+ SERVER_CONSTANTS.ROOT_DIR_NAME;
		} else {
			SYSTEM_DIR_PATH = context.getFilesDir().toString();
			WORK_DIR_PATH = SYSTEM_DIR_PATH + File.separator + SERVER_CONSTANTS.ROOT_DIR_NAME;
		}

		IMAGES_PATH = WORK_DIR_PATH + File.separator + "images";
		LOCAL_SHARE_IMAGE_PATH =  IMAGES_PATH + File.separator+ "share_icon.jpg";
		CACHE_PATH = WORK_DIR_PATH + File.separator + "cache";
		
		File file = new File(WORK_DIR_PATH);

		// Checks all three folders, and any one missing triggers the unpack. For example, an
		// existing root without a cache folder re-extracts the whole archive, overwriting bundled
		// files already there.
		if (!file.isDirectory() || !file.exists() || !(new File(IMAGES_PATH)).isDirectory() ||
				!(new File(CACHE_PATH)).isDirectory()) {
			file.delete();
			file.mkdir();
		
			// Entry names are resolved against the root, so the images and cache folders exist
			// afterwards only if the archive contains them.
			boolean res = unpackZip(WORK_DIR_PATH + File.separator, context.getResources()
					.openRawResource(R.raw.olympic_archive));
			if (!res) {
				Log.e("Olympic", "Cant unpack archive");
			}

		}
	}

	/**
	 * Writes each zip entry to unzipPath plus the entry name, so unzipPath must end with a
	 * separator. Directory entries are made with mkdirs. Returns false on the first exception, and
	 * the finally block closes the source stream in every case.
	 */
	private static boolean unpackZip(String unzipPath, InputStream zipArchive) {

		boolean unpacked = false;

		InputStream is;
		ZipInputStream zis;

		try {
			String filename;
			is = zipArchive;
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			// One-kilobyte copy buffer; read returns -1 at the end of the current entry, not the
			// end of the archive.
			byte[] buffer = new byte[1024];
			int count;

			while ((ze = zis.getNextEntry()) != null) {
				filename = ze.getName();

				if (ze.isDirectory()) {
					File dir = new File(unzipPath + filename);
					dir.mkdirs();
					continue;
				}

				try (FileOutputStream fout = new FileOutputStream(unzipPath + filename)) {

					// reading and writing
					while ((count = zis.read(buffer)) != -1) {
						fout.write(buffer, 0, count);
					}
				}
				zis.closeEntry();
			}

			zis.close();
		} catch (Exception ex) {
			return unpacked;
		} finally {
			try {
				zipArchive.close();
			} catch (Exception ex) {
			}
		}
		unpacked = true;
		return unpacked;
	}
}
