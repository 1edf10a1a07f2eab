/* Stand-in for Google's AdWords conversion tracking: each report is kept in reports as "id label value". */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdWordsConversionReporter {
	public static final List<String> reports = new ArrayList<String>();

	public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
		// isRepeatable is ignored and no ping is sent, unlike the real reporter.
		reports.add(conversionId + " " + label + " " + value);
	}
}
