/* Stand-in for Google's AdWords automated usage reporting: keeps the account it was enabled for. */
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsAutomatedUsageReporter {
	public static String enabledFor;

	public static void enableAutomatedUsageReporting(Context context, String conversionId) {
		// Only the id is kept and nothing is sent, unlike the real library, which starts reporting
		// usage.
		enabledFor = conversionId;
	}
}
