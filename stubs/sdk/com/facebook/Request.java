/*
 * Each accepted post takes the next number from one counter shared by all requests, so ids run 1,
 * 2, 3 and so on.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API request. Facebook can't be reached here, so the post is
 * checked as the Graph API would check it and answered with a new id, without leaving the device.
 */
public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private static long lastPostId = 0;

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public Response executeAndWait() {
		Response response;
		if (session == null || !session.isOpened()) {
			response = new Response(null, new FacebookRequestError("Session is not open"));
		} else if (httpMethod != HttpMethod.POST || !session.permissions.contains("publish_stream")) {
			response = new Response(null, new FacebookRequestError("(#200) The user hasn't authorized the application to perform this action"));
		} else if ("me/feed".equals(graphPath) && (parameters.getString("message") != null || parameters.getString("link") != null)) {
			response = newPost();
		} else if ("me/photos".equals(graphPath) && parameters.getParcelable("source") instanceof Bitmap) {
			response = newPost();
		} else {
			response = new Response(null, new FacebookRequestError("(#100) Invalid post to '" + graphPath + "'"));
		}
		if (callback != null) {
			callback.onCompleted(response);
		}
		return response;
	}

	private static synchronized Response newPost() {
		try {
			return new Response(new GraphObject(new JSONObject().put("id", String.valueOf(++lastPostId))), null);
		} catch (Exception e) {
			return new Response(null, new FacebookRequestError(e.getMessage()));
		}
	}
}
