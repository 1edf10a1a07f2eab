/*
 * Checks the SDK calls made outside the main login: the notes dialog, the game-facing getters and
 * listener relays, and product id mapping. It also covers the page data handlers with their
 * dialogs, and the first-login notice for mobile data. The tests share state through FParame's
 * static fields and the game's recorded callbacks, so each one sets or clears what it counts.
 */
package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.milelix.activity.LoginActivity;
import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.RequestHandle;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;
import com.milelix.tools.FirstLoginMessage;
import com.milelix.webview.MilelixWebView;

import jp.co.obranix.framework.ProductID;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class CallsTest extends SdkTestBase {

	@Test
	public void theNoteDialogShowsTheNotesPage() {
		Funmilyframework.ShowNoteDialog(gameActivity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		WebView page = (WebView) shadowOf(dialog).getView();
		assertEquals(FParame.NoteURL, shadowOf(page).getLastLoadedUrl());
		// A navigation inside the notes page stays in the same WebView.
		navigate(page, FParame.NoteURL + "/2");
		assertEquals(FParame.NoteURL + "/2", shadowOf(page).getLastLoadedUrl());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theGamesCallsAnswerAndReachItsListeners() throws Exception {
		// With no login data AppInfo returns null; after login() it reports the game account.
		FParame._LoginData = null;
		assertNull(Funmilyframework.AppInfo());
		login();
		assertTrue(Funmilyframework.AppInfo().contains("game account = " + FParame._LoginData.get("game_account")));
		// The member URL is BasicUrl with from_game=1 and this app's package name.
		assertEquals(FParame.BasicUrl + "?from_game=1&package=" + app.getPackageName(), Funmilyframework.GetMemberURL());
		CookieManager.getInstance().setCookie(FParame.CookIeDomain, "member=42");
		assertEquals("member=42", Funmilyframework.GetCoookie(gameActivity));
		// Cleared so that only the three relayed calls below are counted, in their order.
		game.heard.clear();
		Funmilyframework.onLogOut(gameActivity);
		Funmilyframework.OnLoginError("use close");
		Funmilyframework.onRecharge(1);
		assertEquals("[onLogOut, onError use close, onRecharge 1]", game.heard.toString());
	}

	@Test
	public void productIdsChangeToTheGamesIds() {
		// A known product id maps to the game's own id, and an unknown one maps to null.
		assertEquals("19102", new ProductID().ChangeID("360rz.tw.com.milelix.mf"));
		assertNull(new ProductID().ChangeID("360rz"));
	}

	@Test
	public void thePagesDataCallsKeepTheirData() throws Exception {
		LoginActivity screen = loginScreen();
		WebView view = find(screen, MilelixWebView.class);
		// The login URL answers with the login command followed by its JSON. Stripping that prefix
		// leaves the JSON that LoginDataHandleDo takes.
		String login = fetch(shadowOf(view).getLastLoadedUrl()).replace(FParame.sdkCall + "login", "");
		assertTrue(RequestHandle.LoginDataHandleDo(login, screen));
		assertTrue(RequestHandle.RequestRecoverCodeHandleDo(fetch(CreateURL.CreateRecoverCodeURL())));
		// Seven characters, the length RulesTest also requires of a recovery code.
		assertEquals(7, FParame._LoginData.get("recover_code").length());

		String bind = fetch(CreateURL.CreateMilelixLoginURL(FParame.getLoginURL())).replace(FParame.sdkCall + "login", "");
		assertTrue(RequestHandle.BindDataHandleDo(bind, screen));
		// BindDataHandleDo saves the access token to preferences, matching the value held in
		// _LoginData.
		assertEquals(FParame._LoginData.get("access_token"), FParame.ReadPreferences(app, "access_token"));

		// The positive button of MessageDialog loads the given URL in the login screen's page.
		LoginActivity.MessageDialog("Bound", FParame.BasicUrl);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(FParame.BasicUrl, shadowOf(view).getLastLoadedUrl());
		// The positive button of UpdateVersion opens update_url in a new activity and finishes the
		// login screen.
		LoginActivity.UpdateVersion("{\"update_url\":\"market://details?id=game\"}");
		assertEquals("Please update application", dialogMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=game", store.getDataString());
		assertTrue(screen.isFinishing());

		// A connected mobile network makes FirstLoginMessage show the data-plan notice.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED);
		// Set by reflection, since newInstance takes no type name argument.
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(mobile);
		FirstLoginMessage.Start(screen);
		await(() -> ("Game " + FParame._appData.get("app_id") + " on mobile data: updates may use your data plan.").equals(dialogMessage()));
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		click(AlertDialog.BUTTON_POSITIVE);
		// A second Start for the same user shows no new dialog, so the latest dialog is still the
		// first one.
		FirstLoginMessage.Start(screen);
		assertSame(message, ShadowAlertDialog.getLatestAlertDialog());
		// For a user the notice has not seen and another config URL, Start shows the progress
		// dialog while it asks, and the test waits for it to be dismissed.
		FParame._LoginData.put("user_id", "another");
		FParame.MobileConfigURL = "http://127.0.0.1:1/";
		FirstLoginMessage.Start(screen);
		assertTrue(FParame.pDialog.isShowing());
		await(() -> !FParame.pDialog.isShowing());
	}
}
