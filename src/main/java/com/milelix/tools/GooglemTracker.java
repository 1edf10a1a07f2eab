package com.milelix.tools;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application of the manifest; it holds the analytics tracker of the manifest's
 * milelix_tracker id.
 */
public class GooglemTracker extends Application {

	private Tracker mTracker;

	/**
	 * Synchronized so that concurrent first calls create only one tracker. The id comes from
	 * FParame._appData, which must be loaded before the first call.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(FParame._appData.get("tracker"));
		}
		return mTracker;
	}
}
