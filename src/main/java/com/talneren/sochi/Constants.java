/*
 * Holds the shared settings for the Twitter OAuth sign-in: the request, access and authorize
 * endpoints, the consumer key pair, and the callback address the sign-in returns to.
 */
package com.talneren.sochi;

public class Constants
{
	// Twitter authorization params
	public static final String REQUEST_URL = "https://api.twitter.com/oauth/request_token";
	public static final String ACCESS_URL = "https://api.twitter.com/oauth/access_token";
	public static final String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";

	public static final String OAUTH_CALLBACK_SCHEME = "x-oauthflow-twitter";
	public static final String OAUTH_CALLBACK_HOST = "olymp";
	/**
	 * Built from the scheme and host above, so changing either one changes this address too.
	 */
	public static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;


	// Twitter Consumer public and private keys for com.talneren.sochi App
	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";



	public static final String API_ID = "YOUR_API_ID";
}
