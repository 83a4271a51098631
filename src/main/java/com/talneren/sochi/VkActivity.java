package com.talneren.sochi;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Signs in on VK's own page with Constants.API_ID, then publishes the "TEXT" extra, the
 * "SHARING_URL" link and the picture at "IMAGE_PATH" to the user's wall. The result is 0 on
 * success and 1 on failure, as FacebookActivity reports it.
 */
public class VkActivity extends Activity {

	static final String REDIRECT_URL = "https://oauth.vk.com/blank.html";
	static final String API_URL = "https://api.vk.com/method/";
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
				return signedIn(url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				finishWithResult(false);
			}
		});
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
		Uri answer = Uri.parse(REDIRECT_URL + "?" + Uri.parse(url).getEncodedFragment());
		final String token = answer.getQueryParameter("access_token");
		final String userId = answer.getQueryParameter("user_id");
		if (token == null || userId == null) {
			finishWithResult(false);
			return true;
		}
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
		if (imagePath != null && new File(imagePath).exists()) {
			String uploadUrl = call("photos.getWallUploadServer", token).getJSONObject("response").getString("upload_url");
			HttpPost upload = new HttpPost(uploadUrl);
			upload.setEntity(MultipartEntityBuilder.create().addBinaryBody("photo", new File(imagePath)).build());
			JSONObject uploaded = new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(upload).getEntity()));
			JSONObject photo = call("photos.saveWallPhoto", token, "user_id", userId, "photo", uploaded.getString("photo"),
					"server", uploaded.getString("server"), "hash", uploaded.getString("hash"))
					.getJSONArray("response").getJSONObject(0);
			attachments = "photo" + photo.getString("owner_id") + "_" + photo.getString("id");
		}
		String link = getIntent().getStringExtra("SHARING_URL");
		if (link != null) {
			attachments += (attachments.length() == 0 ? "" : ",") + link;
		}
		// An answer without "response" is VK's error, and getJSONObject throws on it.
		call("wall.post", token, "owner_id", userId, "message", getIntent().getStringExtra("TEXT"), "attachments", attachments)
				.getJSONObject("response").getLong("post_id");
	}

	private JSONObject call(String method, String token, String... params) throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("access_token", token));
		form.add(new BasicNameValuePair("v", API_VERSION));
		for (int i = 0; i + 1 < params.length; i += 2) {
			form.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		HttpPost post = new HttpPost(API_URL + method);
		post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		return new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity(), "UTF-8"));
	}

	private void finishWithResult(boolean published) {
		setResult(published ? 0 : 1);
		finish();
	}
}
