package com.milelix.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView of the SDK's pages, with JavaScript on. isFinish is set while a page screen closes.
 */
public class MilelixWebView extends WebView {

	/**
	 * Static, so one flag is shared by every page screen rather than held per view.
	 */
	public static boolean isFinish = false;

	@SuppressLint("SetJavaScriptEnabled")
	public MilelixWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}
}
