/* Stand-in for Facebook's Android SDK (not served here): sdkInitialize only keeps the context. */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
	private static Context applicationContext;

	public static void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}
}
