/*
 * Signs in through two background steps on one instance. onCreate gets a request token and sends
 * the browser to the authorize page. onNewIntent, fed by the callback, trades the verifier for the
 * access token, stores it and tweets. The consumer and provider fields carry the request token
 * between the steps, so a callback that reached a fresh onCreate would start sign-in over.
 */
package com.talneren.sochi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

/**
 * Signs in to Twitter with OAuth in the browser, keeps the token in the default SharedPreferences,
 * then tweets the "tweet_msg" extra with the "tweet_pic" picture. The browser comes back to
 * Constants.OAUTH_CALLBACK_URL, which the manifest routes here.
 */
public class PrepareRequestTokenActivity extends Activity {

	OAuthConsumer consumer;
	OAuthProvider provider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posting_to_social_activity);
		consumer = new DefaultOAuthConsumer(Constants.CONSUMER_KEY, Constants.CONSUMER_SECRET);
		provider = new DefaultOAuthProvider(Constants.REQUEST_URL, Constants.ACCESS_URL, Constants.AUTHORIZE_URL);

		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					// Signpost sets the request token on the consumer and returns the authorize
					// URL; any failure gives null, which ends the screen with the error toast.
					return provider.retrieveRequestToken(consumer, Constants.OAUTH_CALLBACK_URL);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(String authorizeUrl) {
				if (authorizeUrl == null) {
					finishWithResult(false);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authorizeUrl)));
				}
			}
		}.execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		// Intents that do not use the callback scheme are ignored and leave the screen waiting.
		if (uri == null || !Constants.OAUTH_CALLBACK_SCHEME.equals(uri.getScheme())) {
			return;
		}
		final String verifier = uri.getQueryParameter(OAuth.OAUTH_VERIFIER);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		new AsyncTask<String, String, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					provider.retrieveAccessToken(consumer, verifier);
					// The token is stored before tweeting, so a failed tweet still leaves
					// TwitterUtils.isAuthenticated true.
					prefs.edit().putString(OAuth.OAUTH_TOKEN, consumer.getToken())
							.putString(OAuth.OAUTH_TOKEN_SECRET, consumer.getTokenSecret()).commit();
					// onNewIntent does not replace the activity's intent, so getIntent still
					// returns the one that started the screen, and the extras come from the share
					// request, not the callback.
					TwitterUtils.sendTweet(prefs, getIntent().getStringExtra("tweet_msg"), getIntent().getStringExtra("tweet_pic"));
					return true;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean tweeted) {
				finishWithResult(tweeted);
			}
		}.execute();
	}

	private void finishWithResult(boolean tweeted) {
		Toast.makeText(this, getString(tweeted ? R.string.shareOK : R.string.shareERORR), Toast.LENGTH_LONG).show();
		finish();
	}
}
