/*
 * Retries the create-character report kept in preferences until the server accepts it. start posts
 * an attempt after 20000 ms. Each attempt reads the stored value and sends it as a GET. The
 * listener then either stores the "null" marker and stops, or schedules another try 20000 ms
 * later. The runnable allows at most 10 attempts, counted in runingCount and reset by start.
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

import java.util.HashMap;

public class ReSendCharacterData {

	private static final String TAG = "ReSendCharacterData";
	static int checkTime = 20000;
	static int runingCount;
	static Activity _activity;
	static String preName;
	static String _Game_ID;
	static Context _context;
	
	private static Handler handler = new Handler();
	private static Runnable ReSendStart = new Runnable() {
		@Override
		public void run() {

			if (runingCount < 10) {
				ReSendCharacterDo();
			} else {
				handler.removeCallbacks(ReSendStart);
			}

		}
	};
    
	public static void start(Activity activity) {
		runingCount = 0;
		_activity = activity;
		_context = activity;
		// The key joins the logged-in user_id and sid, so a pending value belongs to one user on
		// one server.
		preName = "CreateCharacter_"+FParame._LoginData.get("user_id")+"serverId_"+FParame._LoginData.get("sid");
		handler.postDelayed(ReSendStart, checkTime);
	}
	static boolean isresending = false;
	public static void ReSendCharacterDo() {
		
		if (!isresending) {
			runingCount += 1;
			isresending = true;
			try {
				_Game_ID = FParame.ReadPreferences(_activity,
						 preName);
			} catch (Exception e) {
				_Game_ID  = null;
			}
			
			// A read that throws or returns null, or the "null" marker, sends nothing and posts no
			// new timer, which ends the retries.
			if (_Game_ID != null && !_Game_ID.equals("null")) {
				HashMap<String, String> WebParame = new HashMap<String, String>();
				// A stored "-1" still sends the request, but with no user_id parameter; any other
				// value is sent as user_id.
				if(!(_Game_ID.equals("-1"))){
				WebParame.put("user_id", _Game_ID);
				}
				// The listener and URL are static HttpConnect state, set before Gethttp.
				HttpConnect.register_Listener(RoleListener);
				HttpConnect.sUrl = CreateURL.CreateRoleURL(WebParame);
				HttpConnect.Gethttp(TAG);
			} else {
				isresending = false;
			}
		}
	}

	static HttpListener RoleListener = new HttpListener() {

		@Override
		public void onRequest(String Request, int ErrorCode) {
			Log.d(TAG, Request);

			
			if (RequestHandle.RequestCreateCharacterHandleDo(Request)) {

				// Storing "null" marks the report as done, so a later start finds nothing to send.
				FParame.SavePreferences(_context, preName, "null");
				isresending = false;
				handler.removeCallbacks(ReSendStart);
				Log.d(TAG, "Set Role Success ");
			}else{
			    isresending = false;
			    handler.postDelayed(ReSendStart, checkTime);
			    Log.d(TAG, "RESEND RoleListener XXXX ERROR ");
			}
			
		}
	};
}
