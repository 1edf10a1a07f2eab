/*
 * Shows a server-supplied text message once per user, and only when the device is not on WiFi,
 * which includes having no connection at all. Start stores the activity in a static field and then
 * calls CheckFirstLogin, so Start must run before anything else here. CheckFirstLogin looks for a
 * per-user flag in a private preferences file. If the flag is missing, it shows a loading
 * indicator, writes the flag and starts a background thread that downloads the page. Back on the
 * UI thread, that thread closes the loading indicator and shows any text it got in a dialog that
 * cannot be cancelled.
 */
package com.milelix.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.milelix.httpconn.HttpConnect;

public class FirstLoginMessage
{
	public final static int NETWORKTYPE_INVALID = 0;	
	public final static int NETWORKTYPE_WAP = 1;	
	public final static int NETWORKTYPE_2G = 2;
	public final static int NETWORKTYPE_3G = 3;
	public final static int NETWORKTYPE_WIFI = 4;
	/**
	 * Name of the preferences file that SavePreferences and ReadPreferences share.
	 */
	public static String _ShareFile = "13579zed";	
	/**
	 * Result of the last getNetWorkType call. A connected network that is neither WIFI nor MOBILE
	 * leaves the previous value in place.
	 */
	static int mNetWorkType = 0;
	static Activity activity;
	static Thread thread;
	
	public static void Start(Activity _activity)
	{
		activity = _activity;
		CheckFirstLogin();
	}
	public static void SavePreferences(Context context, String key, String value)
	{
		SharedPreferences preferences = context.getSharedPreferences(_ShareFile, Context.MODE_PRIVATE);
		preferences.edit().putString(key, value).commit();
	}
	
	public static String ReadPreferences(Context context, String key)
	{
		SharedPreferences settings = context.getSharedPreferences(_ShareFile, Context.MODE_PRIVATE);
		return settings.getString(key,null);
	}
	
	public static void CheckFirstLogin() 
	{
		String user_id = FParame._LoginData.get("user_id");
		String login_result = ReadPreferences(activity, user_id);

		// NETWORKTYPE_INVALID (0) and the MOBILE result (3) are both below NETWORKTYPE_WIFI (4). A
		// user with no stored flag is therefore handled both offline and on mobile data.
		if (login_result == null && getNetWorkType(activity) < NETWORKTYPE_WIFI) {
			FParame.showLoading(activity, "Loading...");			
			// The flag is written before the download. A failed fetch is not retried for this
			// user. The stored value is the user id itself, and only its presence is checked.
			SavePreferences(activity, user_id, user_id);
			thread = new Thread(new Runnable(){public void run(){GetMobileConfigDoIt();}});
			thread.start();
		}
	}
	public static int getNetWorkType( Context context )
	{  
	    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);            
	    NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();

	    if( (activeNetInfo != null) && (activeNetInfo.isConnected()) )
	    {
	    	// MOBILE always maps to NETWORKTYPE_3G, so this method never returns the WAP or 2G
	    	// constants.
	    	String type = activeNetInfo.getTypeName();
	    	if ( type.equalsIgnoreCase("WIFI") )
	    		mNetWorkType = NETWORKTYPE_WIFI;
	    	else if ( type.equalsIgnoreCase("MOBILE") )
	    		mNetWorkType = NETWORKTYPE_3G;
	    }
	    else
	    	mNetWorkType = NETWORKTYPE_INVALID;

	    return mNetWorkType;
	}
	
	static void GetMobileConfigDoIt()
	{
		String uri = FParame.MobileConfigURL + FParame._appData.get("app_id") + ".html";
		System.out.println(" GetMobileConfigDoIt : " + uri );
		final String request = new HttpConnect().get_url_contents(uri,null);		
		if (request != null)
			Log.d("FirstLoginMessage",request);
		// A null result, an empty result or the literal "TimeOut" all count as no message.
		if (request != null && !request.equals("TimeOut") && request.length() >= 1) 
		{
			// The dialog and the loading indicator are touched only through runOnUiThread, because
			// this method runs on the worker thread.
			activity.runOnUiThread(new Runnable(){
				public void run()
				{
					FParame.CloseLoading();					
					MessageDialog(request);
				}
			});
		}else{
			// No message: the loading shown by CheckFirstLogin still closes.
			activity.runOnUiThread(new Runnable(){public void run(){FParame.CloseLoading();}});
		}
    }
	
	static void MessageDialog(String str)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(str).setCancelable(false);
		// The only button dismisses the dialog. Since it is not cancelable, this is the one way to
		// close it.
		dialog.setPositiveButton("我知道了！",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { dialog.dismiss();} });
		AlertDialog alert = dialog.create();
		alert.show();    	
	}
}
