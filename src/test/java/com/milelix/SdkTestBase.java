/*
 * Shared setup for Robolectric tests of the SDK. A local SdkServer is started once and reset
 * before every test. A Game listener records each callback as a string in heard, and helpers
 * launch the activities the SDK starts and drive their web views. setUpSdk clears the SDK's static
 * state and what the tracker stubs recorded, so one test's traffic never shows in the next. Tests
 * then reach the login screen through loginScreen or login, and await runs the main looper until a
 * condition holds.
 */
package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.Tracker;
import com.milelix.activity.LoginActivity;
import com.milelix.activity.StartActivity;
import com.milelix.listener.MilelixLoginListener;
import com.milelix.listener.MilelixRechargeListener;
import com.milelix.listener.MilelixSystemListener;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;
import com.milelix.util.IabHelper;
import com.milelix.webview.MilelixWebView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import sdkserver.SdkServer;

/**
 * The game's part and Android's part for the tests: the server stand-in, a game that records what
 * it hears, launching the activities that the SDK starts, and the login page's navigation.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	/**
	 * Static, so it is started only once; setUpSdk points the SDK at it and clears its recorded
	 * state before every test.
	 */
	protected static SdkServer server;
	protected Game game;
	protected Activity gameActivity;
	protected Application app;
	/**
	 * Controllers of the activities opened through launch; await destroys and drops each one whose
	 * activity is finishing.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/**
	 * Each callback becomes one string, its name followed by its main arguments, and tests match
	 * on prefixes such as "onUserLogin".
	 */
	public static class Game implements MilelixLoginListener, MilelixRechargeListener, MilelixSystemListener {
		public final List<String> heard = new ArrayList<String>();
		/**
		 * The server id this game chooses when the list arrives; tests may change it before
		 * logging in.
		 */
		public int pickSid = 2;

		public void onUserLogin(String game_account, int sid, String time, String game_check_key, String app_id) {
			heard.add("onUserLogin " + game_account + " " + sid);
		}

		public void SendServerList(TreeMap<Integer, String> ServerList, boolean FirstLogin, int FirstLoginServerId) {
			// The keys of a TreeMap print in ascending order, so the recorded list is stable.
			heard.add("SendServerList " + ServerList.keySet());
			// The choice is made inside the callback itself, as a game would answer the list.
			Funmilyframework.SetServerId(pickSid);
		}

		public void onError(String message) {
			heard.add("onError " + message);
		}

		public void onRecharge(int action) {
			heard.add("onRecharge " + action);
		}

		public void onLogOut() {
			heard.add("onLogOut");
		}
	}

	@Before
	public void setUpSdk() throws Exception {
		if (server == null) {
			server = new SdkServer("example-cooper-key", FParame.sdkCall);
			server.start();
		}
		server.pointSdkHere();
		// Restore the server's defaults of two named servers, no clock offset and no notice, and
		// forget the calls and roles of the previous test.
		server.serverNames = new ArrayList<String>(List.of("Dawn", "Dusk"));
		server.clockOffset = 0;
		server.notice = "";
		server.calls.clear();
		server.roles.clear();
		app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID, so any device id read from it is the same in every run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
		// These static flags and login data outlive a test in the same JVM, so each must be reset
		// here.
		Funmilyframework.isError = false;
		Funmilyframework.isFinish = false;
		MilelixWebView.isFinish = false;
		FParame._LoginData = null;
		FParame._appData = null;
		FParame.SingleServerMode = false;
		FParame.pdcount = 0;
		IabHelper.reset();
		// With no current token, the LoginManager stub cancels any Facebook login unless a test
		// sets one.
		AccessToken.setCurrentAccessToken(null);
		// The stubs' recorders are cleared so that index-based checks such as the first tracker
		// hit see only this test's events.
		Tracker.hits.clear();
		AppEventsLogger.loggedEvents.clear();
		AppsFlyerLib.getInstance().trackedEvents.clear();
		AdWordsConversionReporter.reports.clear();
		game = new Game();
		// A bare activity plays the game's own screen and is handed to Init and the other SDK
		// calls.
		gameActivity = Robolectric.buildActivity(Activity.class).setup().get();
		Funmilyframework.register_recharge_listener(game);
		Funmilyframework.register_system_Listener(game);
	}

	/**
	 * Lets the main looper and the clock run until the condition holds, for up to 10 s; screens
	 * that finish are destroyed, as Android does.
	 */
	protected void await(BooleanSupplier condition) throws InterruptedException {
		// Each pass moves the paused main looper's clock by 100 ms and then sleeps 20 ms of real
		// time so threads talking to the server can progress; 500 passes bound the sleeping at
		// about 10 s.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Iterates over a copy, because removing from screens while iterating it would throw
			// ConcurrentModificationException.
			for (ActivityController<?> screen : new ArrayList<ActivityController<?>>(screens)) {
				if (screen.get().isFinishing()) {
					screens.remove(screen);
					screen.pause().stop().destroy();
				}
			}
			// The condition is checked only after a pass has run, so await(() -> true) runs
			// exactly one pass; tests use that to flush pending work.
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected boolean started() {
		// Only peeks, so the intent stays queued for launch to take.
		return shadowOf(app).peekNextStartedActivity() != null;
	}

	/** Launches the activity that the SDK started last, which must be of this class. */
	protected <T extends Activity> T launch(Class<T> activityClass) {
		// Takes the intent off the queue, so a second launch gets the next started activity; with
		// none queued the intent is null and the next line throws.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		// setup carries the activity through create, start and resume until it is visible, built
		// from the SDK's own intent so its extras arrive.
		ActivityController<T> screen = Robolectric.buildActivity(activityClass, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** The first view of this type in the screen's view tree. */
	protected static <T extends View> T find(Activity screen, Class<T> type) {
		return find(screen.getWindow().getDecorView(), type);
	}

	/**
	 * Depth-first, parent before children, in child order; gives null when no view matches.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The page's part: it navigates to a URL, which the screen's client sees first. */
	protected static void navigate(WebView view, String url) {
		// Only the client's decision runs; its boolean answer is ignored and nothing is loaded
		// unless the client loads it.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	protected static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// A real HTTP request; the whole body is read and decoded as UTF-8.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Init and splash, up to the login screen. */
	protected LoginActivity loginScreen() throws Exception {
		Funmilyframework.Init(gameActivity, game);
		// Init starts the splash, and the splash in turn starts the login screen, so each step
		// waits for a start intent before launching it.
		await(this::started);
		launch(StartActivity.class);
		await(this::started);
		return launch(LoginActivity.class);
	}

	/** The login page's own answer for the URL the screen loaded, handed to the screen. */
	protected void submitLoginPage(Activity screen) throws Exception {
		WebView view = find(screen, MilelixWebView.class);
		// The server's body for the URL the screen loaded is itself the URL the page goes to next,
		// passed to the screen's client.
		navigate(view, fetch(shadowOf(view).getLastLoadedUrl()));
	}

	/** A whole login, with the game picking its pickSid. */
	protected LoginActivity login() throws Exception {
		LoginActivity screen = loginScreen();
		submitLoginPage(screen);
		// Waits for onUserLogin only; a server list callback may already be in heard ahead of it.
		await(() -> game.heard.stream().anyMatch(h -> h.startsWith("onUserLogin")));
		return screen;
	}

	protected static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs what the click posted to the main looper before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so a showing spinner would otherwise be read as the
		// latest message; it gives null instead.
		return dialog == null || dialog instanceof ProgressDialog ? null : String.valueOf(shadowOf(dialog).getMessage());
	}
}
