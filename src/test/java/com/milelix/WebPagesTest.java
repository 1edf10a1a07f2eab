/*
 * Opens the SDK's web pages, namely recharge, customer service and member center, each in a
 * WebActivity, and checks what page commands do. Back asks before leaving, a login URL in the
 * member page logs the game in again and closes the page, and comeback_game closes it after
 * confirmation. Calls that cannot serve a page show a toast and start nothing.
 */
package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.milelix.activity.WebActivity;
import com.milelix.httpconn.CreateURL;
import com.milelix.login.Passport;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;
import com.milelix.webview.MilelixWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WebPagesTest extends SdkTestBase {

	/**
	 * Launches the WebActivity the SDK started last and checks the first URL its web view loaded.
	 */
	private WebView open(String url) {
		WebActivity page = launch(WebActivity.class);
		WebView view = find(page, MilelixWebView.class);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		return view;
	}

	@Test
	public void pagesOpenAndTheirCommandsReturnToTheGame() throws Exception {
		login();
		Funmilyframework.RunspayRecharge("120rz.tw.com.milelix.mf", gameActivity);
		open(FParame.RunsPayURL);
		Funmilyframework.OpenCSActivity(gameActivity);
		open(FParame.serviecURL);
		Funmilyframework.OpenMemberWeb(gameActivity);
		WebView member = open(Funmilyframework.GetMemberURL());
		// WebActivity keeps its current screen in the static _activity.
		WebActivity page = (WebActivity) WebActivity._activity;

		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Confirm Exit?", dialogMessage());
		// The negative button dismisses the exit question and leaves the page open.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(page.isFinishing());

		// Cleared so heard holds only what the second login sends: two callbacks, the second being
		// onUserLogin.
		game.heard.clear();
		// The server's answer to the login URL is navigated inside the member page, which sets
		// Passport._Forward to 50 and logs in again.
		navigate(member, fetch(CreateURL.CreateMilelixLoginURL(FParame.getLoginURL())));
		assertEquals(50, Passport._Forward);
		await(() -> game.heard.size() == 2);
		assertTrue(game.heard.get(1).startsWith("onUserLogin"));
		assertTrue(page.isFinishing());

		Funmilyframework.OpenCSActivity(gameActivity);
		WebView service = open(FParame.serviecURL);
		// A page command is the sdkCall prefix followed by its name, and comeback_game asks before
		// closing.
		navigate(service, FParame.sdkCall + "comeback_game");
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(WebActivity._activity.isFinishing());
	}

	@Test
	public void pagesThatCantServeAreRefused() throws Exception {
		login();
		Funmilyframework.RunspayRecharge("", gameActivity);
		assertEquals("PurchaseID Error .", ShadowToast.getTextOfLatestToast());
		// A server id of "0" in the login data makes OpenMemberWeb refuse with a toast.
		FParame._LoginData.put("sid", "0");
		Funmilyframework.OpenMemberWeb(gameActivity);
		assertEquals("server id is 0 , Forget to run SetActionServerId?", ShadowToast.getTextOfLatestToast());
		assertFalse(started());
	}
}
