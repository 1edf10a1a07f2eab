/* Stand-in for Facebook's AppLinkData: no ad ever brought the player here, so the deferred link is null. */
package com.facebook.applinks;

import android.content.Context;

public class AppLinkData {

	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
		completionHandler.onDeferredAppLinkDataFetched(null);
	}
}
