/*
 * Covers Init's splash step: the plain StartActivity path to the login screen, the opening video
 * that app id 10010223 plays first, and the retry button shown after a config failure or with no
 * network. openingAppId writes that id into the package's meta-data before Init, and tap presses a
 * view with a single down touch.
 */
package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.Tracker;
import com.milelix.activity.LoginActivity;
import com.milelix.activity.StartActivity;
import com.milelix.activity.mafiaStartActivity;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends SdkTestBase {

	@Test
	public void initFetchesTheConfigAndOpensTheLoginScreen() throws Exception {
		loginScreen();
		// The login screen starts at BasicUrl, and the login address comes from the fetched config
		// in _appData.
		assertEquals(FParame.BasicUrl, LoginActivity.StartUrl);
		assertTrue(FParame._appData.get("login").endsWith("/login/index.php"));
		// The first analytics hit is the start event; the AppsFlyer stub records the name and its
		// value map, here empty as "{}".
		assertEquals("StartGame", Tracker.hits.get(0).get("&ec"));
		assertTrue(AppsFlyerLib.getInstance().trackedEvents.contains("af_login {}"));
	}

	private void openingAppId() {
		// Robolectric's mutable package info is what the package manager returns, so the SDK reads
		// this id from the application's meta-data.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putInt("milelix_app_id", 10010223);
	}

	@Test
	public void appId10010223PlaysTheOpeningBeforeTheLoginScreen() throws Exception {
		openingAppId();
		Funmilyframework.Init(gameActivity, game);
		await(this::started);
		mafiaStartActivity splash = launch(mafiaStartActivity.class);
		VideoView video = find(splash, VideoView.class);
		// The URI ends with the raw resource id of the opening video.
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + tw.com.milelix.mafia.thirdparty.R.raw.opening));
		// Even after isFinish turns true and one more looper pass, no login screen has been
		// started while the video plays; only its completion listener starts one.
		await(() -> Funmilyframework.isFinish);
		await(() -> true);
		assertFalse(started());
		// A null MediaPlayer is passed, so the test relies on the listener not using its argument.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		await(this::started);
		launch(LoginActivity.class);
	}

	private static void tap(View view) {
		// Only ACTION_DOWN at (1, 1) is sent, with no ACTION_UP, so the retry must react to the
		// down touch alone.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void aRetryAfterAServerErrorFetchesTheConfigAgain() throws Exception {
		String config = FParame.AppinfoURL;
		// Points the config at a path the server does not serve, so the fetch fails with "Data
		// Error"; the real URL is restored before the tap so the retry succeeds.
		FParame.AppinfoURL = config.replace("app_info", "app_info_moved");
		Funmilyframework.Init(gameActivity, game);
		await(this::started);
		StartActivity splash = launch(StartActivity.class);
		ImageButton retry = find(splash, ImageButton.class);
		await(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals("Data Error", ShadowToast.getTextOfLatestToast());
		FParame.AppinfoURL = config;
		tap(retry);
		await(this::started);
		launch(LoginActivity.class);
	}

	@Test
	public void theOpeningsRetryAfterANetworkErrorAsksForTheConfig() throws Exception {
		openingAppId();
		ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// A null active network reads as no connection; the connected info is kept to restore it
		// before the retry.
		shadowOf(network).setActiveNetworkInfo(null);
		Funmilyframework.Init(gameActivity, game);
		await(this::started);
		mafiaStartActivity splash = launch(mafiaStartActivity.class);
		ImageButton retry = find(splash, ImageButton.class);
		await(() -> retry.getVisibility() == View.VISIBLE);
		// The SDK's network error toast, shown instead of "Data Error" when there is no network.
		assertEquals("網絡連接異常", ShadowToast.getTextOfLatestToast());
		shadowOf(network).setActiveNetworkInfo(connected);
		tap(retry);
		await(this::started);
		launch(LoginActivity.class);
	}
}
