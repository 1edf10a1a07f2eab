/*
 * Follows the page login through its branches. These are the full path from page answer through
 * server list and open id to the game, a server notice before the JSON, and a later login by saved
 * token. They also include a one-server list chosen without the game, login data refused by
 * signature, and the Facebook login. Each test reads what reached the game from game.heard, in the
 * order the listeners were called.
 */
package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.facebook.AccessToken;
import com.google.android.gms.analytics.Tracker;
import com.milelix.activity.LoginActivity;
import com.milelix.tools.FParame;
import com.milelix.webview.MilelixWebView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestBase {

	@Test
	public void thePagesLoginGoesThroughTheServerListToTheGame() throws Exception {
		LoginActivity screen = login();
		// Sids 1 and 2 are offered, and onUserLogin then reports sid 2; exactly two calls reach
		// the game.
		assertTrue(game.heard.get(0).startsWith("SendServerList [1, 2]"));
		assertTrue(game.heard.get(1).matches("onUserLogin ga\\d+ 2"));
		assertEquals(2, game.heard.size());
		assertTrue(screen.isFinishing());
		assertTrue(FParame._FServerList.get(2).contains("Dusk"));
		// The open id step sends the LoginGame analytics event before it finishes the screen.
		assertTrue(Tracker.hits.stream().anyMatch(hit -> "LoginGame".equals(hit.get("&ec"))));
	}

	@Test
	public void answersAfterAServersNoticeStillLogIn() throws Exception {
		// The notice comes before the JSON; only the JSON is taken, so the login goes on.
		server.notice = "Notice: slow query\n";
		login();
		assertTrue(game.heard.get(0).startsWith("SendServerList [1, 2]"));
	}

	@Test
	public void aLaterLoginUsesTheSavedLoginToken() throws Exception {
		login();
		String token = FParame._LoginData.get("login_token");
		game.heard.clear();
		LoginActivity screen = loginScreen();
		String url = shadowOf(find(screen, MilelixWebView.class)).getLastLoadedUrl();
		// AutoLogin builds a tokenLogin URL that carries the token saved by the earlier login.
		assertTrue(url.contains("method=tokenLogin") && url.contains("login_token=" + token));
		submitLoginPage(screen);
		await(() -> game.heard.size() == 2);
		assertEquals(token, FParame._LoginData.get("login_token"));
	}

	@Test
	public void aServerListOfOneIsPickedWithoutTheGame() throws Exception {
		// With one server, the list handler sets sId and SetServerId is called directly.
		// SendServerList therefore never reaches the game, and only onUserLogin with sid 1 does.
		server.serverNames = List.of("Only");
		login();
		assertEquals(1, game.heard.size());
		assertTrue(game.heard.get(0).endsWith(" 1"));
	}

	@Test
	public void refusedLoginDataStaysOnTheLoginPage() throws Exception {
		LoginActivity screen = loginScreen();
		WebView view = find(screen, MilelixWebView.class);
		String answer = fetch(shadowOf(view).getLastLoadedUrl());
		// A changed uid breaks the answer's signature, so LoginDataHandleDo refuses it. Passport
		// then toasts the error and reloads the login URL, and the screen stays open.
		navigate(view, answer.replace("\"uid\":\"", "\"uid\":\"9"));
		assertEquals("App Key Error", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(FParame.loginUrlString));
		assertFalse(screen.isFinishing());
		assertTrue(game.heard.isEmpty());
	}

	@Test
	public void aFacebookLoginLoadsTheFacebookLoginUrlAndLogsIn() throws Exception {
		LoginActivity screen = loginScreen();
		WebView view = find(screen, MilelixWebView.class);
		// Without a current access token the first attempt loads nothing new. Once a token is set,
		// the same URL ends in a reload of the Facebook login URL carrying fb_uid.
		navigate(view, FParame.FacebookLoginURLCat);
		assertFalse(shadowOf(view).getLastLoadedUrl().startsWith(FParame.FacebookLoginURLCat));
		AccessToken.setCurrentAccessToken(new AccessToken("fbtoken123", "77001"));
		navigate(view, FParame.FacebookLoginURLCat);
		String url = shadowOf(view).getLastLoadedUrl();
		assertTrue(url.startsWith(FParame.FacebookLoginURLCat + "?"));
		assertTrue(url.contains("fb_uid=77001"));
		submitLoginPage(screen);
		await(() -> game.heard.size() == 2);
		// A Facebook login is saved with mode 1.
		assertEquals("1", FParame._LoginData.get("mode"));
	}
}
