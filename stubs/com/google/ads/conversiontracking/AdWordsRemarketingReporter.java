/* Stand-in for Google's AdWords remarketing: reports go to AdWordsConversionReporter.reports. */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.Map;

public class AdWordsRemarketingReporter {
	public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> customParameters) {
		// Nothing is sent, unlike the real remarketing reporter.
		AdWordsConversionReporter.reports.add(conversionId + " " + customParameters);
	}
}
