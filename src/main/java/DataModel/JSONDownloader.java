/*
 * Fetches text over HTTP with basic authentication and turns it into a JSON object or array,
 * synchronously on the calling thread. Both parse methods go through downloadURL and parse the
 * body. Only after parsing succeeds do they optionally store the raw text in OlympicPrefs under
 * the URL, so it can be read back when there is no connection. A failure at any step comes back to
 * the caller as null.
 */
package DataModel;

import android.content.Context;
import android.util.Log;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Класс для синхронной загрузки Json
 *
 */
public class JSONDownloader {

	/**
	 * Used only to reach OlympicPrefs when caching.
	 */
	Context context;
	
	public JSONDownloader(Context context) {
		this.context = context;
	}
	

	
	/**
	 * Returns null when the download failed, the body is empty, or the body is not a JSON object;
	 * the cache is written only with text that parsed.
	 */
	public JSONObject syncDownloadAndParseJsonObject(String url, boolean isNeedToCacheIfSuccess) {
		String downloadedContent = downloadURL(url);
		JSONObject jsonResObject = null;
        try {
            if (downloadedContent!= null && !downloadedContent.equals("")) {
    			jsonResObject = new JSONObject(downloadedContent);
    			if (isNeedToCacheIfSuccess) {
    				//кешируем для случаев когда нет соединения
    				OlympicPrefs prefs = OlympicPrefs.getInstance(context);
    				prefs.cacheContentForURL(url, downloadedContent);
    			}
            }
        } catch (JSONException jex) {
        	Log.e(this.toString(), "Cant parse json object");
        	jsonResObject = null;
        }
		
		return jsonResObject;
	}
	
	/**
	 * Same flow as the object variant, but the body must be a top-level JSON array.
	 */
	public JSONArray syncDownloadAndParseJsonArray(String url, boolean isNeedToCacheIfSuccess) {
		String downloadedContent = downloadURL(url);
		JSONArray jsonResArray = null;
        try {
            if (downloadedContent!= null && !downloadedContent.equals("")) {
            	jsonResArray = new JSONArray(downloadedContent);
    			if (isNeedToCacheIfSuccess) {
    				//кешируем для случаев когда нет соединения
    				OlympicPrefs prefs = OlympicPrefs.getInstance(context);
    				prefs.cacheContentForURL(url, downloadedContent);
    			}
            }
        } catch (JSONException jex) {
        	Log.e(this.toString(), "Cant parse json object array: " + jex.getMessage());
        	jsonResArray = null;
        }
		
		return jsonResArray;
	}
	
	/* 
	 * Загрузка текстовых данных по заданному URL (например HTML страницы, Json)
	 */
	public String downloadURL(String urlString) {
    	String loginString = "USERNAME_PLACEHOLDER";
    	String passwordnString = "PASSWORD_PLACEHOLDER";
    	
        // Create a response handler
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
		
		// basic authorisation for downloading content
    	DefaultHttpClient httpClient = new DefaultHttpClient();
    	// A fresh client is made for each call, and its connection manager is shut down before
    	// returning, so no connection is reused between requests.
    	HttpGet httpget = new HttpGet(urlString);
    	// The Authorization header is sent with the first request rather than after a 401
    	// challenge.
    	httpget.addHeader(BasicScheme.authenticate(
                new UsernamePasswordCredentials(loginString, passwordnString),
                "UTF-8", false));
		
        String responseBody = null;
        try {
            // BasicResponseHandler returns the body as a string and throws for status codes of 300
            // or more; any exception leaves responseBody null, which callers treat as a failed
            // download.
            responseBody = httpClient.execute(httpget, responseHandler);
        } catch (Exception e) {
		}
        httpClient.getConnectionManager().shutdown();
        
        return responseBody;
	}
	
}
