package com.milelix.webview;

import android.webkit.WebViewClient;

/**
 * The client that the SDK's page screens subclass to watch each navigation.
 */
public class MilelixWebClient extends WebViewClient {
}
