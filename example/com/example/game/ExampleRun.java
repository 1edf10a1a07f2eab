/*
 * Drives the example game end to end under Robolectric. It starts the local SdkServer, points the
 * SDK at it and sets a device id, then creates GameActivity. After that it launches by hand each
 * activity the previous one started, because Robolectric records started intents instead of
 * running them. The login page's answer is handed back to the page's WebViewClient as a
 * navigation, and the run waits for the login screen to finish before stopping the server.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.milelix.tools.FParame;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

/**
 * Runs the example game under Robolectric: Android's part (the device id, launching each activity
 * that an intent names) and the login page's part (the page's own navigation), against the server
 * stand-in. `mvn -q -Pexample test`
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Polls up to 500 rounds. Each round advances the main looper's clock by 100 ms and sleeps 20
	 * ms of real time so background threads can answer. It returns silently when the condition is
	 * still false after about 50 s of looper time, so callers check their own result.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/**
	 * Waits for an intent, then builds and sets up the activity its component names, passing the
	 * intent so getIntent() sees its extras. getNextStartedActivity removes that intent, so
	 * successive calls launch the started activities in order.
	 */
	private Activity launchNext() throws Exception {
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Depth-first search of the view tree for the first WebView, returning null when there is
	 * none.
	 */
	private static WebView page(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = page(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void run() throws Exception {
		SdkServer server = new SdkServer("example-cooper-key", FParame.sdkCall);
		System.out.println("server stand-in at " + server.start());
		server.pointSdkHere();
		// Set before the first activity is created, so every screen after it sees the same device
		// id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");

		Robolectric.buildActivity(GameActivity.class).setup();
		// The first activity started after GameActivity is taken as the splash, and the one
		// started next as the login screen.
		Activity splash = launchNext();
		Activity login = launchNext();
		System.out.println("splash " + splash.getClass().getSimpleName() + " finished: " + splash.isFinishing());
		WebView view = page(login.getWindow().getDecorView());
		String url = shadowOf(view).getLastLoadedUrl();
		System.out.println("login screen loads " + url);
		// Fetching the loaded URL yields the page's command URL. Passing that text to
		// shouldOverrideUrlLoading does what the page's own navigation would, so the command
		// reaches the login flow.
		try (InputStream answer = new URL(url).openStream()) {
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new String(answer.readAllBytes(), "UTF-8"));
		}
		// The login ends through asynchronous HTTP answers, so the run polls until the screen is
		// finishing.
		waitFor(login::isFinishing);
		System.out.println("login screen closed: " + login.isFinishing());
		server.stop();
	}
}
