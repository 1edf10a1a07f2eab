/* Stand-in for Facebook's AppEventsLogger: logged events are kept in order in loggedEvents, "activateApp" first. */
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
	public static final List<String> loggedEvents = new ArrayList<String>();

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public static void activateApp(Context context) {
		loggedEvents.add("activateApp");
	}

	public void logEvent(String eventName) {
		loggedEvents.add(eventName);
	}

	/**
	 * Does nothing; Facebook's sends queued events.
	 */
	public void flush() {
	}
}
