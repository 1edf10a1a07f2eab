/*
 * Fetches the text at sUrl on a new background thread and reports it to one registered
 * HttpListener. The worker stores the body in the shared static request and posts a message. The
 * handler then calls ClassReturn, which sorts the reply into a time out, valid JSON (possibly cut
 * out of surrounding text) or bad data, sets ErrorCode and FParame.ErrorString, and calls
 * onRequest. Since all state is static, sUrl and the listener must be set before Gethttp, and
 * overlapping calls share the same request and thread fields.
 */
package com.milelix.httpconn;

import android.os.Handler;
import android.os.Message;

import com.milelix.tools.FParame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class HttpConnect {
	
	private static final String TAG = "HttpClient";
	/**
	 * Body of the latest response, written by the worker thread and read by ClassReturn; it may be
	 * replaced by the JSON text cut out of it.
	 */
	private static String request;
	public static  String sUrl;
	/**
	 * 0 when the reply holds valid JSON, 1 for a time out or bad data; passed to the listener
	 * together with request.
	 */
	private static int ErrorCode;
	private static Thread thread;
	public static HttpListener _httplistener;
	
	/**
	 * Created when the class loads, so handleMessage runs on the looper of that thread and each
	 * finished request is reported there.
	 */
	static Handler MessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            ClassReturn(msg);
            thread.interrupt();                                            
        }
    };

	private static void ClassReturn(Message mes) {
		// Time outs are recognised by the marker text that get_url_contents and
		// getStringFromInputStream return in place of a body.
		if(request.equals("TimeOut"))
		{
			FParame.ErrorString = "Time Out";
			ErrorCode=1;
			onRequest();
			return;						
		}
		else if(request.length()!=0)
		{
			if(TesJsonString(request))
			{
				ErrorCode = 0;
				onRequest();
				return ;				
			}
			else
			{
				FParame.ErrorString = "Data Error";
				ErrorCode=1;
				onRequest();
				return ;			
			}
		}
		else
		{
			FParame.ErrorString = "Data Error";
			ErrorCode=1;
			onRequest();
			return ;			
		}
	}
	//register linstener
	public static void register_Listener(HttpListener mListener){
		_httplistener = mListener;
	}
	/**
	 * Requires register_Listener to have run first, since _httplistener is used without a check.
	 */
	public static void onRequest(){
		_httplistener.onRequest(request,ErrorCode);
	}
	
	private static boolean TestJson(String _request)
	{
		try
		{
			new JSONObject(_request);
		    return true;
		}
		catch (Exception e) 
		{
		     return false;
		}
	}
	
	private static boolean TesJsonString(String _request)
	{
		if(TestJson(_request))
		{
			return true;
		}
		else
		{
			// Falls back to the outermost braces; when that part parses, request is replaced so
			// the listener receives only the JSON part.
			String temp=TestIndexOfJsonString(_request) ;
			if(TestJson(temp))
			{
				request = temp;
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	private static String TestIndexOfJsonString(String _request)
	{
		int start = 0;
		int end = 0;
		
		// For ok{"a":1}! start is 2 and end is 8, so substring(2, 9) yields {"a":1}; with no { or
		// with the last } before it, the text comes back unchanged and fails the second TestJson
		// again.
		start = _request.indexOf("{");
		end = _request.lastIndexOf("}");
		
		if(start>=0 && end>start)
		{
			String temp = _request.substring(start,end+1);			
			return temp;
		}
		else
		{
			return _request;
		}
		
	}

	public static void Gethttp(String classname) {
		thread = new Thread() {
			 public void run() {
				 Message msg = new Message();

				 try{
					 HttpConnect hc = new HttpConnect();
					 request = hc.get_url_contents(sUrl, null);
					 msg.obj = TAG; 
				 }catch(Exception e){
					 msg.obj = "Error"; 
					 e.printStackTrace();
				 }
				 MessageHandler.sendMessage(msg);
			 }
        };
        thread.start();
              
        
	}

	public  String get_url_contents(String url, List<NameValuePair> params)
	{
		try{
			HttpClient httpClient = GSSLSocketFactory.createMyHttpClient();
			// Both the connect wait and the read wait are 10000 ms; a stall past either throws and
			// is reported as TimeOut.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000); // 请求超时

			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000); // 读取超时

			HttpGet get = null;

			if (params == null || params.size() == 0) {
				get = new HttpGet(url);
			} else {
				// With params a=1 and b=x y the URL gains ?a=1&b=x+y.
				url += "?"
						+ URLEncodedUtils.format(params, "utf-8");

				get = new HttpGet(url);
			}

			HttpResponse response = httpClient.execute(get);

			HttpEntity entity = response.getEntity();

			String previousStr;

			// A reply without a body is reported the same way as a failed connection.
			if (entity != null) {
				InputStream is = entity.getContent();
				previousStr = getStringFromInputStream(is);
				is.close();
					
			}else previousStr="TimeOut";
			
			
			return previousStr;
		}catch(Exception e){
			System.out.println("out : "+e.toString());	
			return "TimeOut";
		}
			
	}
	
	public String getStringFromInputStream(InputStream in) {

		if (in == null)
			return null;

		byte[] data = new byte[1024];
		int count = -1;

		ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();

		try {
			while ((count = in.read(data)) != -1) {
				mByteArrayOutputStream.write(data,  0,  count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// a body cut off is no answer
			return "TimeOut";
		}

		// Decoded with the platform default charset.
		String result = new String(mByteArrayOutputStream.toByteArray());

		return result;
	}

}
