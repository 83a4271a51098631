/*
 * Sign-in happens in the WebView and ends when VK redirects to REDIRECT_URL; signedIn takes the
 * token from that redirect and runs publish in the background. publish may upload the picture in
 * three requests (upload address, multipart upload, saving the photo), joins photo and link into
 * attachments, and posts to the wall. Every API request goes through call and then post.
 */
package com.talneren.sochi;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Signs in on VK's own page with Constants.API_ID, then publishes the "TEXT" extra, the
 * "SHARING_URL" link and the picture at "IMAGE_PATH" to the user's wall. The result is 0 on
 * success and 1 on failure, as FacebookActivity reports it.
 */
public class VkActivity extends Activity {

	/**
	 * Never loaded: signedIn catches it and returns true.
	 */
	static final String REDIRECT_URL = "https://oauth.vk.com/blank.html";
	static final String API_URL = "https://api.vk.com/method/";
	/**
	 * Sent on the authorize page and with every call.
	 */
	static final String API_VERSION = "5.131";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posting_to_social_activity);
		// Leaving before the post is done counts as a failure.
		setResult(1);

		WebView webView = (WebView) findViewById(R.id.socialWebView);
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returns true only for the redirect, which keeps the WebView from loading it;
				// other pages load as usual.
				return signedIn(url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				finishWithResult(false);
			}
		});
		// response_type=token asks for the token itself, with no code to exchange; the scope asks
		// for the wall and photos access that publish uses.
		webView.loadUrl("https://oauth.vk.com/authorize?client_id=" + Constants.API_ID + "&scope=wall,photos&redirect_uri="
				+ REDIRECT_URL + "&display=mobile&v=" + API_VERSION + "&response_type=token");
	}

	/**
	 * VK sends the token, or the error, in the fragment of its redirect.
	 */
	private boolean signedIn(String url) {
		if (url == null || !url.startsWith(REDIRECT_URL)) {
			return false;
		}
		findViewById(R.id.socialWebView).setVisibility(View.GONE);
		// Moving the fragment into a query lets Uri read it. For example
		// "...blank.html#access_token=T&expires_in=0&user_id=5" becomes
		// "...blank.html?access_token=T&expires_in=0&user_id=5", giving token T and user 5; an
		// error redirect has no access_token and ends as a failure.
		Uri answer = Uri.parse(REDIRECT_URL + "?" + Uri.parse(url).getEncodedFragment());
		final String token = answer.getQueryParameter("access_token");
		final String userId = answer.getQueryParameter("user_id");
		if (token == null || userId == null) {
			finishWithResult(false);
			return true;
		}
		// Keeps the network work off the main thread; any exception from publish reports failure.
		new AsyncTask<String, String, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					publish(token, userId);
					return true;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean published) {
				finishWithResult(published);
			}
		}.execute();
		return true;
	}

	private void publish(String token, String userId) throws Exception {
		String attachments = "";
		String imagePath = getIntent().getStringExtra("IMAGE_PATH");
		// Without the file, the post carries only the text and the link.
		if (imagePath != null && new File(imagePath).exists()) {
			String uploadUrl = call("photos.getWallUploadServer", token).getJSONObject("response").getString("upload_url");
			String boundary = "photo" + System.currentTimeMillis();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"" + new File(imagePath).getName()
					+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			copy(new FileInputStream(imagePath), body);
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			// This boundary must match the one written around the part above.
			JSONObject uploaded = post(uploadUrl, "multipart/form-data; boundary=" + boundary, body.toByteArray());
			JSONObject photo = call("photos.saveWallPhoto", token, "user_id", userId, "photo", uploaded.getString("photo"),
					"server", uploaded.getString("server"), "hash", uploaded.getString("hash"))
					.getJSONArray("response").getJSONObject(0);
			// For example, owner_id 5 and id 42 give "photo5_42".
			attachments = "photo" + photo.getString("owner_id") + "_" + photo.getString("id");
		}
		String link = getIntent().getStringExtra("SHARING_URL");
		if (link != null) {
			// A photo and a link join as "photo5_42,link"; a link alone has no comma.
			attachments += (attachments.length() == 0 ? "" : ",") + link;
		}
		// An answer without "response" is VK's error, and getJSONObject throws on it.
		call("wall.post", token, "owner_id", userId, "message", getIntent().getStringExtra("TEXT"), "attachments", attachments)
				.getJSONObject("response").getLong("post_id");
	}

	private JSONObject call(String method, String token, String... params) throws Exception {
		StringBuilder form = new StringBuilder("access_token=" + URLEncoder.encode(token, "UTF-8") + "&v=" + API_VERSION);
		// Arguments come as name, value pairs, and an odd last name is dropped. Only values are
		// URL-encoded; a null value, such as a missing TEXT extra, makes URLEncoder throw and the
		// post fails.
		for (int i = 0; i + 1 < params.length; i += 2) {
			form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		return post(API_URL + method, "application/x-www-form-urlencoded", form.toString().getBytes("UTF-8"));
	}

	/**
	 * Over HttpURLConnection: the platform's old org.apache.http classes break httpclient's https.
	 */
	private JSONObject post(String url, String type, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", type);
		OutputStream out = connection.getOutputStream();
		out.write(body);
		out.close();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		// getInputStream throws on an HTTP error status, which also fails the post.
		copy(connection.getInputStream(), answer);
		return new JSONObject(answer.toString("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		// Stops at the end of the stream, when read returns -1; only the input is closed here.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
	}

	private void finishWithResult(boolean published) {
		setResult(published ? 0 : 1);
		finish();
	}
}
