/*
 * Shows a login web page as an overlay on a host activity and hands each URL the page navigates to
 * over to Passport. start builds a transparent layout with a title text view on top and a web view
 * below it, registers a callback with Passport, and loads either the auto-login URL or StartUrl.
 * Passport then drives the page through the callback: a reload loads a new URL, while a finish
 * tears the overlay down with CloseWebView and calls Funmilyframework.onUserLogin. All state is
 * static, and the other methods use _activity and ThisBrowser, so start must run first.
 */
package com.milelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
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

import java.util.HashMap;

public class Login {
    
    private static String TAG = "LoginView";
    public static Activity _activity;
    public static Context _Context;

    /**
     * Only logged in debug mode here.
     */
    public static String webviewType;

    public static RelativeLayout rootlayout;
    public static MilelixWebView ThisBrowser;
    /**
     * Loaded when Passport.AutoLogin returns null, so it must be set before start.
     */
    public static String StartUrl;

    public static TextView txv;

    static WebViewCallBack mCallBack = new WebViewCallBack() {

        public void WebViewReload(String URL) {

            ThisBrowser.loadUrl(URL);
        }

        public void WebViewFinish(String userData) {

            Login.CloseWebView();
            Funmilyframework.onUserLogin();
        }
    };

    @SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility" })
    public static void start(Activity activity) {
        _activity = activity;
        _Context = activity;
        
        Passport.registerCallBack(mCallBack);

        // The ids are based on the time: the browser uses resId+1 and sits below the title, resId+2.
        int resId = Integer.valueOf(FParame.getThisUnixTime());
        rootlayout = new RelativeLayout(_activity);
        rootlayout.setBackgroundColor(Color.TRANSPARENT);
        rootlayout.setId(resId);
        rootlayout.getBackground().setAlpha(100);
        RelativeLayout.LayoutParams rootlayoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ThisBrowser = new MilelixWebView(_activity);

        ThisBrowser.setId(resId + 1);
        RelativeLayout.LayoutParams Browserparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Browserparams.addRule(RelativeLayout.BELOW, resId + 2);
        rootlayout.addView(ThisBrowser, Browserparams);
        txv = new TextView(_activity);
        txv.setId(resId + 2);
        txv.setTextColor(Color.BLACK);
        txv.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams txtparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootlayout.addView(txv, txtparams);

        ThisBrowser.setWebChromeClient(new MilelixWebChromeClient() {

            public void onReceivedTitle(WebView view, String title) {

                // Shows the page title in the text view above the browser, with a leading space as
                // padding.
                txv.setText(" " + title);
                super.onReceivedTitle(view, title);

            }

        });

        _activity.addContentView(rootlayout, rootlayoutparams);

        ThisBrowser.setWebViewClient(new MilelixWebClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    AnalysisUrl(url);
                } catch (Exception e) {}
                return false;
            }
        });

        // A non-null URL from Passport.AutoLogin takes the place of StartUrl.
        String autoURL = Passport.AutoLogin(_activity);

        if (autoURL == null) {
            ThisBrowser.loadUrl(StartUrl);
        } else {
            ThisBrowser.loadUrl(autoURL);
        }
    }

    private static void AnalysisUrl(String url) {

        if (Funmilyframework.Runup_Debug) {
            Log.d(TAG, "AnalysisUrl :" + url);
            Log.d(TAG, "login :" + webviewType);
        }

        Passport.start(_activity, url);

    }

    /**
     * Detaches both clients before destroying the web view, then removes the overlay from its
     * parent; start must have run before this.
     */
    public static void CloseWebView() {

        Log.d(TAG, "CloseWebView");

        FParame.CloseLoading();

        ThisBrowser.clearHistory();
        ThisBrowser.setWebChromeClient(null);
        ThisBrowser.setWebViewClient(null);
        ThisBrowser.removeAllViews();
        ThisBrowser.destroy();

        ((ViewGroup) rootlayout.getParent()).removeView(rootlayout);
    }

    public static void UpdateVersion(String value) {

        // A missing message or the literal string "null" falls back to a default text, while
        // update_url is passed unchanged to GoToGooglePlay.
        HashMap<String, String> _value = FParame.GetJSONObject(value);

        String update_msg = _value.get("update_msg");
        final String update_url = _value.get("update_url");

        if (update_msg == null || update_msg.equals("null")) {
            update_msg = "Please update application";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setMessage(update_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(" O K ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                GoToGooglePlay(update_url);

                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    public static void GoToGooglePlay(String updateurl) {

        // ACTION_VIEW lets the system choose which app opens the given URL.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(updateurl));
        _activity.startActivity(intent);
    }

    public static void MessageDialog(String message, final String uRL) {

        // Once the user confirms, the login browser navigates to uRL.
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("O K", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int buttonID) {

                dialog.dismiss();
                ThisBrowser.loadUrl(uRL);
            }
        });
        builder.create().show();
    }

    public static void toask(String text, Activity act) {

        // Shows a short toast on the given activity rather than the stored _activity.
        Toast.makeText(act, text, Toast.LENGTH_SHORT).show();
    }
}
