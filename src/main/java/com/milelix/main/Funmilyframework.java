/*
 * Static entry point between a game and the Milelix account, payment and web services, keeping all
 * shared state in static fields. Init stores the activity, registers the login listener and starts
 * StartActivity (or mafiaStartActivity for one specific app id); GetWebConfig reads manifest
 * metadata into FParame._appData on a worker thread and then fetches app info over HTTP. Server
 * selection, role creation and the member, support and payment screens all read the sid and
 * user_id held in FParame._LoginData. Each HTTP call sets a listener and URL on the static
 * HttpConnect and then calls Gethttp, so those two must be set before each request. Outcomes reach
 * the game through the three registered listener interfaces.
 */
package com.milelix.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.milelix.activity.AppPurchase;
import com.milelix.activity.StartActivity;
import com.milelix.activity.WebActivity;
import com.milelix.activity.mafiaStartActivity;
import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.HttpConnect;
import com.milelix.httpconn.HttpListener;
import com.milelix.httpconn.RequestHandle;
import com.milelix.listener.MilelixLoginListener;
import com.milelix.listener.MilelixRechargeListener;
import com.milelix.listener.MilelixSystemListener;
import com.milelix.login.Passport;
import com.milelix.tools.ADTracker;
import com.milelix.tools.FParame;
import com.milelix.tools.ReSendActivityData;
import com.milelix.tools.ReSendCharacterData;

import java.util.HashMap;

public class Funmilyframework {
	
	// native loading
	
	public static String Game_Sign;
	
	private  static String TAG = Funmilyframework.class.getSimpleName();
	/**
	 * Set by Init and again by GetWebConfig; used to save preferences and to build the app-info
	 * URL.
	 */
	public static Context _context;
	/**
	 * Set only by Init; GetAppInfo, InitFacebookDeepLink and the HTTP listeners read it, so they
	 * need Init to have run first.
	 */
	public static Activity _activity;
	static {		
		System.out.println(" Milelix native loading ");
		// Runs once, when the class is initialised; if the native library is missing, loading
		// fails and no member of this class can be used.
		System.loadLibrary("RunupUserKey");
	}	

	/**
	 * Defaults to true until GetAppInfo overwrites it with the milelix_debug metadata value, which
	 * reads as false when absent.
	 */
	public static boolean Runup_Debug = true;	
	public static MilelixLoginListener _loginlistener;
	public static MilelixRechargeListener _rechargelistener;
	/**
	 * The three listener fields below are null until registered, and the on* callbacks further
	 * down call them without a null check.
	 */
	public static MilelixSystemListener _systemlistener;

	public static void register_login_Listener(MilelixLoginListener mListener) {
		_loginlistener = mListener;
	}

	public static void register_recharge_listener(MilelixRechargeListener mListener) {
		_rechargelistener = mListener;
	}
	
	public static void register_system_Listener(MilelixSystemListener mListener) {
		_systemlistener = mListener;
	}
	
	public static void CreateCharacterForAD(Activity activity){
		ADTracker.SendGoogleCreateRole(activity);
	}

	/**
	 * Role creation with a name: it records a pending marker first and only sends the request if
	 * the current sid passes the check.
	 */
	public static void CreateCharacter(Activity activity, String name, int uid) {
		System.out.println("charaCreatw id : " + uid);
		System.out.println("charaCreatw name : " + name);

		if (CreateCharacterCheckServerId(Integer.toString(uid), activity)) {

			HashMap<String, String> WebParame = new HashMap<String, String>();
			WebParame.put("user_id", Integer.toString(uid));
			// The name is URL-encoded before it goes into the query map; the user id goes in as
			// plain decimal text.
			name = FParame.UREncode(name);
			WebParame.put("role_name", name);

			HttpConnect.register_Listener(RoleListener);
			HttpConnect.sUrl = CreateURL.CreateRoleURL(WebParame);
			HttpConnect.Gethttp(TAG);
		
		}

	}
	
