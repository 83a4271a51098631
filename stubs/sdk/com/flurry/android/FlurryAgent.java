package com.flurry.android;

import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK, which can't be had here: an event is only written to the
 * log.
 */
public final class FlurryAgent {

	public static void logEvent(String eventId) {
		Log.i("FlurryAgent", "event " + eventId);
	}
}
