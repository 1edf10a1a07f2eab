/*
 * Checks server replies for several request types and copies accepted values into shared static
 * state. Each method turns the reply text into a string map with FParame.GetJSONObject, applies
 * some mix of an error-field check, RunupUserKey.CheckClientKey and field tests, and returns true
 * when the reply is accepted. On rejection it returns false, usually after putting a message in
 * FParame.ErrorString for the caller. Order matters: RequestOpenIdHandleDo compares against app_id
 * and cooper_id in FParame._appData, which RequestAppInfoHandleDo fills, and LoginDataHandleDo
 * replaces FParame._LoginData while the other writers add to it.
 */
package com.milelix.httpconn;

import android.app.Activity;
import android.util.Log;

import com.milelix.activity.AppPurchase;
import com.milelix.login.Passport;
import com.milelix.login.RunupUserKey;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class RequestHandle {

	public static String TAG =  "RequestHandle";
	/**
	 * Status text taken by RequestWebVerifyHandleDo from the last reply that got past its key and
	 * error checks; null when that reply had no status.
	 */
	public static String WebVerifyReturn;
	
	/**
	 * Runs the client key check before the error field, then accepts only a status of 1 or 10101.
	 * A reply without status throws on the length call and ends in the silent catch, so false
	 * comes back with ErrorString untouched; an empty status sets its own message, and any other
	 * status returns false with no new message.
	 */
	public static boolean RequestWebVerifyHandleDo(String _Request){
		
		HashMap<String, String> Verifydata = FParame.GetJSONObject(_Request);
		
		try{
			
		//Verify Clint Key
		if(!RunupUserKey.CheckClientKey(_Request)){			
			 FParame.ErrorString = "Verify Clint Key Error";
			 return false;
		}				
		
		 if (!Error_DescriptionCheck(Verifydata)) return false;		 		 
	     WebVerifyReturn = Verifydata.get("status");	
		 if(WebVerifyReturn.length()>0){			 			 			 
            if(WebVerifyReturn.equals("1") || WebVerifyReturn.equals("10101")){
				 Verifydata.clear();
				 return true;
			 }
        }else{
       	   FParame.ErrorString = "WebVerifyHandleDo Error";
        }
		}catch(Exception e){			
		}
		return false;
	}
	
	/**
	 * Accepts only status 1; unlike most methods here it records its reason in the log and never
	 * in FParame.ErrorString.
	 */
	public static boolean RequestCreateCharacterHandleDo(String _Request){
		try{
	        //Verify Clint Key
			if(!RunupUserKey.CheckClientKey(_Request)){		
				Log.d(TAG, "client key error");
				return false;			
			 }
			HashMap<String,String> request = FParame.GetJSONObject(_Request);
			if(request.get("status")==null){
				Log.d(TAG, "status = null");
				return false;
			}else if(request.get("status").equals("1")){
				Log.d(TAG, "status = 1");
				return true;
			}
		}catch(Exception e){
			Log.d(TAG, "data error");
		}
		return false;
	}
	//---------------------------Invoice Num--------------------------------------------
    public static boolean RequestInvoiceNumHandleDo(String _Request){
    	
    	try{
        HashMap<String,String> WebParame = FParame.GetJSONObject(_Request);
    	if(!Error_DescriptionCheck(WebParame)) return false;  
    	
		 //Invoice Num Key
		if(!RunupUserKey.CheckClientKey(_Request)){			
			 FParame.ErrorString = "Invoice Num Clint Key Error";
			 return false;
		}	
		// Stored before the length test, so a rejected number still stays in
		// AppPurchase.FunmilyorderNo. The bounds are inclusive: 16 and 25 characters pass, 15 and
		// 26 fail; a missing orderno throws and is reported as a system error.
		AppPurchase.FunmilyorderNo = WebParame.get("orderno");
		if(AppPurchase.FunmilyorderNo.length() >=16 && AppPurchase.FunmilyorderNo.length() <= 25)
		{
			return true;
		}else
		{
			FParame.ErrorString = "Invoice Num Length Error";
			return false;
		}
    	}catch(Exception e){
    		Log.d(TAG, "----Invoice Num System Error-----" + e.toString());
    		FParame.ErrorString = "Invoice Num System Error";
    		return false;
    	}
	}	

	//---------------------------Server List Method--------------------------------------------
    public static boolean RequestServerListHandleDo(String _Request,Activity activity){    	
    	
    	HashMap<String,String> server = new HashMap<String,String>();
    	HashMap<String, String> ServerMap;
    	try{
		ServerMap = FParame.GetJSONObject(_Request);

    	if(!Error_DescriptionCheck(ServerMap)) return false;  		   		 
    	  //Server List Key
    	if(!RunupUserKey.CheckClientKey(URLDecoder.decode(_Request))){	
			Log.d(TAG, "-----Server List Clint Key Error-----");
			 FParame.ErrorString = "Server List Clint Key Error";
			 return false;
		}
    	}catch(Exception e){
    		Log.d(TAG, "-----Server List data error-----" + e.toString());
    		FParame.ErrorString = "Server List System Error";
    		return false;
    	}
 		   // This part runs outside the try, after validation. A userver value such as [3,7]
 		   // becomes the array {"3","7"} in FParame.Lastlogin and marks the user as returning;
 		   // without it FirstLogin is set true.
 		   if(ServerMap.get("userver")!=null){			   
 			   FParame.FirstLogin = false;			   
 				   try{
 				   FParame.Lastlogin = ServerMap.get("userver").replace("[", "").replace("]", "").split(",");
 				   }catch(Exception e){
 				   } 				  
 		   }else FParame.FirstLogin=true;
		HashMap<String,String> serverList = FParame.GetJSONObject(ServerMap.get("server_list"));
		// Only when the list has exactly one entry is its sid copied to Passport.sId; with zero or
		// several entries, or no sid, the method still returns true and leaves Passport.sId as it
		// was.
		if(serverList.size() !=1) return true; 
		Set<?> set = serverList.entrySet();
		Iterator<?> i = set.iterator();						
		while(i.hasNext()){
			Map.Entry me = (Map.Entry)i.next();
			server = FParame.GetJSONObject(me.getValue().toString());							
			if(server.get("sid") !=null){				
				  Passport.sId = server.get("sid");
				  return true;
			}
		}
		return true;
		
	}	
	
    //---------------------------OpenId Method--------------------------------------------
	public static boolean RequestOpenIdHandleDo(String _Request){
		HashMap<String, String> openidmap = new HashMap<String, String>();
		try{
			openidmap = FParame.GetJSONObject(_Request);			
			// Unlike Error_DescriptionCheck, any error field, even an empty one, rejects the reply
			// here.
			if(openidmap.get("error") !=null)
			{
				FParame.ErrorString = openidmap.get("error");
				return false;
			}			
			//Check Openid Key
			if(!RunupUserKey.CheckClientKey(_Request)){
			 FParame.ErrorString = "OpenId Clint Key Error";
			 return false;
			 }
					
			if(openidmap.get("game_account")==null || openidmap.get("game_account").length() < 0)
            {
				FParame.ErrorString = "OpenId Error";
				return false;
            }
			
			if(openidmap.get("game_check_key")== null || openidmap.get("game_check_key").length() < 0)
            {
				FParame.ErrorString = "OpenId Error";
				return false;
            }
			// Both ids must equal the values in FParame._appData; if _appData has no app_id,
			// equals(null) is false and the reply is rejected.
			if(openidmap.get("app_id")==null || !openidmap.get("app_id").equals(FParame._appData.get("app_id"))) {				
				FParame.ErrorString = "app id Error";
				return false;
            }
			if(openidmap.get("cooper_id")==null || !openidmap.get("cooper_id").equals(FParame._appData.get("cooper_id"))){							             
					FParame.ErrorString = "cooper id Error";
					return false;
		    }
			}catch(Exception e){				
				FParame.ErrorString = e.toString();
				return false;		
			}
			// Added to the existing _LoginData without clearing it; the reply's time field is
			// stored as game_account_time, and a missing sid stores null.
			FParame._LoginData.put("game_account", openidmap.get("game_account"));
			FParame._LoginData.put("game_check_key", openidmap.get("game_check_key"));
			FParame._LoginData.put("game_account_time", openidmap.get("time"));
			FParame._LoginData.put("sid", openidmap.get("sid"));			
			return true;
	}	
	
	//---------------------------App Information Method--------------------------------------------
    public static boolean RequestAppInfoHandleDo(String _Request){
    	boolean result = false;
    	try{
				HashMap<String,String> answer = FParame.GetJSONObject(_Request);

				// The wanted settings sit in a nested JSON string under mobile_config. They are
				// merged into FParame._appData with putAll, so keys from earlier replies stay
				// unless overwritten, and the login, recharge and stime checks run on the merged
				// map, naming the first missing one.
				if (answer.containsKey("mobile_config")) {									
					String mobile_config = answer.get("mobile_config");
					// Game_Sign is set before any check, so it changes even when the reply is
					// later rejected.
					Funmilyframework.Game_Sign = answer.get("app_sign");
					System.out.println(" Game_Sign : "+Funmilyframework.Game_Sign);
					HashMap<String,String> appData = FParame.GetJSONObject(mobile_config);
					appData.put("client_time", FParame.getThisUnixTime());
					FParame._appData.putAll(appData);
					
					if(FParame._appData.get("login") == null ){
						FParame.ErrorString = "Login Url is Null";
						result=false;
					}
					else if(FParame._appData.get("recharge") == null ){
						FParame.ErrorString = "recharge Url is Null";
						result=false;
					}
					else if(FParame._appData.get("stime") == null ){
						FParame.ErrorString = "Server Time Time is Null";
						result=false;
					}
					else	result=true;							
				}else{
					 result=false;
					 FParame.ErrorString="mobile_config Error (RequestAppInfoHandleDo)";						
				}
    	}catch(Exception e){
    		Log.d(TAG, "-----Save AppInfo Error-----" + e.toString());
    		FParame.ErrorString = "AppInfo System Error";
    		result=false;
    	}
    	return result;
	}
    public static boolean RequestRecoverCodeHandleDo(String _Request){
    	try{
    		if(RunupUserKey.CheckClientKey(_Request)){
    			HashMap<String, String> _value = FParame.GetJSONObject(_Request);
    			// The code must be exactly 7 characters; a rejected code or failed key check
    			// returns false without touching ErrorString, which is set only when an exception
    			// occurs.
    			if(_value.get("recover_code")!=null && _value.get("recover_code").length()==7){
    				FParame._LoginData.put("recover_code", _value.get("recover_code"));
    				return true;
    			}
    		}
    	}catch(Exception e){
    		FParame.ErrorString = " Recover Code Handle Error";
    		System.out.println(FParame.ErrorString);
    	}
		return false;
	}
    public static boolean RequestADInfoHandleDo(String _Request){
    	boolean result = false;
    	try{
    		HashMap<String, String> answer = FParame.GetJSONObject(_Request);
    		System.out.println(answer);
    		// No key or error check here: any reply whose data field parses replaces
    		// FParame._ADidlabel and returns true.
    		FParame._ADidlabel = FParame.GetJSONObject(answer.get("data"));  
    		result = true;
    	}catch(Exception e){
    		FParame.ErrorString = "ADInfo System Error";
    		result = false;
    	}
    	return result;
	}
    
//---------------------------Login Method--------------------------------------------
    public static boolean LoginDataHandleDo(String _Request,Activity activity) throws UnsupportedEncodingException, JSONException {
    	boolean result = false;
    	if(Funmilyframework.Runup_Debug)Log.d(TAG, "LoginDataHandleDo");
    	HashMap<String, String> _value = FParame.GetJSONObject(_Request);

    	 // An error field with any content, even empty, takes priority over the key check and
    	 // becomes the message.
    	 if (_value.get("error") != null){
			  FParame.ErrorString = _value.get("error");
			  result=false;
		}
    	else if(RunupUserKey.CheckClientKey(_Request)){

    	String access_token=_value.get("access_token");
    	String time = _value.get("time");
    	String user_id=_value.get("uid");
    	String login_token=_value.get("login_token");
    	String recover = _value.get("recover_code");

    	 
    	// Tokens need at least 32 characters and the uid at least one, so a 31-character access
    	// token fails; the tests run in order and only the first failure is reported.
    	if(access_token==null || access_token.length() < 32)
         {
    		FParame.ErrorString = "Access Token Error";
			result =false;
         }
    	 else if(user_id==null || user_id.length() < 1)
         {
 			FParame.ErrorString = "User Id Error";
 			result =false;
          }
    	 else if(login_token==null || login_token.length() < 32)
         {
 			FParame.ErrorString = "User Id Error";
 			result =false;
         }
    	 else{
    		 // A new map replaces _LoginData, dropping any entries already in it, such as the
    		 // game_account and sid written by RequestOpenIdHandleDo.
    		 FParame._LoginData = new HashMap<String, String>();
    		 FParame._LoginData.put("access_token",access_token);
    		 FParame._LoginData.put("time",time);
    		 FParame._LoginData.put("user_id",user_id);
    		 FParame._LoginData.put("mode",_value.get("mode"));
    		 FParame._LoginData.put("login_token", login_token);
    		 FParame._LoginData.put("recover_code", recover);
    		 try {
				// result turns true only after all three values are saved; a failing save leaves
				// _LoginData filled but returns false.
				FParame.SavePreferences(activity, "access_token", access_token);
				FParame.SavePreferences(activity, "login_token", login_token);
			    FParame.SavePreferences(activity, "mode", _value.get("mode"));//login mode
			    result = true;
			 }catch (Exception e) {
			  FParame.ErrorString = "SavePreferences Error:"+e.getMessage();
			  result = false;
			 }

    	 }
    	}else{	         
			  FParame.ErrorString = "App Key Error";
			  result = false;
    	 }
    	
        return result;

    }
    /**
     * Applies the same checks as LoginDataHandleDo but updates the existing _LoginData instead of
     * replacing it, so its other entries survive, and stores neither time nor recover_code.
     */
    public static boolean BindDataHandleDo(String _Request, Activity activity) throws UnsupportedEncodingException, JSONException {
    	boolean result = false;
    	if(Funmilyframework.Runup_Debug)Log.d(TAG, "BindDataHandleDo");
    	HashMap<String, String> _value = FParame.GetJSONObject(_Request);

    	 if (_value.get("error") != null){
			  FParame.ErrorString = _value.get("error");
			  result=false;
		}
    	else if(RunupUserKey.CheckClientKey(_Request)){

    	String access_token=_value.get("access_token");
    	String user_id=_value.get("uid");
    	String login_token=_value.get("login_token");

    	 
    	if(access_token==null || access_token.length() < 32)
         {
    		FParame.ErrorString = "Access Token Error";
			result =false;
         }
    	 else if(user_id==null || user_id.length() < 1)
         {
 			FParame.ErrorString = "User Id Error";
 			result =false;
          }
    	 else if(login_token==null || login_token.length() < 32)
         {
 			FParame.ErrorString = "User Id Error";
 			result =false;
         }
    	 else{
    		 FParame._LoginData.put("access_token",access_token);
    		 FParame._LoginData.put("user_id",user_id);
    		 FParame._LoginData.put("mode",_value.get("mode"));
    		 FParame._LoginData.put("login_token", login_token);
    		 try {
				FParame.SavePreferences(activity, "access_token", access_token);
				FParame.SavePreferences(activity, "login_token", login_token);
			    FParame.SavePreferences(activity, "mode", _value.get("mode"));//login mode
			    result = true;
			 }catch (Exception e) {
			  FParame.ErrorString = "SavePreferences Error:"+e.getMessage();
			  result = false;
			 }

    	 }
    	}else{	         
			  FParame.ErrorString = "App Key Error";
			  result = false;
    	 }
    	
        return result;
    }
//----------------------------Description Check---------------------------------------------	
    private static boolean Error_DescriptionCheck(HashMap<String, String> returnMap){    		
  		 //Error Description Return
  		if(returnMap.get("error")!=null && returnMap.get("error").length() >0 ){
  		 FParame.ErrorString = returnMap.get("error");
  		 return false;  		 
  		}
  		return true;
  	}
    
}