	/**
	 * Rejects a sid that is absent, empty or the literal text "null"/"NULL", and also rejects "0",
	 * the value meaning no server has been chosen yet. On success it stores uid under a key made
	 * from user_id and sid, e.g. user_id "42" and sid "3" give "CreateCharacter_42serverId_3".
	 * RoleListener later overwrites that key with the text "null" once the server confirms the
	 * role.
	 */
	public static boolean CreateCharacterCheckServerId(String uid,Activity activity){
		boolean isPass;
		
		if ((FParame._LoginData.get("sid") == null)
				|| (null == FParame._LoginData.get("sid")
				|| "null".equals(FParame._LoginData.get("sid")) 
				|| "NULL".equals(FParame._LoginData.get("sid")) 
				|| FParame._LoginData.get("sid").length() <= 0)) {				
			
			isPass = false;
			FParame.ErrorString = "server_Id Error (now sid = null ).";
			Log.d(TAG, FParame.ErrorString);
			
		} else {			
			if (FParame._LoginData.get("sid").equals("0")) {
				isPass = false;
				FParame.ErrorString = "Error Run CreateCharacter after SetActionServerId (now sid = 0 ) .";
				Log.d(TAG, FParame.ErrorString);
			} else {			
				String preName = "CreateCharacter_" + FParame._LoginData.get("user_id")
						+ "serverId_" + FParame._LoginData.get("sid");
				FParame.SavePreferences(_context, preName, uid);
				// The ad-tracking event fires as soon as the check passes, before the HTTP request
				// is sent or confirmed.
				CreateCharacterForAD(activity);
				isPass = true;
			}
		}
		
		return isPass;
	}
	
	/**
	 * Variant with no name or user id: it stores "-1" as the pending marker and sends an empty
	 * parameter map.
	 */
	public static void CreateCharacter(Activity activity){	
		if(CreateCharacterCheckServerId("-1", activity)){
			HashMap<String, String> WebParame = new HashMap<String, String>();		
			HttpConnect.register_Listener(RoleListener);
			HttpConnect.sUrl = CreateURL.CreateRoleURL(WebParame);
			HttpConnect.Gethttp(TAG);
		}
	}
	
	/**
	 * Works only when milelix_server_mode was 1, which sets SingleServerMode. Otherwise it just
	 * records an error string.
	 */
	public static void SetActionServerId(Activity activity,
			String server_Id) {
	
		if(!FParame.SingleServerMode){
			FParame.ErrorString = "check your milelix_server_mode setting on AndroidManifest.xml .";
			Log.d(TAG, FParame.ErrorString);
		}else if (server_Id == null || server_Id.length() <= 0) {
			FParame.ErrorString = "server_Id Error (is is null).";
			Log.d(TAG, FParame.ErrorString);
		} else {
			
			// The pending key is per user, e.g. "SetActionServerId_42". setsIdListener resets it
			// to the text "null" on success.
			String preName = "SetActionServerId_"
					+ FParame._LoginData.get("user_id");

			FParame.SavePreferences(_context, preName, server_Id);

			HttpConnect.register_Listener(setsIdListener);
			HttpConnect.sUrl = CreateURL.CreateActsIdURL(server_Id);
			HttpConnect.Gethttp(TAG);
		}
	}
	
	/**
	 * Any valid product id opens the same RunsPayURL, so the id itself is only checked here and
	 * never sent. WebActivity receives its address through the static StartUrl field rather than
	 * through the Intent.
	 */
	public static void RunspayRecharge(
			final String _PurchaseID , final Activity  activity){
		
		if ((_PurchaseID == null)
				|| (null == _PurchaseID
				|| "null".equals(_PurchaseID) 
				|| "NULL".equals(_PurchaseID) 
				|| _PurchaseID.length() <= 0)) {				
			FParame.ErrorString = "PurchaseID Error .";
			StartActivity.toask(FParame.ErrorString, activity);			
		} else {
			
			final Activity act = activity;
            act.runOnUiThread(new Runnable() {
                public void run() {
                	WebActivity.StartUrl = FParame.RunsPayURL;
    				Intent intent = new Intent(act, WebActivity.class);
    				act.startActivity(intent);                     
                }
            });
		}
	}
	
	public static void OpenCSActivity(Activity activity) {

		if (activity == null) {
			Log.d(TAG, "activity is null");
		} else {
			final Activity act = activity;
	        act.runOnUiThread(new Runnable() {
	            public void run() {
	            	WebActivity.StartUrl = FParame.serviecURL;
    				Intent intent = new Intent(act, WebActivity.class);
    				act.startActivity(intent);                    
	            }
	        });
		}
	}
	
