/*
 * Stores app settings and small counters in one private SharedPreferences file, and caches
 * downloaded text on disk. The single instance keeps the Context from the first getInstance call.
 * It also keeps the font scale read at construction and a list of font observers, which switchFont
 * notifies before saving the new scale. The rate-app prompt uses a launch counter bumped by
 * registerLaunch and a shown-at timestamp written by dropLaunchCount. URL content goes under
 * CACHE_PATH in files named by the URL's MD5 hex, so SERVER_CONSTANTS.setPathes must run first.
 */
package DataModel;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;

public class OlympicPrefs {
	
	/**
	 * Scale factors that switchFont cycles through by exact comparison and that getFont multiplies
	 * base sizes by.
	 */
	public static final float SMALL_FONT  = 0.75f;
	public static final float MEDIUM_FONT = 1.0f;
	public static final float BIG_FONT    = 1.25f;
	
	private static OlympicPrefs instance = null;
	
	private float currentFont;
	Context context;
	ArrayList<FontObserverInterface> observers;
	String UTF8 = "utf8";
	
	private OlympicPrefs() {	
	}
	
	private OlympicPrefs(Context context) {
		this.context = context;
		observers = new ArrayList<FontObserverInterface>();
		
		// get value from prefs
		currentFont = getShPrefs().getFloat("fontSize", MEDIUM_FONT);
		
	}
	
	public static OlympicPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new OlympicPrefs(context);
		}
		
		return instance;
	}
	
	 public boolean isNeedOpenSplashScreen() {
	    	Date date = new Date();
			long curMillis = date.getTime();
			
			// With no stored timestamp the default 0 makes the difference huge, so the splash is
			// due on first run.
			return (curMillis - getShPrefs().getLong("lastShownSplashScreenTimestamp", 0)) > (1000 * 60 * 10); //10 min
	    }

	public void setTimestampWhenSplashScreenOpened() {
		Date date = new Date();
		long curMillis = date.getTime();
		
		getShPrefs().edit().putLong("lastShownSplashScreenTimestamp", curMillis).commit();
	}
	
	private SharedPreferences getShPrefs() {
		 return context.getSharedPreferences("com.talneren.sochi", Context.MODE_PRIVATE);
	}
	
	// отключить алерт запроса на оценку приложения
	public void disableRateAppAlert() {
		getShPrefs().edit().putBoolean("disableRateAppAlert", true).commit();
	}
	
	// отключен ли алерт запроса на оценку приложения
	public boolean isRateAppAlertDisabled() {
		return getShPrefs().getBoolean("disableRateAppAlert", false);
	}
	
	// зарегистрировать запуск приложения
	public void registerLaunch() {
		
		// увеличим на единицу счетчик запусков
		int launchCount = getShPrefs().getInt("launchCountSinceRateAlert", 0);
		launchCount++;
		getShPrefs().edit().putInt("launchCountSinceRateAlert", launchCount).commit();
		
	}
	
	// сбросить счетчик запусков
	public void dropLaunchCount() {
		// сброс счетчика запусков
		getShPrefs().edit().putInt("launchCountSinceRateAlert", 0).commit();
		// запомнить время отображения алерта
		getShPrefs().edit().putLong("rateAlertShownAtTimestamp", new Date().getTime()).commit();
	}
	
	// нужно ли отображать алерт запроса на оценку
		public boolean isNeedToShowRateAlert() {
			long curTS = new Date().getTime();
			long lastAlertShownTS = getShPrefs().getLong("rateAlertShownAtTimestamp", 0);

			// Both must hold: at least 10 launches since the last reset and at least 18 hours
			// (64800000 ms) since the alert was shown. A missing timestamp reads as 0, so at first
			// only the launch count matters.
			if ( getShPrefs().getInt("launchCountSinceRateAlert", 0) >= 10 &&  
				 (curTS - lastAlertShownTS >= 18 * 3600 * 1000) )
				return true;
			// иначе нельзя еще
			return false;
		}
	
	public int getFont(int initFont) {
		// Rounds up, e.g. a base size of 15 at SMALL_FONT gives ceil(11.25) = 12.
		return (int)Math.ceil(initFont * currentFont);
	}
	
	public void switchFont() {
		if (currentFont == SMALL_FONT) {
			currentFont = MEDIUM_FONT;
		}
		else if (currentFont == MEDIUM_FONT) {
			currentFont = BIG_FONT;
		}
		else if (currentFont == BIG_FONT) {
			currentFont = SMALL_FONT;
		}
		else {
			// A stored scale matching none of the three constants falls back to 1, the same as
			// MEDIUM_FONT, so the next switch rejoins the cycle.
			currentFont = 1;
		}
		
		// notify observer about font change
		notifyObserverFontChanged();
		
		// set to perefences
		getShPrefs().edit().putFloat("fontSize", currentFont).commit();
		
	}
	
	private void notifyObserverFontChanged() {
		for (FontObserverInterface obs : observers) {
			if (obs != null) {
				obs.fontChanged();
			}
		}
	}
	
	public void removeFontObserver(FontObserverInterface obs){
		synchronized (this) {
			if (observers.contains(obs)) {
				observers.remove(obs);
			}
		}
	}
	
	public void addFontObserver(FontObserverInterface obs) {
		synchronized (this) {
			// Duplicates are ignored, so an observer added twice is notified once and removed by
			// one call.
			if (!observers.contains(obs)) {
				observers.add(obs);
			}
		}
	}
	
	public void cacheContentForURL(String url, String content) {
		if (url == null) return;
		String md5str = md5(url);
		// Nothing is written when md5 returns null.
		if ( md5str != null) {
			String path = SERVER_CONSTANTS.CACHE_PATH + File.separator + md5str + ".txt";
			
			writeToFile(content, path);
		}
	}
	
	public String getCacheContentforURL(String url) {
		if (url == null) return null;
		String md5str = md5(url);
		String path = SERVER_CONSTANTS.CACHE_PATH + File.separator + md5str + ".txt";
		return getFileContent(path);

	}
	
	/**
	 * Returns null on any exception, including a missing file. Lines are decoded as UTF-8 and
	 * joined with their line breaks dropped.
	 */
	private String getFileContent(String targetFilePath) {
		String fileText;
		
		File file = new File(targetFilePath);
		try (FileInputStream fileInputStream = new FileInputStream(file)) {
			StringBuilder text = new StringBuilder();
			BufferedReader br;
			br = new BufferedReader(new InputStreamReader(fileInputStream, UTF8), 65536);
			String line = null;
			

			while ((line = br.readLine()) != null) {
				text.append(line);
			}
			fileText = text.toString();
			br.close();
		}
		catch (Exception e) {
			fileText = null;
	    }
	    return 	fileText;
	}
	
	private void writeToFile(String data, String path) {
		File file = new File(path);
		// Opening the stream replaces any existing file; exceptions are swallowed, so callers get
		// no failure signal.
		try (FileOutputStream fOut = new FileOutputStream(file)) {
		    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fOut);
		    outputStreamWriter.write(data);
		    outputStreamWriter.close();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * characters. A null argument or an unavailable digest ends in the catch and returns null.
	 */
	public static final String md5(final String s) {
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            // Integer.toHexString drops leading zeros, so the byte 0x0A gives "a", which is
	            // padded to "0a" to keep two characters per byte.
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();

	    } catch (Exception e) {
	    }
	    return null;
	}
	
	public interface FontObserverInterface {
		public void fontChanged();
	}

}
