/*
 * Makes calls fail by swapping the stored access token for "expired". A failed call leaves its
 * value in a preference keyed by the API and user id, and a success sets that key to the string
 * "null". Resends are timed by the main looper's clock, so nextResend moves it 20 s and checks
 * whether exactly one more call of that API reached the server. After ten resends no more are
 * sent.
 */
package com.milelix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milelix.SdkTestBase;
import com.milelix.activity.LoginActivity;
import com.milelix.main.Funmilyframework;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;

/** SetActionServerId and CreateCharacter, and the resends that follow a failure. */
public class ServerIdAndRoleTest extends SdkTestBase {

	private int sent(String api) {
		// Counts how many recorded server calls equal the API's path.
		return Collections.frequency(server.calls, api);
	}

	/** 20 s of the resend timer, what it sent if it is to send, and the answer. */
	private void nextResend(String api, boolean sends) throws Exception {
		int before = sent(api);
		// Advancing the clock 20 s fires the pending resend timer once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		if (sends) {
			await(() -> sent(api) == before + 1);
		}
		// Real time and one more looper pass give a late extra call the chance to arrive, so the
		// exact count below would catch it.
		Thread.sleep(300);
		await(() -> true);
		assertEquals(sends ? before + 1 : before, sent(api));
	}

	private String preference(String key) {
		return FParame.ReadPreferences(app, key);
	}

	private void singleServerLogin() throws Exception {
		LoginActivity screen = loginScreen();
		// Set after the login screen opens but before the page is submitted, so the login runs in
		// single-server mode and reports server id 0.
		FParame.SingleServerMode = true;
		submitLoginPage(screen);
		await(() -> !game.heard.isEmpty());
	}

	@Test
	public void singleServerModeSetsTheServerAndResendsAfterAFailure() throws Exception {
		singleServerLogin();
		assertTrue(game.heard.get(0).matches("onUserLogin ga\\d+ 0"));
		String key = "SetActionServerId_" + FParame._LoginData.get("user_id");
		Funmilyframework.SetActionServerId(gameActivity, "5");
		// A success sets the key to the string "null" rather than removing it.
		await(() -> "null".equals(preference(key)));
		assertEquals("5", FParame._LoginData.get("sid"));

		String token = FParame._LoginData.get("access_token");
		// The real token is kept so a later resend can succeed once it is put back.
		FParame._LoginData.put("access_token", "expired");
		Funmilyframework.SetActionServerId(gameActivity, "6");
		await(() -> sent("game/active") == 3);
		// The failed value "6" waits in the preference for the resend.
		assertEquals("6", preference(key));
		nextResend("game/active", true);
		// One resend with the token still expired fails again: 3 + 1 = 4 calls.
		assertEquals(4, sent("game/active"));
		FParame._LoginData.put("access_token", token);
		nextResend("game/active", true);
		// With the token back, the resend succeeds, the key returns to "null" and the login data
		// takes server id 6.
		assertEquals("null", preference(key));
		assertEquals("6", FParame._LoginData.get("sid"));

		FParame._LoginData.put("access_token", "expired");
		Funmilyframework.SetActionServerId(gameActivity, "7");
		await(() -> sent("game/active") == 6);
		nextResend("game/active", true);
		// This failure's resend sends as usual: 6 + 1 = 7.
		assertEquals(7, sent("game/active"));

		// A set that succeeds while the resend's timer is pending: that pass sends nothing, and a
		// later failure is resent again.
		FParame._LoginData.put("access_token", token);
		Funmilyframework.SetActionServerId(gameActivity, "8");
		await(() -> "null".equals(preference(key)));
		nextResend("game/active", false);
		FParame._LoginData.put("access_token", "expired");
		Funmilyframework.SetActionServerId(gameActivity, "9");
		await(() -> sent("game/active") == 9);
		nextResend("game/active", true);
	}

	@Test
	public void rolesAreCreatedAndResentAfterAFailure() throws Exception {
		singleServerLogin();
		// The set starts a role resend, whose pass finds nothing pending.
		Funmilyframework.SetActionServerId(gameActivity, "2");
		await(() -> "2".equals(FParame._LoginData.get("sid")));
		nextResend("game/role", false);
		// Role keys add the server id after the user id, so each server keeps its own pending
		// role.
		String key = "CreateCharacter_" + FParame._LoginData.get("user_id") + "serverId_2";
		Funmilyframework.CreateCharacter(gameActivity, "Brave Hero", 7);
		await(() -> "null".equals(preference(key)));
		// The call with no name or level sends a role with both null.
		Funmilyframework.CreateCharacter(gameActivity);
		await(() -> server.roles.size() == 2);
		String uid = FParame._LoginData.get("user_id");
		// The server records each role as user id, server id, level and name.
		assertEquals("[" + uid + " 2 7 Brave Hero, " + uid + " 2 null null]", server.roles.toString());

		String token = FParame._LoginData.get("access_token");
		FParame._LoginData.put("access_token", "expired");
		Funmilyframework.CreateCharacter(gameActivity, "Mage", 8);
		await(() -> sent("game/role") == 3);
		nextResend("game/role", true);
		assertEquals(4, sent("game/role"));
		FParame._LoginData.put("access_token", token);
		nextResend("game/role", true);
		assertEquals("null", preference(key));
		// The resent role reaches the server with level 8 and no name.
		assertTrue(server.roles.get(2).endsWith(" 2 8 null"));
	}

	@Test
	public void resendsStopAfterTenTries() throws Exception {
		login();
		FParame._LoginData.put("access_token", "expired");
		Funmilyframework.CreateCharacter(gameActivity, "Hero", 7);
		await(() -> sent("game/role") == 1);
		for (int i = 0; i < 12; i++) {
			// The first ten passes send and the last two do not, so 1 call plus 10 resends gives
			// 11.
			nextResend("game/role", i < 10);
		}
		assertEquals(11, sent("game/role"));

		FParame.SingleServerMode = true;
		Funmilyframework.SetActionServerId(gameActivity, "5");
		await(() -> sent("game/active") == 2);
		for (int i = 0; i < 12; i++) {
			// Again ten resends follow, so 2 + 10 gives 12.
			nextResend("game/active", i < 10);
		}
		assertEquals(12, sent("game/active"));
	}
}