	public static void OpenMemberWeb(Activity activity) {

		if (activity == null) {
			Log.d(TAG, "activity is null");
		}else if(FParame._LoginData.get("sid").equals("0")){
			FParame.ErrorString = "server id is 0 , Forget to run SetActionServerId?";
			Log.d(TAG, FParame.ErrorString);
			StartActivity.toask(FParame.ErrorString, activity);
		} else {
			final Activity act = activity;
	        act.runOnUiThread(new Runnable() {
	            public void run() {
	            	WebActivity.StartUrl = GetMemberURL();
    				Intent intent = new Intent(act, WebActivity.class);
    				act.startActivity(intent);                    
	            }
	        });
		}
	}
	
	/**
	 * Builds the member page address from BasicUrl and the package name that GetAppInfo stored
	 * under app_name.
	 */
	public static String GetMemberURL(){
		return FParame.BasicUrl + "?from_game=1&package="
				+ FParame._appData.get("app_name");
	}
	
	/**
	 * Hands the sid and product id to AppPurchase through its static fields. Those fields are
	 * filled before the activity starts, so AppPurchase finds them already set.
	 */
	public static void Recharge(
			final String _PurchaseID , final Activity  activity) {
		
		if ((_PurchaseID == null)
				|| (null == _PurchaseID
				|| "null".equals(_PurchaseID) 
				|| "NULL".equals(_PurchaseID) 
				|| _PurchaseID.length() <= 0)) {				
			FParame.ErrorString = "PurchaseID Error .";
			Log.d(TAG, FParame.ErrorString);
			StartActivity.toask(FParame.ErrorString, activity);
		}else {
			if(FParame._LoginData.get("sid").equals("0")){
				FParame.ErrorString = "server id is 0 , Forget to run SetActionServerId?";
				Log.d(TAG, FParame.ErrorString);
				StartActivity.toask(FParame.ErrorString, activity);
			}else{
				AppPurchase.serverId = FParame._LoginData
						.get("sid");
				AppPurchase.product_mark = _PurchaseID;
				
				final Activity act = activity;
                act.runOnUiThread(new Runnable() {
                    public void run() {
                    	Intent intent = new Intent(act,
        						AppPurchase.class);
        				act.startActivity(intent);                    
                    }
                });
				
			}
		}
	}

	/**
	 * Role-creation response handler. On success it clears the pending marker; otherwise
	 * ReSendCharacterData is started to retry with _activity.
	 */
	static HttpListener RoleListener = new HttpListener() {
		@Override
		public void onRequest(String Request, int ErrorCode) {
			Log.d(TAG, Request);
			if (RequestHandle.RequestCreateCharacterHandleDo(Request)) {
				Log.d(TAG, "CreateCharacter Success ");
				String preName = "CreateCharacter_" + FParame._LoginData.get("user_id")
						+ "serverId_" + FParame._LoginData.get("sid");
				FParame.SavePreferences(_context, preName, "null");						
			} else {
				ReSendCharacterData.start(_activity);
			}
		}
	};
	
	
	
	/**
	 * Response to the server-id request. On success it first resends any pending role data and
	 * then clears the server-id marker; on failure ReSendActivityData handles the retry.
	 */
	static HttpListener setsIdListener = new HttpListener() {
		@Override
		public void onRequest(String Request, int ErrorCode) {

			Log.d(TAG, Request);
			if (RequestHandle.RequestOpenIdHandleDo(Request)) {
				ReSendCharacterData.start(_activity);
				String preName = "SetActionServerId_"
						+ FParame._LoginData.get("user_id");

				FParame.SavePreferences(_context, preName, "null");

				Log.d(TAG, "Set Sid Success ");
			} else {
				ReSendActivityData.start(_activity);
			}

		}
	};

	/**
	 * Any value of 1 or more is stored as the decimal sid before Passport.GetOpenIdDo is called,
	 * e.g. 5 becomes "5"; zero or a negative value goes to StartActivity.ErrorHandle instead.
	 */
	public static void SetServerId(int UseSId) {

		if (UseSId < 1) {
			FParame.ErrorString = "SId Error";
			StartActivity.ErrorHandle();
		} else {

			String sid;
			try {
				sid = Integer.toString(UseSId);
			} catch (Exception e) {
				FParame.ErrorString = "SId Error";
				StartActivity.ErrorHandle();
				return;
			}

			if (sid.length() < 1) {
				FParame.ErrorString = "SId Error";
				StartActivity.ErrorHandle();
			} else {
				FParame._LoginData.put("sid", sid);
				Passport.GetOpenIdDo();
			}
		}
	}

