/*
 * Reads the access token and secret under the OAuth.OAUTH_TOKEN and OAUTH_TOKEN_SECRET keys that
 * PrepareRequestTokenActivity writes, both for the check and for the tweet.
 */
package com.talneren.sochi;

import android.content.SharedPreferences;

import java.io.File;

import oauth.signpost.OAuth;
import twitter4j.StatusUpdate;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The Twitter access token that PrepareRequestTokenActivity keeps, and tweeting with it.
 */
public class TwitterUtils {

	public static boolean isAuthenticated(SharedPreferences prefs) {
		// True only when both keys hold a value.
		return prefs.getString(OAuth.OAUTH_TOKEN, null) != null && prefs.getString(OAuth.OAUTH_TOKEN_SECRET, null) != null;
	}

	/**
	 * A null imagePath tweets the text alone.
	 */
	public static void sendTweet(SharedPreferences prefs, String text, String imagePath) throws Exception {
		ConfigurationBuilder configuration = new ConfigurationBuilder()
				.setOAuthConsumerKey(Constants.CONSUMER_KEY)
				.setOAuthConsumerSecret(Constants.CONSUMER_SECRET)
				.setOAuthAccessToken(prefs.getString(OAuth.OAUTH_TOKEN, ""))
				.setOAuthAccessTokenSecret(prefs.getString(OAuth.OAUTH_TOKEN_SECRET, ""));
		StatusUpdate status = new StatusUpdate(text);
		if (imagePath != null) {
			status.setMedia(new File(imagePath));
		}
		// updateStatus blocks on the network, so callers run this off the main thread, as
		// PrepareRequestTokenActivity does.
		new TwitterFactory(configuration.build()).getInstance().updateStatus(status);
	}
}
