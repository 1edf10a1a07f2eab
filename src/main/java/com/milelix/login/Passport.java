package com.milelix.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.milelix.activity.LoginActivity;
import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.HttpConnect;
import com.milelix.httpconn.HttpListener;
import com.milelix.httpconn.RequestHandle;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.ADTracker;
import com.milelix.tools.FParame;
import com.milelix.webview.WebViewCallBack;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * The login controller: it takes the commands of the login pages, asks for the server list and
 * the open id, and ends the login through the callback of the screen that showed the page.
 */
public class Passport {

	private static String TAG = "Passport";
	public static CallbackManager callbackManager = CallbackManager.Factory.create();
	// 50 when the login comes from a page of WebActivity
	public static int _Forward;
	// the sid of a server list that holds one server
	public static String sId;
	public static String GmailAccount;
	/**
	 * Set to whichever screen last called start; both listeners below use it.
	 */
	private static Activity _activity;
	/**
	 * Must be registered before a page command arrives, because start and the listeners call it
	 * directly.
	 */
	private static WebViewCallBack mCallBack;

	public static void registerCallBack(WebViewCallBack mListener) {
		mCallBack = mListener;
	}

	/**
	 * A page's command URL is FParame.sdkCall, the command, then its JSON.
	 */
	public static void start(Activity activity, String url) {
		_activity = activity;
		// The command arrives URL-encoded; decoding first lets the prefix test and the JSON
		// extraction see the plain text.
		String data = URLDecoder.decode(url);
		// Only a URL that begins with FParame.sdkCall is a command; the prefix appearing later
		// does not count.
		if (data.indexOf(FParame.sdkCall) != 0) {
			return;
		}
		String json = FParame.GetJsonString(data);
		// Removing the prefix and the JSON leaves the command. For example, sdkCall + "login" +
		// "{...}" leaves "login".
		String command = data.replace(FParame.sdkCall, "").replace(json, "");
		if (Funmilyframework.Runup_Debug) {
			Log.d(TAG, "command : " + command);
		}
		if (command.equals("login")) {
			boolean accepted;
			// Any exception while checking the answer counts as a refusal with its own message.
			try {
				accepted = RequestHandle.LoginDataHandleDo(json, activity);
			} catch (Exception e) {
				FParame.ErrorString = "Login Data Error";
				accepted = false;
			}
			// A refused login shows the reason and reloads the login page; the screen stays open.
			if (!accepted) {
				LoginActivity.toask(FParame.ErrorString, activity);
				mCallBack.WebViewReload(CreateURL.CreateMilelixLoginURL(FParame.getLoginURL()));
			} else if (FParame.SingleServerMode) {
				GetOpenIdDo();
			} else {
				// The listener and URL are static fields of HttpConnect, so both are set
				// immediately before each request.
				HttpConnect.register_Listener(ServerListListener);
				HttpConnect.sUrl = CreateURL.CreateServerListURL();
				HttpConnect.Gethttp(TAG);
			}
		}
	}

	/**
	 * Fills FParame._FServerList (sid to that server's entry). Passport picks a list of one server,
	 * the game picks from a longer one through SetServerId.
	 */
	static HttpListener ServerListListener = new HttpListener() {
		@Override
		public void onRequest(String Request, int ErrorCode) {
			// Reset before checking so that an sId from an earlier login never picks the server
			// for this one; a one-server list sets it again.
			sId = null;
			if (ErrorCode == 0 && RequestHandle.RequestServerListHandleDo(Request, _activity)) {
				// A fresh map each time, so servers from an earlier list never remain.
				FParame._FServerList = new TreeMap<Integer, String>();
				HashMap<String, String> list = FParame.GetJSONObject(FParame.GetJSONObject(Request).get("server_list"));
				for (String server : list.values()) {
					// Keyed by the numeric sid, so 10 sorts after 2. A non-numeric sid throws
					// NumberFormatException, and a duplicate sid keeps the last entry read.
					FParame._FServerList.put(Integer.valueOf(FParame.GetJSONObject(server).get("sid")), server);
				}
				// With one server it is chosen without asking the game; otherwise the game
				// receives the list and answers through SetServerId.
				if (sId != null) {
					Funmilyframework.SetServerId(Integer.valueOf(sId));
				} else {
					Funmilyframework.sendServerList();
				}
			} else {
				// A network error or a refused answer reaches the game's onError with
				// FParame.ErrorString.
				Funmilyframework.OnLoginError(FParame.ErrorString);
			}
		}
	};

	public static void GetOpenIdDo() {
		HttpConnect.register_Listener(OpenIdListener);
		HttpConnect.sUrl = CreateURL.CreateOpenIdURL();
		HttpConnect.Gethttp(TAG);
	}

	static HttpListener OpenIdListener = new HttpListener() {
		@Override
		public void onRequest(String Request, int ErrorCode) {
			// On success the login is recorded for analytics, and the raw answer goes to the
			// screen, which then closes.
			if (ErrorCode == 0 && RequestHandle.RequestOpenIdHandleDo(Request)) {
				ADTracker.SendGoogleLoginGame(_activity);
				mCallBack.WebViewFinish(Request);
			} else {
				Funmilyframework.OnLoginError(FParame.ErrorString);
			}
		}
	};

	/**
	 * The token-login URL of an earlier login, or null when none was saved.
	 */
	public static String AutoLogin(Activity activity) {
		// Without a saved login_token there is no automatic login; the saved mode goes along with
		// the token.
		String login_token = FParame.ReadPreferences(activity, "login_token");
		if (login_token == null) {
			return null;
		}
		HashMap<String, String> WebParame = new HashMap<String, String>();
		WebParame.put("mode", FParame.ReadPreferences(activity, "mode"));
		return CreateURL.CreateTokenLoginURL(WebParame, FParame.getLoginURL(), login_token);
	}

	/**
	 * A URL on FParame.FacebookLoginURLCat starts the Facebook login; when it ends signed in, the
	 * page loads the Facebook login URL built from its token.
	 */
	public static boolean CheckFacebookLoginURL(String url) {
		// Only URLs that start with FacebookLoginURLCat are taken; any other URL returns false
		// untouched.
		if (url.indexOf(FParame.FacebookLoginURLCat) != 0) {
			return false;
		}
		// A new callback is registered on every such URL; results arrive through callbackManager.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				FParame.accessToken = result.getAccessToken();
				HashMap<String, String> WebParame = new HashMap<String, String>();
				WebParame.put("fb_uid", FParame.accessToken.getUserId());
				WebParame.put("fb_token", FParame.accessToken.getToken());
				// The page reloads onto the Facebook login URL, carrying fb_uid and fb_token as
				// parameters.
				mCallBack.WebViewReload(CreateURL.CreateFacebookLoginURL(WebParame, FParame.FacebookLoginURLCat));
			}

			@Override
			public void onCancel() {
				// A cancel or an error leaves the page as it is; an error only stores its message.
				Log.d(TAG, "Facebook login cancelled");
			}

			@Override
			public void onError(FacebookException error) {
				FParame.ErrorString = error.getMessage();
				Log.d(TAG, FParame.ErrorString);
			}
		});
		// Starts from LoginActivity._activity, not from the activity given to start, so that
		// screen must be open.
		LoginManager.getInstance().logInWithReadPermissions(LoginActivity._activity, Arrays.asList("public_profile"));
		return true;
	}
}
