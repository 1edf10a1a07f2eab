/*
 * Hosts the login flow in a full-screen WebView and routes the URLs it visits to the login, upload
 * and update handlers. onCreate builds the layout, stores this instance in static fields and
 * registers a shared callback with Passport. Browser then attaches the clients and loads an
 * auto-login URL or the login page. AnalysisUrl sees each URL the WebView is about to load and
 * hands SDK-call, upload and Passport-recognised URLs to other classes. A finished callback marks
 * the user logged in and CloseWebView finishes the activity; the MilelixWebView.isFinish flag set
 * there is reset in onDestroy.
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
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milelix.httpconn.CreateURL;
import com.milelix.login.Passport;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;
import com.milelix.webview.MilelixWebChromeClient;
import com.milelix.webview.MilelixWebClient;
import com.milelix.webview.MilelixWebView;
import com.milelix.webview.WebViewCallBack;

import java.util.HashMap;

@SuppressLint("ResourceAsColor")
public class LoginActivity extends Activity {
	private static String TAG = "LoginView";
	/**
	 * The WebView and layout are static so the static callback and dialog methods can reach the
	 * current instance; each onCreate replaces them.
	 */
	private static MilelixWebView thisBrowser;
	private static RelativeLayout rootlayout;
	public static TextView txv;
	public static Activity _activity;
	public static Context _Context;
	public static ProgressBar progressbar;
	public static String StartUrl;
	/**
	 * Registered with Passport and UploadFile: they either ask it to load a URL in the current
	 * WebView, or report a finished login, which notifies the framework and closes this screen.
	 */
	static WebViewCallBack mCallBack = new WebViewCallBack() {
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
	
	/**
	 * Last URL seen by AnalysisUrl; it is null until the first navigation, so isMilelixDomain
	 * returns false until then.
	 */
	String newurl = null ;

	@SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		rootlayout = new RelativeLayout(this);
		rootlayout.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams rootlayoutparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addContentView(rootlayout, rootlayoutparams);

		thisBrowser = new MilelixWebView(this);
		thisBrowser.setBackgroundColor(Color.WHITE);

		RelativeLayout.LayoutParams Browserparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootlayout.addView(thisBrowser, Browserparams);
		_activity = this;
		_Context = this;
		Passport.registerCallBack(mCallBack);
		Browser();
	}

	private void Browser() {
		// Without app data the WebView gets no clients and no page; onResume then finishes the
		// activity.
		if (FParame._appData != null) {
			thisBrowser.setWebChromeClient(new MilelixWebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Once CloseWebView has set isFinish, progress events leave the loading dialog
					// alone; before that, any value below 100 shows it and 100 closes it.
					if (!MilelixWebView.isFinish) {
						if (newProgress == 100) {
							FParame.CloseLoading();
						} else {
							FParame.showLoading(_activity,
									"    Please wait ......  ");
						}
					}
					super.onProgressChanged(view, newProgress);
				}
			});
			thisBrowser.setWebViewClient(new MilelixWebClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					AnalysisUrl(url);
					// Returning false lets the WebView go on loading the URL itself; AnalysisUrl
					// only reacts to it.
					return false;
				}
			});
			SetStartUpUrl();
		}
	}

	/**
	 * Stores the URL and dispatches it by prefix, since indexOf(...) == 0 means the URL starts
	 * with that FParame value; for example a URL beginning with FParame.sdkCall blanks the page
	 * and goes to Passport.start.
	 */
	private void AnalysisUrl(String url) {
		newurl =  url ; 
		if (Funmilyframework.Runup_Debug)
			Log.d(TAG, "AnalysisUrl :" + url);
		if (url.indexOf(FParame.sdkCall) == 0) {
			thisBrowser.loadData("", "text/html", "utf-8");
			Passport.start(_activity, url);
		}
		else {
			// Upload-prefixed URLs blank the page; only when isUploadURL also accepts the URL is
			// the callback registered with UploadFile and the upload started, skipping the
			// Passport check below.
			if (url.indexOf(FParame.UploadPic) == 0 || url.indexOf(FParame.REUploadPic) == 0) {
				thisBrowser.loadData("", "text/html", "utf-8");
				if (FParame.isUploadURL(url)) {
					UploadFile.registerCallBack(mCallBack);
					FParame.UploadFile(this);
					return;
				}
			}
			if (Passport.CheckFacebookLoginURL(url))
			{
				thisBrowser.loadData("", "text/html", "utf-8");
			}
		}
	}

	private void SetStartUpUrl() {
		// A null result from AutoLogin falls back to the login page built from
		// FParame.getLoginURL.
		String autoURL = Passport.AutoLogin(_activity);
		if (autoURL == null) {
			thisBrowser.loadUrl(CreateURL.CreateMilelixLoginURL(FParame
					.getLoginURL()));
			if (Funmilyframework.Runup_Debug)
				Log.d(TAG, CreateURL.CreateMilelixLoginURL(FParame
						.getLoginURL()));
		} else {
			thisBrowser.loadUrl(autoURL);
			if (Funmilyframework.Runup_Debug)
				Log.d(TAG, autoURL);
		}
	}

	/**
	 * Sets isFinish first, so later progress events leave the loading dialog alone and onResume
	 * finishes the activity. It then blanks the page, drops its history and finishes _activity.
	 */
	public static void CloseWebView() {
		Log.d(TAG, "CloseWebView");
		MilelixWebView.isFinish = true;
		FParame.CloseLoading();
		thisBrowser.loadUrl("about:blank");
		thisBrowser.clearHistory();
		_activity.finish();
	}

	/**
	 * A missing update_msg, or the literal string "null", falls back to a default text. The dialog
	 * cannot be cancelled, and OK opens update_url and then closes the login screen.
	 */
	public static void UpdateVersion(String value) {
		HashMap<String, String> _value = FParame.GetJSONObject(value);
		String update_msg = _value.get("update_msg");
		final String update_url = _value.get("update_url");
		if (update_msg == null || update_msg.equals("null")) {
			update_msg = "Please update application";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setMessage(update_msg);
		builder.setCancelable(false);
		builder.setPositiveButton(" O K ",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						GoToGooglePlay(update_url);
						dialog.dismiss();
						CloseWebView();
					}
				});
		builder.create().show();
	}

	public static void GoToGooglePlay(String updateurl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(updateurl));
		_activity.startActivity(intent);
	}

	/**
	 * The dialog cannot be cancelled, and the given URL is loaded only after OK is pressed.
	 */
	public static void MessageDialog(String message, final String uRL) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("O K", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				thisBrowser.loadUrl(uRL);
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		// Handled back presses return isHandle, still false, without passing the key to
		// super.onKeyDown; only unhandled keys reach the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isMilelixDomain())
			{
				// On a milelix domain, back navigates back only for URLs that FParame allows.
				// Otherwise it reloads the base URL.
				if (FParame.isCanBackURL(newurl))
				{
					thisBrowser.goBack(); // goBack()表示返回WebView的上一頁面
					return isHandle;
				}
				// A milelix page that FParame does not allow to go back reloads FParame.BasicUrl,
				// even when the WebView has history.
				thisBrowser.loadUrl(FParame.BasicUrl);
				return isHandle;
			}
			// Outside the milelix domain, the WebView's own history decides; with no history the
			// key falls through to the default handling.
			if (thisBrowser.canGoBack())
			{
				thisBrowser.goBack(); // goBack()表示返回WebView的上一頁面
				return isHandle;
			}
		}
		isHandle = super.onKeyDown(keyCode, event);

		return isHandle;
	}

	private boolean isMilelixDomain() {
		boolean b = false;
		if (newurl!=null)
			b = FParame.GetMilelixDomain(newurl);
		return b;
	}

	/**
	 * Yes reports a login error with "use close" to the framework; Cancel only dismisses the
	 * dialog.
	 */
	public void ShowBuilderView() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(
				"Confirm Exit?").setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Funmilyframework.OnLoginError("use close");
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public static void toask(String text, Activity act) {
		Toast.makeText(act, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		// Finishes when app data is missing or CloseWebView has already run.
		if (FParame._appData == null || MilelixWebView.isFinish) {
			finish();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Resets the shared finish flag so the next LoginActivity starts with progress handling
		// active, then detaches and destroys the WebView.
		MilelixWebView.isFinish = false;
		rootlayout.removeView(thisBrowser);
		thisBrowser.setWebChromeClient(null);
		thisBrowser.setWebViewClient(null);
		thisBrowser.removeAllViews();
		thisBrowser.destroy();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result also goes to Passport.callbackManager.
		Passport.callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged : ");
	}
	

}
