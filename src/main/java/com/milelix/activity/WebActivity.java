/*
 * Hosts a full-screen MilelixWebView under a text header that shows the page title, starting at
 * StartUrl. URL loads are inspected first: upload URLs register mCallBack and start the upload
 * flow through FParame.UploadFile, and sdkCall URLs carry the commands comeback_game and login.
 * mCallBack lets the upload and Passport flows reload this page or close it after a login. The
 * Back key walks the page history and asks to confirm exit at its root. The static
 * MilelixWebView.isFinish flag makes a resumed instance finish, and onDestroy clears it.
 */
package com.milelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milelix.login.Passport;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;
import com.milelix.webview.MilelixWebChromeClient;
import com.milelix.webview.MilelixWebClient;
import com.milelix.webview.MilelixWebView;
import com.milelix.webview.WebViewCallBack;

public class WebActivity extends Activity {

	private RelativeLayout rootlayout;
	private MilelixWebView thisBrowser;
	private TextView txv;
	/**
	 * Must be set before launch. It is the first page loaded, the page whose load clears history,
	 * and the page reloaded on comeback_game.
	 */
	public static String StartUrl;
	private static String TAG = "LoginView";
	public static Context _Context;
	/**
	 * Set in onCreate; AnalysisUrl passes it to Passport.start.
	 */
	public static Activity _activity;
	boolean isCangoback;

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_activity = this;
		_Context = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The browser takes resId and the title view takes resId + 1, which the BELOW rule below
		// relies on.
		int resId = Integer.valueOf(FParame.getThisUnixTime());
		rootlayout = new RelativeLayout(this);
		rootlayout.setBackgroundColor(Color.WHITE);
		rootlayout.setId(100);
		RelativeLayout.LayoutParams rootlayoutparams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		thisBrowser = new MilelixWebView(this);
		thisBrowser.setId(resId);
		txv = new TextView(this);
		txv.setId(resId + 1);
		txv.setText(" MILELIX ");
		txv.setTextColor(Color.BLACK);
		txv.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams Browserparams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		Browserparams.addRule(RelativeLayout.BELOW, resId + 1);
		rootlayout.addView(thisBrowser, Browserparams);
		RelativeLayout.LayoutParams txtparams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		txtparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rootlayout.addView(txv, txtparams);
		this.addContentView(rootlayout, rootlayoutparams);
		thisBrowser.setWebChromeClient(new MilelixWebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				txv.setText(" " + title);
				super.onReceivedTitle(view, title);
			}
		});

		thisBrowser.setWebViewClient(new MilelixWebClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					Log.d("URL",url);
					// Errors from AnalysisUrl are swallowed. Returning false lets the WebView load
					// every URL itself, whatever AnalysisUrl did.
					AnalysisUrl(url);
				} catch (Exception e) {

				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (url.equals(StartUrl)) {
					// Clearing history here makes StartUrl the root of the back stack, so Back
					// from it opens the exit dialog.
					thisBrowser.clearHistory();
				}
				super.onPageFinished(view, url);
			}
		});
		thisBrowser.loadUrl(StartUrl);
	}

	private void AnalysisUrl(String url) {
		// A prefix match, since indexOf must be 0. The page is blanked, but the upload flow only
		// starts when isUploadURL also accepts the URL; otherwise parsing falls through to the
		// sdkCall check.
		if (url.indexOf(FParame.UploadPic) == 0 || url.indexOf(FParame.REUploadPic) == 0) {
			thisBrowser.loadData("", "text/html", "utf-8");
			if (FParame.isUploadURL(url)) {
				UploadFile.registerCallBack(mCallBack);
				FParame.UploadFile(this);
				return;
			}
		}

		// command is the URL with the sdkCall prefix and its JSON part removed. For non-sdkCall
		// URLs it stays null, and the equals call below throws into the caller's catch.
		String command = null;
		if (url.indexOf(FParame.sdkCall) == 0) {
			try {
				int start = url.indexOf(FParame.sdkCall);
				if (start < 0) {
					return ;
				}
				String s = url.replace(FParame.sdkCall, "");
				// Stripping the prefix and then the JSON part leaves only the command, e.g.
				// sdkCall + "login" + json gives "login".
				command = s.replace(FParame.GetJsonString(url), "");
			} catch (Exception e) {

			}
		}
		if (command.equals("comeback_game")) {
			thisBrowser.loadUrl(StartUrl);
			this.ShowBuilderView();
		} else if (command.equals("login")) {
			Passport._Forward=50;
			thisBrowser.loadData("", "text/html", "utf-8");
			Passport.registerCallBack(mCallBack);
			Passport.start(_activity, url);
			// Form data and history are cleared after Passport takes over, so Back cannot return
			// to the pre-login page.
			thisBrowser.clearFormData();
			thisBrowser.clearHistory();
		}
	}

	public static void toask(String text,Activity act){
		Toast.makeText(act, text, Toast.LENGTH_SHORT).show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns true after stepping back in history. At the root it shows the exit dialog
			// and returns false without calling super.
			if (thisBrowser.canGoBack()) {
				System.out.println("ACTIVITY  onKeyDown");
				thisBrowser.goBack();
				return true;
			}else{
				this.ShowBuilderView();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void ShowBuilderView() {
		// Yes runs CloseWebView; Cancel only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("Confirm Exit?").setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CloseWebView();
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void CloseWebView() {
		Log.d(TAG, "CloseWebView");
		// Any instance that is resumed while this flag is true finishes itself in onResume;
		// onDestroy resets the flag.
		MilelixWebView.isFinish = true;
		FParame.CloseLoading();
		thisBrowser.clearHistory();
		System.gc();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (MilelixWebView.isFinish) {
			this.finish();
		}
		System.out.println(" onResume   ");
		super.onResume();
	}

	public void onDestroy() {
		MilelixWebView.isFinish = false;
		// The WebView is detached and its clients cleared before destroy is called.
		rootlayout.removeView(thisBrowser);
		thisBrowser.setWebChromeClient(null);
		thisBrowser.setWebViewClient(null);
		thisBrowser.removeAllViews();
		thisBrowser.destroy();
		super.onDestroy();
	}
	
	/**
	 * UploadFile.CallBack uses WebViewReload to reload after an upload. WebViewFinish notifies
	 * Funmilyframework of the login and then closes this activity.
	 */
	WebViewCallBack mCallBack = new WebViewCallBack() {

		@Override
		public void WebViewReload(String URL) {		
			thisBrowser.loadUrl(URL);
		}

		@Override
		public void WebViewFinish(String message) {
			Funmilyframework.onUserLogin();			
			CloseWebView();
		}

	};
	
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged : ");
}		
	
}
