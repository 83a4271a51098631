/*
 * Static helpers that start the sharing flow for VK, Facebook or Twitter from a given activity. VK
 * and Facebook are handed to their own activities with the image path, text and URL as extras and
 * are started for a result. Twitter first checks stored authorization in a background task, then
 * either posts the tweet on a worker thread or starts the token request activity. The last
 * activity passed in is kept in activityCached so the tweet result can be shown as a toast on it.
 */
package com.talneren.sochi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class Sharing {

	public static void shareVk(Activity activity, String imagePath, String text, String url) {
		activityCached  = activity;
		Intent vkintent = new Intent(activity, VkActivity.class);
		vkintent.putExtra ("PURPOSE", "publish" ); 
		vkintent.putExtra ("IMAGE_PATH", imagePath);
		vkintent.putExtra ("SHARING_URL", url);
		vkintent.putExtra ("TEXT", text);
		activity.startActivityForResult(vkintent , BaseFragmentActivity.REQUEST_VK_SHARING);     
	}


	public static void shareFacebook(Activity activity, String imagePath, String text, String url, boolean toPhotos) {
		activityCached = activity;
		Intent fbintent = new Intent(activity, FacebookActivity.class);
		fbintent.putExtra ("PURPOSE", FacebookActivity.PUBLISH_PURPOSE ); 
	    // toPhotos picks a photo post over a link post.
	    if (!toPhotos)
			fbintent.putExtra ("PUBLISH_TYPE", FacebookActivity.LINK_SHARING ); 
	    else 
	    	fbintent.putExtra ("PUBLISH_TYPE", FacebookActivity.PHOTO_POST_SHARING );
		fbintent.putExtra("SHARING_URL", url);
		fbintent.putExtra("IMAGE_PATH", imagePath);
		fbintent.putExtra ("TEXT", text );

		activity.startActivityForResult(fbintent, FacebookActivity.REQUEST_SHARING); 
	}


	public static void shareTwitter(Activity activity, String imagePath, String text) {
		activityCached = activity;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		final Activity mActivity = activity;
		final String mImagePath = imagePath, mText = text;


		// The authorization check runs off the main thread; onPostExecute then continues on the
		// main thread.
		new AsyncTask<SharedPreferences, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(SharedPreferences... prefs) {
				return TwitterUtils.isAuthenticated(prefs[0]);
			}

			protected void onPostExecute(Boolean isAuthenticated) {
				if (isAuthenticated) {
					Sharing.sendTweet(mActivity, mImagePath, mText);
				} else {
					Intent i = new Intent(mActivity, PrepareRequestTokenActivity.class);
					i.putExtra("tweet_msg", mText);
					i.putExtra("tweet_pic", mImagePath);
					mActivity.startActivity(i);		        	
				}
			}
		}.execute(prefs);       
	}


	/**
	 * Holds the most recent activity passed to any share method; each Twitter result runnable
	 * toasts on it once and clears it, so a later share replaces the target and a result that
	 * finds null shows nothing.
	 */
	private static Activity activityCached;

	private static void sendTweet(Activity activity, final String imagePath, final String text) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Created on the calling thread, which is the main thread when reached from onPostExecute,
		// so the result runnables run there and can show toasts.
		final Handler mTwitterHandler = new Handler();


		Thread t = new Thread() {
			public void run() {
				try {
					TwitterUtils.sendTweet(prefs, text, imagePath);
					mTwitterHandler.post(mUpdateTwitterNotificationGood);
				} catch (Exception ex) {
					mTwitterHandler.post(mUpdateTwitterNotificationBad);
				}
			}
		};
		t.start();
	}

	static final Runnable mUpdateTwitterNotificationGood = new Runnable() {
		public void run() {
			if (activityCached != null)
			{
				Toast.makeText(activityCached, activityCached.getString(R.string.shareOK), Toast.LENGTH_LONG).show();
				activityCached = null;
			}
		}		
	};
	static final Runnable mUpdateTwitterNotificationBad = new Runnable() {
		public void run() {
			if (activityCached != null)
			{
				Toast.makeText(activityCached, activityCached.getString(R.string.shareERORR), Toast.LENGTH_LONG).show();
				activityCached = null;
			}
		}		
	};

}
