package com.milelix.webview;

/**
 * How a flow that a page started (login, upload) reaches the screen that shows the page.
 */
public interface WebViewCallBack {
	/**
	 * Loads URL in the WebView of the screen that shows the page.
	 */
	public void WebViewReload(String URL);

	/**
	 * Closes that screen; Passport passes the open id answer as message.
	 */
	public void WebViewFinish(String message);
}
