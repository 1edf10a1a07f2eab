/*
 * Static helpers that forward game and purchase events to AppsFlyer, Google Analytics, the
 * Facebook AppEventsLogger and AdWords conversion reporting. Callers set the public static fields
 * AppsFlyerDevKey, googleplayPrice and product_mark before the calls that read them.
 * SendGoogleStartGame creates the shared mTracker and logger. The create-role, pay and login-game
 * senders skip any sink whose object is still null, so they report nothing until it has run.
 * GoogleAppUpdate keeps the last reported app version in SharedPreferences so that each new
 * version is reported once.
 */
package com.milelix.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.milelix.main.Funmilyframework;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ADTracker {

	public static String AppsFlyerDevKey;
	
	/**
	 * Price text such as "NT$1,299.00"; only its digits and first decimal point become the
	 * revenue.
	 */
	public static String googleplayPrice;
	public static String product_mark;
	private static SharedPreferences mPrefs;

	private static Tracker mTracker;
	private static AppEventsLogger logger;

	public static void AppsFlyerInit(final Activity activity) {
			AppsFlyerLib.getInstance().init(activity, AppsFlyerDevKey);

	}
	/**
	 * Revenue is parsed from googleplayPrice: "NT$1,299.00" gives 1299.0, and a null or digit-free
	 * price gives 0.
	 */
	public static void AppFlyerRecharge(final Context context) {
		double money = Double
				.valueOf(_processMoneyToString(googleplayPrice));
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_revenue", money); // 金額
		eventValue.put("af_content_type", "Recharge");
		eventValue.put("af_content_id", product_mark); // 商品代碼
		// The currency is fixed at TWD, whatever the price text shows.
		eventValue.put("af_currency", "TWD");
		AppsFlyerLib.getInstance().trackEvent(context, "af_purchase",
				eventValue);

	}

	public static void AppFlyerOpen(final Context context) {
		Map<String, Object> eventValue = new HashMap<String, Object>();

		AppsFlyerLib.getInstance().trackEvent(context, "af_login", eventValue);

	}

	public static void GoogleAdWords(Activity activity,String _id,String _label,String _value) {
		AdWordsConversionReporter.reportWithConversionId(
				activity.getApplicationContext(),
				_id, _label,
				_value, true);
	}

	/**
	 * Builds a new Analytics tracker from the "tracker" id in FParame._appData. When a user id is
	 * logged in, it tags the tracker with &uid and sends a UX event whose action is that id. Any
	 * exception is swallowed, so missing data just means nothing is sent.
	 */
	public static void onUserSignIn(Activity activity) {
		try {

			Tracker t = GoogleAnalytics
					.getInstance(activity)
					.newTracker(FParame._appData.get("tracker"));
			if (FParame._LoginData.get("user_id") != null) {
				
				t.set("&uid", FParame._LoginData.get("user_id"));

				t.send(new HitBuilders.EventBuilder().setCategory("UX")
						.setAction(FParame._LoginData.get("user_id")).build());

			}
		} catch (Exception e) {
		}

	}

	public static void SendGoogleStartGame(Activity _activity) {
		// The Application has to be a GooglemTracker, or this cast throws; the tracker it gives is
		// kept for the later senders.
		GooglemTracker application = (GooglemTracker) _activity.getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.send(new HitBuilders.EventBuilder().setCategory("StartGame")
				.setAction("Success").setLabel(Funmilyframework.Game_Sign )
				.build());

		// This logger is reused by the create-role, pay and login-game senders.
		logger = AppEventsLogger.newLogger(_activity);
		AppEventsLogger.activateApp(_activity);
		logger.flush();

	}

	public static void SendGoogleCreateRole(Activity _activity) {
		if (mTracker != null) {
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("CreateRole").setAction("Success")
					.setLabel(Funmilyframework.Game_Sign )
					.build());
		}
		if (logger != null) {
			logger.logEvent("CreateRole");
			logger.flush();
		}

	}

	public static void SendGooglePURCH(Activity _activity) {
		if (mTracker != null) {
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Pay")
					.setAction("Success").setLabel(Funmilyframework.Game_Sign )
					.build());
		}
		if (logger != null) {
			logger.logEvent("Pay");
			logger.flush();
		}
	}

	public static void SendGoogleLoginGame(Activity _activity) {
		if (mTracker != null) {
			mTracker.send(new HitBuilders.EventBuilder().setCategory("LoginGame")
					.setAction("Success").setLabel(Funmilyframework.Game_Sign )
					.build());
			// Here the sign-in and logger events go out only when mTracker exists, while the other
			// senders check each sink on its own.
			onUserSignIn(_activity);
			if (logger != null) {
				logger.logEvent("LoginGame");
				logger.flush();
			}
		}
	}

	public static void GoogleReportWithConversionId(Activity activity,Map<String, Object> params,String ADWordsAccount) {
		AdWordsRemarketingReporter.reportWithConversionId(activity.getApplicationContext(),
				"CONVERSION_ID_FROM_MY_ADWORDS_ACCOUNT", params);
	}
	
	public static void GoogleAppUpdate(Activity activity,String id,String label,String ADWordsAccount) {
		String LAST_RECORDED_VERSION_KEY = "last_recorded_app_version";
        try {
          PackageInfo packageInfo = activity.getPackageManager()
                  .getPackageInfo(activity.getPackageName(), 0);
          // Example: with 4 stored and 5 installed, it reports once and stores 5; the next run
          // finds 5 > 5 false and skips.
          int currentAppVersion = packageInfo.versionCode;
          mPrefs = activity.getSharedPreferences(FParame._ShareFile, Context.MODE_PRIVATE);
          // -1 means nothing is stored yet, so the first run always reports.
          int lastRecordedAppVersion = mPrefs.getInt(LAST_RECORDED_VERSION_KEY, -1);

          // Check if the current app version is newer.
          if (currentAppVersion > lastRecordedAppVersion) {
            AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(),
            		id, label,"0", true);

            // Set the last recorded version to the current app version.
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt(LAST_RECORDED_VERSION_KEY, currentAppVersion);
            // commit writes synchronously, so the version is stored before the method goes on.
            editor.commit();
          }
        } catch (PackageManager.NameNotFoundException e) {
         Log.w("MyApp", e.getMessage());
        }
        // Runs on every call, whether or not an update was reported or the package lookup failed.
        AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(activity, ADWordsAccount);
	}

	

	/**
	 * Keeps only digits and the first '.' after a digit: "$1,234.5.6" becomes "1234.56" and ".5"
	 * becomes "5".
	 */
	private static String _processMoneyToString(String money) {
		StringBuilder sb = new StringBuilder();
		if (money != null && !"".equals(money)) {
			for (int i = 0; i < money.length(); i++) {
				if (money.charAt(i) >= '0'
						&& money.charAt(i) <= '9') {
					sb.append(money.charAt(i));
				} else if (money.charAt(i) == '.' && sb.length() > 0
						&& sb.indexOf(".") < 0) {
					// the decimal point after the first digits: "NT$30.00" is 30
					sb.append('.');
				}

			}
		}
		// no price known: no revenue
		return sb.length() > 0 ? sb.toString() : "0";
	}

}
