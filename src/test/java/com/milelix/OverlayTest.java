/*
 * Runs the login as an overlay that Login adds over the game activity. The overlay's page loads
 * the start URL, its title bar shows the page title, and its message dialog loads a URL. Feeding
 * the login answer back as a navigation logs in and removes the overlay.
 */
package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.RelativeLayout;

import com.milelix.activity.Login;
import com.milelix.httpconn.CreateURL;
import com.milelix.tools.FParame;

import org.junit.Test;

public class OverlayTest extends SdkTestBase {

	@Test
	public void theOverlayLogsInOverTheGameAndGoes() throws Exception {
		loginScreen();
		Login.StartUrl = CreateURL.CreateMilelixLoginURL(FParame.getLoginURL());
		Login.start(gameActivity);
		assertEquals(Login.StartUrl, shadowOf(Login.ThisBrowser).getLastLoadedUrl());
		shadowOf(Login.ThisBrowser).getWebChromeClient().onReceivedTitle(Login.ThisBrowser, "Member login");
		// The title is shown after a leading space.
		assertEquals(" Member login", Login.txv.getText().toString());
		RelativeLayout.LayoutParams browser = (RelativeLayout.LayoutParams) Login.ThisBrowser.getLayoutParams();
		// The page is laid out below the title bar.
		assertEquals(Login.txv.getId(), browser.getRules()[RelativeLayout.BELOW]);

		Login.MessageDialog("Welcome back", FParame.BasicUrl);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(FParame.BasicUrl, shadowOf(Login.ThisBrowser).getLastLoadedUrl());

		navigate(Login.ThisBrowser, fetch(Login.StartUrl));
		await(() -> game.heard.size() == 2);
		assertTrue(game.heard.get(1).startsWith("onUserLogin"));
		// After onUserLogin the overlay's root layout is removed from the game's view tree.
		assertNull(Login.rootlayout.getParent());
	}
}
