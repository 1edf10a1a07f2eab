/*
 * Retries sending a server id kept in preferences until the server accepts it, then starts
 * ReSendCharacterData. start posts the first attempt 20000 ms later. Each attempt reads the stored
 * id and, unless it is the "null" marker, sends a GET. The listener then either stores "null" and
 * stops or posts the next attempt. The runnable gives up once tryCount attempts have been made.
 */
package com.milelix.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.HttpConnect;
import com.milelix.httpconn.HttpListener;
import com.milelix.httpconn.RequestHandle;

public class ReSendActivityData {

	private static final String TAG = "ReSendActivityData";
	static int tryCount = 10;
	static int checkTime = 20000;
	/**
	 * Counts attempts that got past the isresending check; start resets it to 0.
	 */
	static int runingCount;
	static Activity _activity;
	static Context _context;
	static String preName;
	
	private static Handler handler = new Handler();
	private static Runnable ReSendStart = new Runnable() {
		@Override
		public void run() {

			if (runingCount < tryCount) {
				ReSendActivityServerDo();
			} else {
				handler.removeCallbacks(ReSendStart);
			}
		}
	};
    
	public static void start(Activity activity) {
		runingCount = 0;
		_activity = activity;
		_context = activity;
		// The key includes the logged-in user_id, so each user has a separate pending id.
		preName =  "SetActionServerId_" + FParame._LoginData.get("user_id");
		handler.postDelayed(ReSendStart, checkTime);
	}
	static boolean isresending = false;
	static String serverId = null;
	public static void ReSendActivityServerDo() {
		// Blocks overlapping requests; the answer clears the flag.
		if (!isresending) {
			
			runingCount += 1;
			
			isresending = true;
			try {
				serverId = FParame.ReadPreferences(_activity,
						 preName);
			} catch (Exception e) {
				serverId = "null";
			}
			
			// When nothing is pending, no new timer is posted, so retries stop.
			if (!serverId.equals("null")) {
				// The listener and URL are static HttpConnect state and must be set before
				// Gethttp.
				HttpConnect.register_Listener(setsIdListener);
				HttpConnect.sUrl = CreateURL.CreateActsIdURL(serverId);
				HttpConnect.Gethttp(TAG);
				
			} else {
				isresending = false;
			}
		}
	}
	
	static HttpListener setsIdListener = new HttpListener() {

		@Override
		public void onRequest(String Request, int ErrorCode) {
			Log.d(TAG, Request);
			
			if(RequestHandle.RequestOpenIdHandleDo(Request)){
				// On success the character resend chain starts, with its first try 20000 ms later.
				ReSendCharacterData.start(_activity);
				FParame.SavePreferences(_context, preName, "null");
				isresending = false;
				handler.removeCallbacks(ReSendStart);
				Log.d(TAG, "Set Sid Success ");
			}else{
				isresending = false;
				handler.postDelayed(ReSendStart, checkTime);
				Log.d(TAG, "RESEND SID XXXX ERROR ");
			}
			
		}

	};
}
