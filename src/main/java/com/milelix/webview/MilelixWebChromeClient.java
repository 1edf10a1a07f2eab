package com.milelix.webview;

import android.webkit.WebChromeClient;

/**
 * The chrome client that the SDK's page screens subclass for progress and titles.
 */
public class MilelixWebChromeClient extends WebChromeClient {
}
