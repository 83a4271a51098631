/*
 * Posts to the user's Facebook feed or photos on a caller's behalf, then finishes with a result
 * code. onCreate takes the active session or builds one, and on a fresh launch startRequest either
 * posts at once or opens the session for publishing, and its callback posts once the state is
 * opened. Posting runs on a background thread: publishToWall reads the PUBLISH_TYPE, TEXT,
 * SHARING_URL and IMAGE_PATH extras, builds a Graph POST and blocks on it. The request callback
 * sets RESULT_SHARING_SUCCESFULL (0) when the response carries an id, or 1 on an error, and then
 * finishes.
 */
package com.talneren.sochi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookActivity extends FragmentActivity
{
	static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Key under which pendingRequest is kept across recreation by onSaveInstanceState and
	 * onRestoreInstanceState.
	 */
	static final String PENDING_REQUEST_BUNDLE_KEY = "com.talneren.sochi";
	public static final String REGISTRATION_PURPOSE = "registration";
	public static final String PUBLISH_PURPOSE = "publish";

	public static final String ITEM_SHARING = "item_sharing";
	public static final String LINK_SHARING = "link_sharing";
	public static final String PHOTO_POST_SHARING = "photo_post_sharing";

	public static final int REQUEST_SHARING = 2124;
	public static final int REQUEST_REGISRATION = 1902;
	public static final int RESULT_REGISTER_SUCCESFULL = 1888;

	public static final int RESULT_SHARING_SUCCESFULL = 0;

	public static final String SHARING = "sharing";
	Session session;
	boolean pendingRequest;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posting_to_social_activity);
		// The request is started only on a fresh launch. On recreation the session in progress is
		// taken up again, for the sign-in result, and pendingRequest is restored.
		session = createSession();
		if (savedInstanceState == null)
		{
			startRequest();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result is passed to the session so that a sign-in started by openForPublish can
		// complete and fire the status callback.
		session.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// If the key is absent the current value is kept.
		pendingRequest = savedInstanceState.getBoolean(PENDING_REQUEST_BUNDLE_KEY, pendingRequest);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(PENDING_REQUEST_BUNDLE_KEY, pendingRequest);
	}

	private void startRequest()
	{
		if (session != null && session.isOpened())
		{
			postToWallAsync();
		}
		else
		{
			Session.StatusCallback statusCallback = new Session.StatusCallback()
			{
				@Override
				public void call(Session session, SessionState state, Exception exception)
				{
					// On a failed open, createSession builds a new active session if the old one
					// has closed, and the activity ends with result 1.
					if (exception != null)
					{
						createSession();
						setResult(1);
						finish();
					}
					else if (state.isOpened())
					{
						postToWallAsync();
					}
				}
			};

			// Set before opening so that a recreation during sign-in saves and restores it.
			pendingRequest = true;
			Session.OpenRequest openRequest = new Session.OpenRequest(this).setCallback(statusCallback);

			List<String> permissions = new ArrayList<String>();
			// The publish_stream permission is requested so the session may post.
			permissions.add("publish_stream");
			openRequest.setPermissions(permissions);

			session.openForPublish(openRequest);

		}
	}

	private Session createSession()
	{
		Session newSession = Session.getActiveSession();
		if (newSession == null || newSession.getState().isClosed())
		{
			newSession = new Session.Builder(this).setApplicationId(APP_ID).build();
			Session.setActiveSession(newSession);
		}

		return newSession;
	}

	/**
	 * executeAndWait blocks until the server answers, so publishing is moved off the calling
	 * thread; an exception is only printed, and then neither setResult nor finish is called.
	 */
	public void postToWallAsync()
	{
		( new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					publishToWall();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} ).start();
	}

	public void publishToWall()
	{
		Bundle postParams = new Bundle();

		// Get items from intent
		String link = "";
		String type = getIntent().getStringExtra("PUBLISH_TYPE");
		if (type.contentEquals(LINK_SHARING))
		{
			link = "me/feed";
			String text = getIntent().getStringExtra("TEXT");
			String url = getIntent().getStringExtra("SHARING_URL");

			postParams.putString("message", text);
			postParams.putString("link", url);
		}
		else if (type.contentEquals(PHOTO_POST_SHARING))
		{
			link = "me/photos";
			String text = getIntent().getStringExtra("TEXT");
			String url = getIntent().getStringExtra("SHARING_URL");
			url = url == null ? "" : " " + url;
			String imagePath = getIntent().getStringExtra("IMAGE_PATH");

			postParams.putString("message", text + url);
			// Decoding file to bitmap

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// A failed decode is only logged, and the null bitmap is still put under source.
			Bitmap image = BitmapFactory.decodeFile(imagePath, options);
			if (image == null)
				Log.e("FacebookException", "Bitmap is null");
			postParams.putParcelable("source", image);

		}

		Request.Callback callback = new Request.Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				FacebookRequestError error = response.getError();
				if (error != null)
				{
					Log.e("error", error.getErrorMessage());
					setResult(1);
					finish();
				}
				else
				{
					// Success hinges on an id field in the reply: getString throws JSONException
					// when it is missing, and that path ends with result 1.
					JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
					try
					{
						graphResponse.getString("id");
						setResult(RESULT_SHARING_SUCCESFULL);
						finish();
					}
					catch (JSONException e)
					{
						Log.e("Facebook error", "JSON error " + e.getMessage());
						setResult(1);
						finish();
					}
				}
			}
		};
		// The active session is used here rather than the field; createSession may have replaced
		// it after a failed open.
		Request request = new Request(Session.getActiveSession(), link, postParams, HttpMethod.POST, callback);

		request.executeAndWait();
	}
}
