/*
 * Builds a signature over a parameter map and checks response signatures with it. SortString keeps
 * only entries whose cleaned value is non-empty and not "null" or "Error", and it drops "method".
 * It replaces the values of three list keys with "Array", URL-encodes the rest, adds the local
 * app_secret, and joins everything in reverse key order before handing it to a native method.
 * getClientKey returns that result for outgoing maps, while CheckClientKey recomputes it over a
 * parsed response and compares it with the response's own app_secret.
 */
package com.milelix.login;

import com.milelix.tools.FParame;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class RunupUserKey {
     private static String TAG = "KeySet";
     private static String _value = null;
     private static String SERVER_CLIENT_KEY;

    public native String getRunupUserKey(String value );

    public native String getRunupURLKey(String value_A,String value_B);

    public native String getRunupCooperKey(String value_A,String value_B);

    /**
     * The native methods are instance methods, so a new instance is created for each call.
     */
    public static String getclientkey(String value) {
        RunupUserKey rKey = new RunupUserKey();
        return rKey.getRunupUserKey(value);
    }

    public static String geturlkey(String value_A,String value_B) {
        RunupUserKey rKey = new RunupUserKey();
        return rKey.getRunupURLKey("16503251",value_B);
    }

    private static String SortString(HashMap<String, String> returnMap) throws JSONException, UnsupportedEncodingException {
        HashMap<String, String> SetClientKey = new HashMap<String, String>();

        Set<?> set = returnMap.entrySet();
        Iterator<?> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry mapentryx = (Map.Entry) iterator.next();
            _value = null;
            if(mapentryx.getValue() != null) {
                _value = FParame.ReplaceBlank(String.valueOf(mapentryx.getValue()));
            }
            // Entries that fail this filter are left out entirely rather than signed with an empty
            // value.
            if (mapentryx.getValue() != null && _value != null && !_value.equals("null") && !_value.equals("") && !(_value.toString().length() == 0) && !_value.equals("Error") )
            {
                if(mapentryx.getKey().toString().equals("server_list")) {
                    SetClientKey.put(URLEn("server_list"), URLEn("Array"));
                } else if(mapentryx.getKey().toString().equals("notify")){
                    SetClientKey.put(URLEn("notify"), URLEn("Array"));
                } else if (mapentryx.getKey().toString().equals("userver")) {
                    SetClientKey.put(URLEn("userver"), URLEn("Array"));
                } else if (mapentryx.getKey().toString().equals("method")) {
                    // "method" is left out of the signed parameters
                } else {
                    String getKey = URLEn(mapentryx.getKey().toString());
                    String getValue = URLEn(mapentryx.getValue().toString());
                    SetClientKey.put(getKey, getValue);
                }
            }
        }

        // Overwrites any app_secret taken from the map, so in CheckClientKey the response's own
        // app_secret never enters its signature input; this value is added without URL encoding.
        SetClientKey.put("app_secret",FParame._appData.get("cooper_key"));

        String z = URLEn("&");
        String y = URLEn("=");
        Object[] keys = SetClientKey.keySet().toArray();
        // Keys sort descending, e.g. b, app_secret, a. With values 1, S and "x y", the string
        // becomes b%3D1%26app_secret%3DS%26a%3Dx%20y once the trailing %26 is cut.
        Arrays.sort(keys,Collections.reverseOrder());
        StringBuilder buffer2 = new StringBuilder();

        for (int i = 0; i < keys.length; i++) {
            buffer2.append(keys[i]).append(y).append(SetClientKey.get(keys[i]));
            buffer2.append(z);
        }
        String plaintext = buffer2.toString();
        // drop the trailing encoded "&" ("%26")
        String Str = plaintext.substring(0,plaintext.length() - 3);

        Str = Str.replace("~", "%7E");
        String myclientkey = geturlkey("165032",Str);
        return myclientkey;
    }
    public static String getClientKey(HashMap<String, String> returnMap) throws UnsupportedEncodingException, JSONException {
        String myclientkey = SortString(returnMap);
        return myclientkey;
    }
    public static boolean CheckClientKey(String Result) throws UnsupportedEncodingException, JSONException {
        boolean clientkey = false;
        SERVER_CLIENT_KEY = "";
        // When GetJSONObject returns null, nothing is signed and the result stays false.
        HashMap<String, String> returnMap = FParame.GetJSONObject(Result);
        if (returnMap != null) {
            SERVER_CLIENT_KEY = returnMap.get("app_secret");
            String myclientkey = SortString(returnMap);
            if (myclientkey.equals(SERVER_CLIENT_KEY) || myclientkey == SERVER_CLIENT_KEY) {
                clientkey = true;
            }else {
                clientkey = false;
            }
        }
        return clientkey;
    }
    /**
     * URLEncoder form-encodes a space as '+' and leaves '*' as it is, so both are rewritten to
     * percent form; if the encoding fails, the result is null.
     */
    protected static String URLEn(String str) {
        String CONTENT_CHARSET = "UTF-8";
        try {
            str = URLEncoder.encode(str,CONTENT_CHARSET);
            str = str.replace("+", "%20");
            str = str.replace("*", "%2A");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            str = null;
        }
        return str;
    }
}