	public static void onUserLogin() {
		// Integer.valueOf throws NumberFormatException if the stored sid is missing or not
		// numeric.
		_loginlistener.onUserLogin(FParame._LoginData.get("game_account"),
				Integer.valueOf(FParame._LoginData.get("sid")),
				FParame._LoginData.get("game_account_time"),
				FParame._LoginData.get("game_check_key"),
				FParame._appData.get("app_id"));

	}

	/**
	 * A missing or empty FirstLoginServerId is reported as 0. Any other value is parsed as an int
	 * and throws if it is not numeric. It always returns true.
	 */
	public static boolean sendServerList() {
		int fsid = 0;
		if (FParame.FirstLoginServerId == null
				|| FParame.FirstLoginServerId.length() < 1) {
			// can't get first login server id
		} else {
			fsid = Integer.valueOf(FParame.FirstLoginServerId);
		}

		_loginlistener.SendServerList(FParame._FServerList,
				FParame.FirstLogin, fsid);
		return true;
	}

	public static void OnLoginError(String message) {
		_loginlistener.onError(message);
	}

	public static void onRecharge(int action) {
		_rechargelistener.onRecharge(action);
	}
	
	public static void onLogOut(Context context) {
		_systemlistener.onLogOut();
	}

	/**
	 * Returns null when _LoginData is null; otherwise it builds a multi-line text made from login
	 * and app fields.
	 */
	public static String AppInfo() {
		String getString = null;

		if (FParame._LoginData == null) {

		} else {
			getString = "game account = " + FParame._LoginData.get("game_account") + "\n cooper_id = "
					+ FParame._appData.get("cooper_id")
					+ "\n fbappid = " + FParame._appData.get("fbappid")
					+ "\n app_id =" + FParame._appData.get("app_id")
					+ "\n user_id = " + FParame._LoginData.get("user_id");
			;
		}

		return getString;
	}

	public static String GetCoookie(Activity activity) {
		// CookieSyncManager must exist before getInstance and sync are called, so createInstance
		// comes first.
		CookieSyncManager.createInstance(activity);
		CookieManager cookieManager = CookieManager.getInstance();

		CookieSyncManager.getInstance().sync();

		// Returns the cookies stored for CookIeDomain, or null if there are none.
		String getCookie = cookieManager.getCookie(FParame.CookIeDomain);

		return getCookie;
	}
	
    public static void InitFacebookDeepLink(){
    	System.out.println("InitFacebookDeepLink");
    	// Uses _activity, so it must run after Init has assigned that field.
    	FacebookSdk.sdkInitialize(_activity.getApplicationContext());
    	
    	// The completion handler is empty, so the fetched deferred link data is discarded.
    	AppLinkData.fetchDeferredAppLinkData( _activity, new
    		AppLinkData.CompletionHandler(){
    		 	          public void
    		 	onDeferredAppLinkDataFetched(AppLinkData
    		 	appLinkData) {
    		 	    // The deferred app link data has been fetched
    		 	    // The data from the ad will be in appLinkData.
    		 	}
    	});
    }
    
    
	public static void Init(Activity activity , MilelixLoginListener mListener) {		

		// A null activity or listener leaves every field unset and only reports an error.
		if (activity == null || mListener == null) {
			FParame.ErrorString = "Activity Or Listener is null";
			StartActivity.ErrorHandle();
		}else {
			
			Funmilyframework.register_login_Listener(mListener);
			// _activity is assigned before InitFacebookDeepLink, which reads it.
			_activity = activity;
			
			Funmilyframework.InitFacebookDeepLink();
			
			_context = activity;

			FParame.GetAndroidHashKey(_context);

			final Activity act = activity;
            // The app id is read on the UI thread, and that same runnable also starts the next
            // activity.
            act.runOnUiThread(new Runnable() {
                public void run() {
                	String app_id = null;
        			try {
        				 // A missing milelix_app_id reads as 0, giving "0", so app_id is null only
        				 // when the package lookup fails.
        				 app_id = Integer.toString(_activity.getPackageManager()
        						.getApplicationInfo(_activity.getPackageName(),
        								PackageManager.GET_META_DATA).metaData
        						.getInt("milelix_app_id"));
        			} catch (PackageManager.NameNotFoundException e) {
        				e.printStackTrace();
        			}
        			
        			if (app_id == null) {					
    					FParame.ErrorString = "Milelix App Id Error";
    					StartActivity.ErrorHandle();
    				}else{
    					
    					// A single hard-coded app id chooses mafiaStartActivity; every other id
    					// goes to StartActivity.
    					if (app_id.equals("10010223")) {
    						
    						Intent intent = new Intent(act,
    								mafiaStartActivity.class);
    						act.startActivity(intent);
    						
    					}else{
    						
    						Intent intent = new Intent(act,
    								StartActivity.class);
    						act.startActivity(intent);
    						
    					}
    				}
                	
                }
            });
			
			

		}
	}

