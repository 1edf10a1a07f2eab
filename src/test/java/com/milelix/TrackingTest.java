/*
 * Checks which events a login and a role creation send, in order, to the Google Analytics,
 * Facebook and AdWords stubs, and that a repeated app-update report reaches AdWords once.
 */
package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.Tracker;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.ADTracker;
import com.milelix.tools.FParame;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class TrackingTest extends SdkTestBase {

	@Test
	public void startLoginRoleAndUpdateReachTheTrackers() throws Exception {
		login();
		Funmilyframework.CreateCharacter(gameActivity, "Hero", 7);
		List<String> categories = Tracker.hits.stream().map(hit -> hit.get("&ec")).collect(Collectors.toList());
		// A "UX" hit comes between login and role creation; it is index 2, the hit checked below
		// for the user id.
		assertEquals(List.of("StartGame", "LoginGame", "UX", "CreateRole"), categories);
		assertEquals(FParame._LoginData.get("user_id"), Tracker.hits.get(2).get("&uid"));
		// Facebook gets the activation first, then the same login and role names, with no "UX".
		assertEquals(List.of("activateApp", "LoginGame", "CreateRole"), AppEventsLogger.loggedEvents);

		ADTracker.GoogleAppUpdate(gameActivity, "AW-100", "update", "AW-100");
		ADTracker.GoogleAppUpdate(gameActivity, "AW-100", "update", "AW-100");
		// The second identical call adds no report, so the list has one entry.
		assertEquals(List.of("AW-100 update 0"), AdWordsConversionReporter.reports);
		assertTrue("AW-100".equals(AdWordsAutomatedUsageReporter.enabledFor));
	}
}
