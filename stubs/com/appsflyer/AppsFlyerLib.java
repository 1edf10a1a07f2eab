/* Stand-in for AppsFlyer's SDK: events tracked after init are kept in trackedEvents as "name values". */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
	private static final AppsFlyerLib instance = new AppsFlyerLib();
	public final List<String> trackedEvents = new ArrayList<String>();
	private String devKey;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void init(Context context, String key) {
		devKey = key;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		if (devKey != null) {
			trackedEvents.add(eventName + " " + eventValues);
		}
	}
}