	/**
	 * Shows NoteURL in a dialog that cannot be cancelled by back or by touching outside it, so the
	 * Close button is the only way to dismiss it.
	 */
	public static void ShowNoteDialog(Activity activity) {

		// 產生一個Builder物件
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setCancelable(false);
		
		WebView wv = new WebView(activity);
		wv.loadUrl(FParame.NoteURL);
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in the same view and returning true keeps navigation inside the
				// dialog instead of opening another app.
				view.loadUrl(url);
				return true;
			}
		});
		builder.setView(wv);

		builder.setNegativeButton("Close",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface DialogInterface,
							int which) {
						// 關閉Dialog畫面
						DialogInterface.dismiss();
					}
				});

		builder.show();
	}
	
	/**
	 * Rebuilds FParame._appData from scratch on every call and always returns true.
	 */
	public static boolean GetAppInfo(Context _context , Activity activity) {
		
		
		
		FParame._appData = new HashMap<String, String>();
		
		PackageInfo pkg;

		try {			
			pkg = activity
					.getPackageManager().getPackageInfo(activity.getApplication().getPackageName(),
							0);		
			
			@SuppressWarnings("deprecation")
			long versionCode = pkg.versionCode;
			
			// The package name is read from the static _activity rather than the parameter, so
			// Init must have run first.
			FParame._appData.put("app_name", _activity.getPackageName());
			FParame._appData.put("app_version", String.valueOf(versionCode));			

		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		// If this lookup fails, info stays null and the metadata reads below throw.
		ApplicationInfo info = null;
		try {
			info = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		
		//Milelix Info
		
		 String app_id = Integer.toString(info.metaData.getInt("milelix_app_id"));
		 String app_key = info.metaData.getString("milelix_app_key");
		 String cooper_id = Integer.toString(info.metaData.getInt("milelix_cooper_id"));
		 String cooper_key = info.metaData.getString("milelix_cooper_key");
		 String tracker = info.metaData.getString("milelix_tracker");
		 String fbappid = info.metaData.getString("com.facebook.sdk.ApplicationId");
		 // getInt returns 0 for a missing key, so servermode is never null. "0" clears
		 // SingleServerMode, "1" sets it, and any other number leaves it unchanged.
		 String servermode = Integer.toString(info.metaData.getInt("milelix_server_mode"));	
		 ADTracker.AppsFlyerDevKey = info.metaData.getString("milelix_appsflyerkey");
		
		 Runup_Debug = info.metaData.getBoolean("milelix_debug");
		 
		 if(servermode==null || servermode.equals("0")){
			 FParame.SingleServerMode = false;
		 }else if(servermode.equals("1")){
			 FParame.SingleServerMode = true;
		 }
		 
		 String gamename = info.metaData.getString("milelix_app_name");
		 
		 FParame._appData.put("game_name", gamename);
		 FParame._appData.put("app_id", app_id);
		 FParame._appData.put("app_key", app_key);		 
		 FParame._appData.put("fbappid", fbappid);
		 FParame._appData.put("cooper_id", cooper_id);
		 FParame._appData.put("cooper_key", cooper_key);
		 FParame._appData.put("device_uuid", FParame.getDeviceUuid(_context));	
		 
		 String ADID = FParame.AdvertisingId(_context);
		 // ad_id is left out of the map entirely when no advertising id is available.
		 if(ADID!=null)
		 FParame._appData.put("ad_id", ADID);
		 
		 FParame._appData.put("device_imei", FParame.getImei());
		 FParame._appData.put("build_version", FParame.getBuildVersion());
		 FParame._appData.put("device_mode", FParame.ReplaceBlank(FParame.getDeviceMode()));
		 FParame._appData.put("device_mac", FParame.getMacAddress(_context));
		 FParame._appData.put("tracker", tracker);	 
		
	    
		if (Runup_Debug) {
			Log.d(TAG, "game_name(@STRING) = " + FParame._appData.get("game_name"));
			Log.d(TAG, "Cooper ID = " + FParame._appData.get("cooper_id"));
			// Keys are logged only as "[hidden]" or null, so debug output shows whether they exist
			// without printing them.
			Log.d(TAG, "Cooper key = " + (FParame._appData.get("cooper_key") != null ? "[hidden]" : null));			
			Log.d(TAG, "APP ID = " + FParame._appData.get("app_id"));
			Log.d(TAG, "APP KEY = " + (FParame._appData.get("app_key") != null ? "[hidden]" : null));
			Log.d(TAG, "device_uuid  = " + FParame._appData.get("device_uuid"));
			Log.d(TAG, "device_imei  = " + FParame._appData.get("device_imei"));
			Log.d(TAG, "build_version = " + FParame._appData.get("build_version"));
			Log.d(TAG, "device_mode = " + FParame._appData.get("device_mode"));
			Log.d(TAG, "device_mac = " + FParame._appData.get("device_mac"));	
			Log.d(TAG, "ad_id = " + FParame._appData.get("ad_id"));
			Log.d(TAG, "appsflyerkey = " + ADTracker.AppsFlyerDevKey);
		}
		
		return true;
		
	}
	
	/**
	 * Clears isError, runs GetAppInfo off the main thread, and then posts to getConfigHandler,
	 * which sends the app-info request.
	 */
	public static void GetWebConfig(final Context context ,final Activity activity) {
		
		_context = context;
		isError = false;
		new Thread () {
			public void run () {
					Message msg = new Message();
					
					if(GetAppInfo(context, activity)){
						msg.obj = true;
					}else{
						msg.obj = false;
					}	
				
					getConfigHandler.sendMessage(msg);						
			}
		}.start();
	};

	private static Context _cContext;

	/**
	 * Created without an explicit Looper, so it handles messages on the thread that first loaded
	 * this class.
	 */
	private static Handler getConfigHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// set sdk
			HttpConnect.register_Listener(RunupListener);
			// The context that GetWebConfig was given.
			HttpConnect.sUrl = CreateURL.CreateAppinfoURL(_context);
			// Sends the request only after GetAppInfo has filled _appData, because the message is
			// posted after it returns.
			HttpConnect.Gethttp(TAG);

		}
	};

	public static boolean isError = false;
	public static boolean isFinish = false;
	
	/**
	 * Sets isError when ErrorCode is above zero or the response is rejected, and isFinish only on
	 * a handled response. GetWebConfig clears isError before each new request.
	 */
	static HttpListener RunupListener = new HttpListener() {
		@Override
		public void onRequest(String Request, int ErrorCode) {
			if (Runup_Debug) {
				Log.d(TAG, Request);
			}
			// A positive ErrorCode marks failure without parsing the response; zero or a negative
			// code passes the body to RequestAppInfoHandleDo.
			if (ErrorCode > 0) {
				isError = true;
			} else {
				if (RequestHandle.RequestAppInfoHandleDo(Request)) {
					isFinish = true;
				} else {
					isError = true;
				}
			}

		}
	};

	/**
	 * Forwards the position, size and padding values unchanged to MainButton.MemberButton on the
	 * UI thread.
	 */
	public static void MainButton(final  Activity  activity, final  boolean  isCanMove,final  int  Iconheight,final  int  Iconwidth, final  int  getPaddingLeft,final  int   getPaddingTop,final  int  getPaddingRight,final   int  getPaddingBottom)   {
		
		final Activity act = activity;
        act.runOnUiThread(new Runnable() {
            public void run() {
            	MainButton.MemberButton(act, isCanMove, Iconheight, Iconwidth, getPaddingLeft, getPaddingTop, getPaddingRight, getPaddingBottom);
            }
        });		
	}
	
	
}
