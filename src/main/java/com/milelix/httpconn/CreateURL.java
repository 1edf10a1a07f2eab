/*
 * Builds GET URLs for the game platform API. Each public builder fills a HashMap with
 * call-specific fields, mostly read from FParame._LoginData, and merges in the device fields from
 * CreateBasicParame. It then passes the map to CreateParame. CreateParame adds app identity, a
 * Unix time and "os", signs the map through RunupUserKey.getClientKey, and joins the usable
 * entries into a query string. Most builders append that string to FParame.APIURL; the login
 * builders take the base url as an argument. Maps passed in by callers are changed in place. Pair
 * order follows HashMap iteration, so it is unspecified.
 */
package com.milelix.httpconn;

import android.content.Context;
import android.util.Log;

import com.milelix.login.RunupUserKey;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class CreateURL {
	
	public static String TAG = "FCreateURL";
	public static String APIMETHOD = "method=tokenLogin" ;
	/**
	 * Description:建立儲值訂單編號
	 */
	public static String CreateInvoiceNumURL(String server_Id,String productid){
		Log.d(TAG,"CreateInvoiceNumURL #1") ;
		HashMap<String, String> WebParame = new HashMap<String, String>() ;		
		WebParame.put("product_id", productid);
		WebParame.put("uid", FParame._LoginData.get("user_id"));
		WebParame.put("mode", FParame._LoginData.get("mode"));
		WebParame.put("openid", FParame._LoginData.get("game_account"));
		WebParame.put("sid", GetsId(server_Id));	
		WebParame.put("pay_code", "google");	
		WebParame.put("access_token", FParame._LoginData.get("access_token"));
		WebParame.put("group", "Recharge");	
		WebParame.put("api", "Orderno");
		WebParame.putAll(CreateBasicParame());
		String parame = CreateParame(WebParame);
		if(Funmilyframework.Runup_Debug){
			Log.d(TAG,FParame.APIURL + "?" + parame);
		}
		WebParame.clone() ;
		return  FParame.APIURL + "?" + parame  ;
	}
	public static String CreatADCodeURL(){
	 
		// Unlike the other builders, this URL points at a fixed tracker endpoint and carries only
		// app_id, with no signing and no shared fields.
		return "http://mobile.example/openapi/index.php?method=publicapi&api=tracker&app_id="+FParame._appData.get("app_id") ;
	}
	
	/**
	 * Recovery uses exactly the same request as a purchase check, so both reach api Checkgg.
	 */
	public static String CreateRecoveryURL(String server_Id,String productid,String Signature,String orderReceipt) {
		
		return  CreatePurchaseURL(  server_Id,  productid,  Signature,  orderReceipt);
	}
	private static String GetsId(String server_Id){
		if(server_Id.equals(FParame._LoginData.get("sid"))){
			 
			return  FParame._LoginData.get("sid");
		}else{
			
			return server_Id ;
		}
				
		
	}
	/**
	 * Purchase check (api Checkgg). Signature and receipt are URL-encoded here because
	 * CreateParame writes values unencoded; the other fields go as they are.
	 */
	public static String CreatePurchaseURL(String server_Id,String productid,String Signature,String orderReceipt) {
		Log.d(TAG,"CreatePurchaseURL #1") ;
		HashMap<String, String> WebParame = new HashMap<String, String>() ;		
		WebParame.put("productid", productid);
		WebParame.put("uid", FParame._LoginData.get("user_id"));
		WebParame.put("openid", FParame._LoginData.get("game_account"));
		WebParame.put("mode", FParame._LoginData.get("mode"));
		WebParame.put("sid", GetsId(server_Id));
		WebParame.put("signature", FParame.UREncode(Signature));
		WebParame.put("usertoken", FParame.UREncode(orderReceipt));
		WebParame.put("access_token", FParame._LoginData.get("access_token"));
		WebParame.put("group", "Recharge");	
		WebParame.put("api", "Checkgg");	
		WebParame.putAll(CreateBasicParame());
		String parame = CreateParame(WebParame);
		if(Funmilyframework.Runup_Debug){
			Log.d(TAG,FParame.APIURL + "?" + parame);
		}
		WebParame.clone() ;
		return  FParame.APIURL + "?" + parame  ;
	}
	/**
	 * Server list request: group game, api server, with the session token and mode.
	 */
	public static String CreateServerListURL(){
		Log.d(TAG," CreateServerListURL ");
		HashMap<String, String> WebParame = new HashMap<String, String>() ;
		WebParame.put("access_token", FParame._LoginData.get("access_token"));
		WebParame.put("mode", FParame._LoginData.get("mode"));
		WebParame.put("group", "game");	
		WebParame.put("api", "server");	
		WebParame.putAll(CreateBasicParame());		
		String parame = CreateParame(WebParame);		
		if(Funmilyframework.Runup_Debug){
			Log.d(TAG,FParame.APIURL + "?" + parame);
		}
		return  FParame.APIURL + "?" + parame  ;
	}	
	
	public static String CreateOpenIdURL(){
		Log.d(TAG," CreateOpenIdURL ");
		String sId ;		
		// In single-server mode the sid is sent as "0"; otherwise it is the sid stored in the
		// login data.
		if(FParame.SingleServerMode){
			sId = "0" ;
		}else{
			sId = FParame._LoginData.get("sid") ;
		}
		HashMap<String, String> WebParame = new HashMap<String, String>() ;
		WebParame.put("access_token", FParame._LoginData.get("access_token"));
		WebParame.put("mode", FParame._LoginData.get("mode"));
		WebParame.put("group", "game");	
		WebParame.put("api", "active");	
		WebParame.put("sid", sId);	
	    WebParame.putAll(CreateBasicParame());
	    String parame = CreateParame(WebParame);
		if(Funmilyframework.Runup_Debug){
			Log.d(TAG,FParame.APIURL + "?" + parame);
		}
		return  FParame.APIURL + "?" + parame ;
	}
	
	public static String CreateRecoverCodeURL(){
		Log.d(TAG," CreateRecoverCodeURL  ");
		HashMap<String, String> WebParame = new HashMap<String, String>() ;
		WebParame.put("access_token", FParame._LoginData.get("access_token"));
		WebParame.put("mode", FParame._LoginData.get("mode"));
		WebParame.put("group", "game");	
		WebParame.put("api", "recover");		
		WebParame.put("uid", FParame._LoginData.get("user_id"));
		WebParame.putAll(CreateBasicParame());
		String parame = CreateParame(WebParame);
		if(Funmilyframework.Runup_Debug){
			Log.d(TAG,FParame.APIURL + "?" + parame);		
		}
		return  FParame.APIURL + "?" + parame  ;
		
	}
	
	/**
	 * Adds the role request fields into the caller's own map, which keeps them after the call
	 * returns.
	 */
	public static String CreateRoleURL(HashMap<String, String> WebParame){
		Log.d(TAG," CreateRoleURL ");
		WebParame.put("access_token", FParame._LoginData.get("access_token"));
		WebParame.put("mode", FParame._LoginData.get("mode"));
		WebParame.put("group", "game");	
		WebParame.put("api", "role");		
		WebParame.put("sid", FParame._LoginData.get("sid"));
		WebParame.putAll(CreateBasicParame());
		String parame = CreateParame(WebParame);
		if(Funmilyframework.Runup_Debug){
			Log.d(TAG,FParame.APIURL + "?" + parame);		
		}
		return  FParame.APIURL + "?" + parame  ;
	}
	
	/**
	 * Same api "active" as CreateOpenIdURL, but it sends server_index instead of sid.
	 */
	public static String CreateActsIdURL(String Server_Index){
		Log.d(TAG," CreateActsIdURL ");
		HashMap<String, String> WebParame = new HashMap<String, String>() ;
		WebParame.put("access_token", FParame._LoginData.get("access_token"));
		WebParame.put("mode", FParame._LoginData.get("mode"));
		WebParame.put("group", "game");	
		WebParame.put("api", "active");	
		WebParame.put("server_index", Server_Index);	
	    WebParame.putAll(CreateBasicParame());
	    String parame = CreateParame(WebParame);
		if(Funmilyframework.Runup_Debug){
			Log.d(TAG,FParame.APIURL + "?" + parame);		
		}
		return  FParame.APIURL + "?" + parame  ;
	}
		

	/**
	 * First login via the given url. Mode is not set here, so the caller's map must already carry
	 * whatever mode it needs.
	 */
	public static String CreateLoginURL(HashMap<String, String> WebParame , String url){
		Log.d(TAG,"Login Step #1");
		WebParame.put("method", "firstLogin");		
		WebParame.putAll(CreateBasicParame());
		String parame = CreateParame(WebParame);
		if(Funmilyframework.Runup_Debug){
			Log.d(TAG,url + "?" + parame);
		}
		return  url + "?" + parame ;		 		
	}
	
	/**
	 * Token login: the same flow as first login, with method tokenLogin and the given login_token.
	 */
	public static String CreateTokenLoginURL(HashMap<String, String> WebParame , String url , String login_token){
		Log.d(TAG,"CreateTokenLoginURL Step #1");
		WebParame.put("login_token", login_token);
		WebParame.put("method", "tokenLogin");		
		WebParame.putAll(CreateBasicParame());
		String parame = CreateParame(WebParame);
		if(Funmilyframework.Runup_Debug){
			Log.d(TAG,url + "?" + parame);	 
		}
		return  url + "?" + parame ;		 		
	}
	
	/**
	 * Description:內部平台登入
	 */
	public static String CreateMilelixLoginURL(String url ){
		Log.d(TAG,"CreateMilelixLoginURL Step #1");
		HashMap<String, String> WebParame = new HashMap<String, String>() ;
		WebParame.put("method", "firstLogin");
		WebParame.put("mode", "4");
		WebParame.putAll(CreateBasicParame());
		String parame = CreateParame(WebParame);
		if(Funmilyframework.Runup_Debug){
			Log.d(TAG,url + "?" + parame);
		}
		return  url + "?" + parame ;		 		
	}
	
	/**
	 * First login with mode 1 added to the caller's map.
	 */
	public static String CreateFacebookLoginURL(HashMap<String, String> WebParame , String url ){
		Log.d(TAG,"CreateFacebookLoginURL Step #1");
		WebParame.put("method", "firstLogin");	
		WebParame.put("mode", "1");
		WebParame.putAll(CreateBasicParame());
		String parame = CreateParame(WebParame);
		if(Funmilyframework.Runup_Debug){
			Log.d(TAG,url + "?" + parame);
		}
		return  url + "?" + parame ;								
	}	
	
	/**
	 * Device fields sent with every signed request. Note that the imei key is filled from the
	 * ad_id entry and device_model from device_mode.
	 */
	public static HashMap<String, String> CreateBasicParame(){
		HashMap<String, String> WebParame = new HashMap<String, String>() ;	
		WebParame.put("build_version", FParame._appData.get("build_version")) ;
		WebParame.put("mac", FParame._appData.get("device_mac")) ;
		WebParame.put("imei", FParame._appData.get("ad_id")) ;
		WebParame.put("uuid", FParame._appData.get("device_uuid")) ;
		WebParame.put("app_version", FParame._appData.get("app_version")) ;
		WebParame.put("device_model", FParame._appData.get("device_mode")) ;
		
		return WebParame ;
	}
    
	// 加入共用參數與簽章後組成查詢字串
	private static String CreateParame(HashMap<String, String> WebParame){
		String time = FParame.getUnixTime();
		WebParame.put("facebookappid", FParame._appData.get("fbappid"));
		WebParame.put("package", FParame._appData.get("app_name"));
		WebParame.put("cooper_id", FParame._appData.get("cooper_id"));
		WebParame.put("time", time);
		// app_key is stored under app_secret only so the signing call sees it. It is then
		// overwritten with the computed key; if signing throws, the value becomes null and
		// getArrayURL drops the pair.
		WebParame.put("app_secret", FParame._appData.get("app_key"));	
		WebParame.put("app_id", FParame._appData.get("app_id"));	
		WebParame.put("os", "android");
		
	    String client_secret = null ;
		try {
			client_secret = RunupUserKey.getClientKey(WebParame);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebParame.put("app_secret", client_secret);
		ArrayList<String> listurl = getArrayURL(WebParame) ;
		String stringKey = listToString(listurl) ;
		WebParame.clone() ;
		return stringKey ;
	}
	
	   private static String xRoot() {
	        return isRoot() ? "1" : "0"; // 机器已经root检测指标
	    }

	    /**
	     * 是否root检测算法
	     */
	    private static boolean isRoot() {
	    	
	        String binPath = "/system/bin/su";
	        String xBinPath = "/system/xbin/su";
	        if (new File(binPath).exists() && isExecutable(binPath))
	            return true;
	        if (new File(xBinPath).exists() && isExecutable(xBinPath))
	            return true;
	        return false;
	    }
	    /* 是否可以执行检测算法 */
	 
	    private static boolean isExecutable(String filePath) {
	        Process p = null;
	        try {
	            p = Runtime.getRuntime().exec("ls -l " + filePath);
	            // 获取返回内容
	            BufferedReader in = new BufferedReader(new InputStreamReader(
	                    p.getInputStream()));
	            String str = in.readLine();
	            if (str != null && str.length() >= 4) {
	                char flag = str.charAt(3);
	                if (flag == 's' || flag == 'x')
	                    return true;
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            if (p != null) {
	                p.destroy();
	            }
	        }
	        return false;
	    }

	
	
	@SuppressWarnings("unchecked")
	private static ArrayList<String> getArrayURL(HashMap<String, String> Loginformation){
		  ArrayList<String> listurl = new ArrayList<String>();
		  Set<?> set = Loginformation.entrySet();
	      Iterator<?> iterator = set.iterator();
	      while(iterator.hasNext()) {	          
	          Map.Entry<String,String> mapentryx = (Map.Entry<String,String>)iterator.next();
	          String _value =null ;
	          if(mapentryx.getValue()!=null)_value =  FParame.ReplaceBlank(mapentryx.getValue().toString()) ;	          
			if(mapentryx.getValue()!=null&&_value != null && !_value.equals("null")  && !_value.equals("") && _value.toString().length()>0 && !_value.equals("Error")){	        	   
				listurl.add(mapentryx.getKey()+"="+mapentryx.getValue());  
	          }         
	      }
	      return listurl; 	    
	}
	
	/**
	 * List to String
	 */
	private static String listToString(List<String> stringList){
	
		if (stringList == null) {	            
			return null;	        
		}	        
		StringBuilder result = new StringBuilder();	       
		boolean flag = false;	        
		for (String string : stringList) {	           
			if (flag) {	               
				result.append("&");	            
			}else {	                
				flag = true;	                
				}           
			result.append(string);	       
			}	       
		return result.toString();
	}
	
	/**
	 * Appends cooper and app_id with "&" and no signing, so FParame.AppinfoURL must already
	 * contain a query string.
	 */
	public static String CreateAppinfoURL(Context contx) {		
		if(Funmilyframework.Runup_Debug){
			Log.d(TAG, FParame.AppinfoURL+"&cooper="+ FParame._appData.get("cooper_id")+"&app_id="+FParame._appData.get("app_id"));  
		}
		return FParame.AppinfoURL+"&cooper="+ FParame._appData.get("cooper_id")+"&app_id="+FParame._appData.get("app_id") ;
	}
}
