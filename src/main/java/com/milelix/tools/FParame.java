/*
 * Static helpers and shared global state for the SDK: a server-supplied settings map, login and
 * server-list holders, a single loading dialog, device identifiers, small persisted values,
 * hashing, resource lookup by name, and classification of URLs seen by web views. Most methods
 * stand alone, but getUnixTime, ServerTimeCheck, getAppData, getAppInfo and getAppNane read
 * _appData, so AppDataInit must have set it first. While the map is still null, getAppData and
 * getAppInfo throw, and ServerTimeCheck returns its input unchanged. The device UUID and the
 * purchase record are kept as plain files in the folder GetDir returns. isUploadURL passes its
 * payload and target URL to the UploadFile activity through that class's static fields, and
 * UploadFile(Activity) starts that activity.
 */
package com.milelix.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.facebook.AccessToken;
import com.milelix.activity.UploadFile;
import com.milelix.login.Passport;
import com.milelix.main.Funmilyframework;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FParame {
    public static String ErrorString;

    // year + month (zero-based) + day, without padding
    public static String GetDateString() {
        // For the fifth day of the third month, the result is the year followed by "25", because
        // MONTH counts from 0 and no separators are added.
        Calendar c = Calendar.getInstance();
        return Integer.toString(c.get(Calendar.YEAR)) + Integer.toString(c.get(Calendar.MONTH))
                + Integer.toString(c.get(Calendar.DAY_OF_MONTH));
    }

    public static void UploadFile(final Activity act) {

        // startActivity is posted to the UI thread, so callers may invoke this from a background
        // thread.
        act.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(act, UploadFile.class);
                act.startActivity(intent);
            }
        });

    }

    //cutscreen
    public Bitmap CutScreen(Activity act) {
        // The whole window is drawn into the drawing cache, and then the rows above the visible
        // frame (the status bar) are cut off.
        View mView = act.getWindow().getDecorView();
        mView.setDrawingCacheEnabled(true);
        mView.buildDrawingCache();
        Bitmap mFullBitmap = mView.getDrawingCache();
        Rect mRect = new Rect();
        act.getWindow().getDecorView().getWindowVisibleDisplayFrame(mRect);

        int mStatusBarHeight = mRect.top;
        int mPhoneWidth = act.getWindowManager().getDefaultDisplay().getWidth();

        // On a 1080x1920 display with a visible frame that starts at row 63, the copy begins at
        // row 63 and is 1080x1857.
        Bitmap mBitmap = Bitmap.createBitmap(mFullBitmap, 0, mStatusBarHeight, mPhoneWidth, act
                .getWindowManager().getDefaultDisplay()
                .getHeight()
                - mStatusBarHeight);
        mView.destroyDrawingCache();
        return mBitmap;
    }

    /**
     * Renders the drawable at its intrinsic size onto an ARGB_8888 bitmap. Drawables that report
     * an intrinsic width or height of -1, such as plain colours, make createBitmap throw.
     */
    Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.ARGB_8888;

        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), config);

        Canvas canvas = new Canvas(bitmap);

        // The bounds must be set before draw, or the drawable paints into an empty rectangle.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static DisplayMetrics GetDisplayMetrics(Activity act) {
        DisplayMetrics metric = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric;
    }

    /**
     * Returns the text before the first "@": "abc@x" gives "abc". The result is null when there is
     * no "@" or when "@" is the first character.
     */
    public static String GetGmailName(String s) {
        String name = null;
        int at = s.indexOf("@");
        if (at > 0) {
            name = s.substring(0, at);
        }
        return name;
    }

    /**
     * The value written under the "gmail" key comes from Passport.GmailAccount, and the read just
     * before it does not affect what is stored.
     */
    public static void SaveGoogleAccount(Activity act, String s) {

        ReadPreferences(act, "gmail");
        SavePreferences(act, "gmail",
                Passport.GmailAccount);

    }

    public static void SavePreferences(Context con, String key, String data) {
        SharedPreferences sp = con.getSharedPreferences(_ShareFile, Context.MODE_PRIVATE);
        // commit writes to disk synchronously, so the value is persisted by the time this returns.
        sp.edit().putString(key, data).commit();
    }

    public static String ReadPreferences(Context con, String key) {
        SharedPreferences sp = con.getSharedPreferences(_ShareFile, Context.MODE_PRIVATE);
        // Returns null when the key has never been saved.
        String data = sp.getString(key, null);
        return data;
    }

    /**
     * When webid occurs anywhere in the response, every occurrence of it is removed: "cmd:open"
     * with webid "cmd:" gives "open". When it does not occur, the result is null.
     */
    public static String GetWebCommand(String _response, String webid) {
        String value = null;
        int a = _response.indexOf(webid);
        if (a >= 0) {
            value = _response.replace(webid, "");
            System.out.println(value);
        }
        return value;
    }

    /**
     * True only when the whole string parses as a JSON object. Arrays, plain text and parse errors
     * all give false.
     */
    private static boolean TestJson(String _request) {
        boolean out = false;
        try {
            new JSONObject(_request);
            out = true;
        } catch (Exception e) {
        }
        return out;
    }

    /**
     * When the raw text fails to parse, it retries on the slice between the first "{" and the last
     * "}". For example, "ok{"a":1}" passes through the retry.
     */
    public static boolean TesJsonString(String _request) {
        boolean out = false;

        if (TestJson(_request)) {
            out = true;
        } else {
            String jsonString = GetJsonString(_request);
            out = TestJson(jsonString);
        }
        return out;

    }

    /**
     * Text without a "{" that comes before a later "}" is returned unchanged. "x{"a":1}y" gives
     * "{"a":1}".
     */
    public static String GetJsonString(String _request) {
        String out = null;
        int start = _request.indexOf("{");
        int end = _request.lastIndexOf("}");

        if (start >= 0 && end > start) {
            out = _request.substring(start, end + 1);
        } else {
            out = _request;
        }
        return out;
    }

    /**
     * A 13-digit millisecond count keeps its first 10 digits, which is whole seconds. A shorter
     * value makes subSequence throw, and then the full string is used.
     */
    public static String getThisUnixTime() {
        String to = null;

        Calendar a = Calendar.getInstance();
        long time = a.getTimeInMillis();
        try {
            to = (String) String.valueOf(time).subSequence(0, 10);
        } catch (Exception e) {
            to = String.valueOf(time);
        }
        return to;
    }

    /**
     * Local seconds are shifted by the offset between server time and client time stored in
     * _appData.
     */
    public static String getUnixTime() {

        return ServerTimeCheck(getThisUnixTime());
    }

    /**
     * Both branches amount to oldtime + (stime - client_time). For example, stime 1000,
     * client_time 990 and oldtime 2000 give "2010". Equal times, missing keys, a null map or
     * non-numeric text all leave the input unchanged.
     */
    public static String ServerTimeCheck(String oldtime) {
        String newtime = oldtime;
        try {
            int settime = Integer.valueOf(oldtime);
            int ServerTime = Integer.valueOf(_appData.get("stime"));
            int localtime = Integer.valueOf(_appData.get("client_time"));
            int tt = 0;
            if (ServerTime > localtime) {
                tt = ServerTime - localtime;
                tt = settime + tt;
                newtime = String.valueOf(tt);
            } else if (localtime > ServerTime) {
                tt = localtime - ServerTime;
                tt = settime - tt;
                newtime = String.valueOf(tt);
            }
        } catch (Exception e) {
        }
        return newtime;
    }

    public static String UREncode(String value) {
        final String CONTENT_CHARSET = "UTF-8";
        try {

            // Form encoding turns spaces into "+" and a literal "+" into "%2B", so the replace
            // below changes only the spaces. "a b+c" becomes "a%20b%2Bc".
            value = URLEncoder.encode(value, CONTENT_CHARSET);
            value = value.replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Maps each top-level key to its value's toString, so nested objects and arrays become their
     * JSON text and JSON null becomes "null". Invalid JSON returns null.
     */
    public static HashMap<String, String> GetJSONObject(String Str) {

        HashMap map = null;
        try {

            JSONObject jsonObj = new JSONObject(Str);
            @SuppressWarnings("unchecked")
            Iterator<String> nameItr = jsonObj.keys();
            map = new HashMap<String, String>();

            while (nameItr.hasNext()) {
                String name = nameItr.next();
                Object obj = jsonObj.get(name);

                map.put(name.toString(), obj.toString());

            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Strips every whitespace character anywhere in the string, so " a b\n" gives "ab". Null input
     * gives "".
     */
    public static String ReplaceBlank(String str) {
        String dest = "";
        try {
            if (str != null) {
                // The \s* alternative also matches empty runs, and replacing those with "" has no
                // effect.
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                Matcher m = p.matcher(str);
                dest = m.replaceAll("");
            }
            dest = dest.trim();
        } catch (Exception e) {
            dest = str.trim();
        }
        return dest;
    }

    /**
     * A null key or value is ignored. This throws if AppDataInit has not yet set the map.
     */
    static public void InputAppData(String key, String tag) {
        if (key != null && tag != null) {
            _appData.put(key, tag);
        }
    }

    static public String getAppData(String key) {
        // "Error" is the sentinel callers get for a missing key, instead of null.
        String value = "Error";
        if (_appData.get(key) != null) {
            value = _appData.get(key);
        }
        return value;
    }

    static public void AppDataInit(HashMap<String, String> data) {
        // The caller's map becomes the shared instance, so later InputAppData calls also change
        // the map the caller passed in.
        _appData = data;
    }

    /**
     * Returns the UUID stored in the "UUID" file. On the first call, it derives a name-based UUID
     * from ANDROID_ID and saves it, so later calls agree while the file exists.
     */
    private static String DeviceUUID(Context con) {
        String fileuuid = ReadUUID(con);
        if (fileuuid == null) {
            UUID uuid = null;
            final String androidId = Secure.getString(
                    con.getContentResolver(), Secure.ANDROID_ID);
            try {
                // For this one ANDROID_ID value, the telephony device ID is used instead, or a
                // random UUID when that is null.
                if (!"9774d56d682e549c".equals(androidId)) {
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                } else {
                    final String deviceId = ((TelephonyManager) con
                            .getSystemService(Context.TELEPHONY_SERVICE))
                            .getDeviceId();
                    uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId
                            .getBytes("utf8")) : UUID.randomUUID();
                }
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            SaveUUID(con, uuid.toString());
            System.out.println(" new UUID :" + uuid.toString());
            fileuuid = uuid.toString();
        }
        return fileuuid;
    }

    public static String AdvertisingId(Context con) {
        String aid = null;
        try{
            // Google Play services rejects this call on the main thread. Any failure, including
            // that rejection, leaves aid null.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(con);
            aid = adInfo.getId();
        }catch(Exception e){
            System.out.println("get ad id error:"+e.getMessage());
        }
        return aid;
    }


    /**
     * A missing file is swallowed as an exception and gives null, which DeviceUUID takes as the
     * cue to generate a new value.
     */
    private static String ReadUUID(Context con) {
        String Name = "UUID";
        String value = null;
        File f = new File(GetDir(con), Name);
        try {
            FileInputStream fis = new FileInputStream(f);
            // For a local file, available() reports the remaining length, so the buffer holds the
            // whole file.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            value = EncodingUtils.getString(buffer, "UTF-8");
            value = value.replaceAll("\\s*|\t|\r|\n", "");
        } catch (Exception e) {
        }
        return value;
    }

    private static void SaveUUID(Context con, String data) {
        String Name = "UUID";
        File f = new File(GetDir(con), Name);

        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(e.toString());
        }
        try {
            // FileOutputStream truncates the file, so the new value replaces any earlier one
            // rather than being appended.
            FileOutputStream fis = new FileOutputStream(f);
            byte[] by = data.getBytes();
            fis.write(by);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(e.toString());
        }
        return;
    }

    public static String GetDir(Context con) {
        File sdDir = null;
        File sdPath = null;
        String pathString = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 判斷sd卡是否存在
        // Both branches return getFilesDir, so the result does not depend on the mount state.
        if (sdCardExist) {
            // The purchase record and the UUID stay in the app's own folder, out of other apps'
            // reach, with or without a card.
            sdPath = con.getFilesDir();
            pathString = sdPath.toString();
            File testPath = new File(pathString);
            if (!testPath.exists()) {
                testPath.mkdir();
            }
        } else {
            sdDir = con.getFilesDir();
            pathString = sdDir.toString();
        }
        return pathString;
    }

    public static AccessToken accessToken;

    public static boolean FirstLogin = false;

    /**
     * Reads the "Purchase" file from GetDir. All whitespace is removed, so spaces in the saved
     * data do not survive a round trip. The result is null when the file is missing or unreadable.
     */
    public static String ReadPurchase(Context con) {
        String Name = "Purchase";
        String value = null;
        File f = new File(GetDir(con), Name);
        try {
            FileInputStream fis = new FileInputStream(f);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            value = EncodingUtils.getString(buffer, "UTF-8");
            value = value.replaceAll("\\s*|\t|\r|\n", "");
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Replaces the whole "Purchase" file with data. Failures are printed and not thrown.
     */
    public static void SavePurchase(Context con, String data) {
        String Name = "Purchase";
        File f = new File(GetDir(con), Name);

        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(e.toString());
        }
        try {
            FileOutputStream fis = new FileOutputStream(f);
            byte[] by = data.getBytes();
            fis.write(by);
            fis.close();
        } catch (IOException e) {

            e.printStackTrace();
            System.out.println(e.toString());
        }
        return;
    }

    /**
     * The context must be a ContextWrapper, such as an Activity or Application, or the cast
     * throws. The result is "ANDROIDID-BUILDID" in upper case: for example, "ab12" and "xyz1" give
     * "AB12-XYZ1".
     */
    @SuppressLint("DefaultLocale")
    public static String getAndroidID(Context contex) {

        String aid = Secure.getString(((ContextWrapper) contex).getBaseContext()
                .getContentResolver(), Secure.ANDROID_ID);
        aid = aid.toUpperCase();
        try {
            String bid = Build.ID.toUpperCase();
            aid = aid + "-" + bid;
        } catch (Exception e) {

        }
        return aid;
    }

    /**
     * Avoids repeating the maker: manufacturer "acme" with model "X1" gives "Acme X1", and model
     * "acme X1" gives "Acme X1". startsWith is case-sensitive.
     */
    public static String getDeviceMode() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character. Null or empty input gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceUuid(Context contex) {
        return DeviceUUID(contex);
    }

    /**
     * False when there is no active network. Otherwise the result reports isAvailable, which is
     * not the same as being connected.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkNetwork(Context contx) {
        boolean flag = false;
        ConnectivityManager con = (ConnectivityManager) contx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = con.getActiveNetworkInfo();
        if (networkInfo != null) {
            flag = networkInfo.isAvailable();
        }
        return flag;
    }

    @SuppressLint("DefaultLocale")
    public static String getMacAddress(Context contex) {
        String macaddress = null;
        try {
            WifiManager wifi = (WifiManager) contex
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // "aa:bb:cc" becomes "AA-BB-CC". Any failure, including a null WifiManager or MAC,
            // returns null.
            macaddress = info.getMacAddress();
            macaddress = macaddress.replace(":", "-");

            macaddress = macaddress.toUpperCase();
        } catch (Exception e) {
        }

        return macaddress;
    }

    /**
     * getImei reads this field. While it is null, the call throws inside the try and getImei
     * returns null.
     */
    static TelephonyManager manager = null;

    public static String getImei() {
        String deviceid = null;
        try {
            deviceid = manager.getDeviceId();
        } catch (Exception e) {

        }
        return deviceid;
    }

    /**
     * pdcount is 1 while a dialog is showing. This keeps repeated showLoading calls from stacking
     * dialogs until CloseLoading resets it.
     */
    public static ProgressDialog pDialog = null;
    public static int pdcount = 0;

    public static void showLoading(final Activity acti, final String tag) {

        try {
            if (pdcount == 0) {
                // An indeterminate dialog with an empty title. If show throws, for example for a
                // finished activity, pdcount stays 0.
                pDialog = ProgressDialog.show(acti, "", tag, true);
                pdcount = 1;
            }

        } catch (Exception e) {
        }
    }

    public static void CloseLoading() {
        try {
            // Resetting pdcount to 0 lets the next showLoading create a new dialog. Errors while
            // dismissing are swallowed.
            if (pDialog != null || pdcount == 1) {
                pDialog.dismiss();
                pdcount = 0;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Get resources id
     *
     * @param context
     * @param typeName   resource type
     * @param id         resource name
     * @return resource id
     */
    public static int Rr(Context context, String typeName, String id)
    {
        // Returns 0 when the type or name is not found in the app's R class.
        return getIdByName(context, typeName, id);
    }

    /**
     *
     * @param id resource name
     * @return string array, or null if not found
     */
    public static String[] getStringArray(Context context,String id)
    {
        String[] editorList = null;
        try{
            // A missing name gives id 0, which makes getStringArray throw. That is caught, so the
            // result is null.
            editorList = context.getResources().getStringArray(Rr(context, "array", id));
        }catch(Exception e){
            //var not found
        }
        return editorList;
    }

    /**
     *
     * @param name resource name
     * @return drawable
     */
    public static Drawable getDrawable(Context context,String name)
    {
        // There is no catch here, so an unknown name gives id 0 and Resources.NotFoundException
        // reaches the caller.
        Drawable drawables = context.getResources().getDrawable(Rr(context, "drawable", name));
        return drawables;
    }

    /**
     * Get resources color
     *
     * @param context
     * @param color   resources
     * @return color   var
     */
    public static int getColor(Context context,String color)
    {
        // As with getDrawable, an unknown color name throws to the caller.
        int colorVar = context.getResources().getColor(Rr(context, "color", color));
        return colorVar;
    }

    /**
     * get editor resource id
     * @param idName resource name
     * @return editor resource id
     */
    public static int getId(Context context,String idName){

        // Returns 0 when no view id has that name.
        int id = Rr(context, "id", idName);
        return id;

    }

    /**
     * get editor var
     *
     * @param val var name
     * @return string resource, or the name itself if not found
     */
    public static String getString(Context context,String val){
        String valString = null;
        try{
            // A missing resource falls back to the key itself, so "btn_ok" without a string entry
            // returns "btn_ok".
            valString = context.getString(Rr(context, "string", val));
        }catch(Exception e){
            //not found
            valString = val;
        }
        return valString;
    }

    /**
     * get editor var
     *
     * @param val var name
     * @return appvalue resource, or the name itself if not found
     */
    public static String getValue(Context context,String val){
        String valString = val;
        try{
            // The lookup succeeds only if R has a nested class named appvalue. Otherwise the id is
            // 0, the call throws, and val is returned.
            valString = context.getString(Rr(context, "appvalue", val));
        }catch(Exception e){
            //not found
            valString = val;
        }
        return valString;
    }

    /**
     * get package resource id
     *
     * @param className
     * @param name
     * @return resource id
     */
    public static int getIdByName(Context context,String className, String name) {
        // Reflection on the generated R class of the package that getPackageName reports. If that
        // name differs from R's package, ClassNotFoundException leaves the id at 0.
        String packageName = context.getPackageName();
        Class r = null;
        Class desireClass = null;
        int id = 0;
        try {
            r = Class.forName(packageName + ".R");
            Class[] classes = r.getClasses();
            for (int i = 0; i < classes.length; i++) {
                // Nested class names look like "pkg.R$drawable", so the part after "$" is compared
                // with className. For example, "drawable" plus "icon" reads R$drawable.icon.
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }
            // The fields are static ints, so the argument to getInt is ignored. Every listed
            // exception is printed and gives 0.
            if (desireClass != null)
                id = desireClass.getField(name).getInt(desireClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * get screen Parame
     * @return map with "width" and "height"
     */
    public static HashMap<String,Integer> getScreen(Activity activity)
    {
        // Raw display size in pixels, boxed under the keys "width" and "height".
        HashMap<String,Integer> result= new HashMap<String,Integer>();
        Integer screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        Integer screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        result.put("width",screenWidth);
        result.put("height",screenHeight);
        return result;
    }

    //download image
    public static byte[] getImage(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Only the connect phase is limited, to 5 seconds. Reading the body has no timeout set
        // here.
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        // For status 400 and above, getInputStream throws, so those responses end as exceptions.
        // null is returned only for other non-200 statuses.
        InputStream inStream = conn.getInputStream();
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return readStream(inStream);
        }
        inStream.close();
        return null;
    }

    /**
     * read stream
     * parame inStream
     * return byte[] 
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        // Copies in 1 KB chunks until read returns -1 and holds the whole body in memory. Both
        // streams are closed before returning.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }

    //getApp ID
    // parame       info
    // return       AppInfo
    public static String getAppInfo(String info)
    {
        // info is ignored. The "app_id" value is repeated twice, so "12" gives "1212" and a
        // missing key gives "nullnull".
        return _appData.get("app_id") + _appData.get("app_id");
    }
    public static String getAppNane(String info)
    {
        // info is ignored. Returns the "cooper_key" value, or null when it is absent.
        return _appData.get("cooper_key");
    }
    /**
     * first half of a 32-character string, upper case
     * parame       UnixTime
     * return       first 16 characters, or "Error"
     */
    public static String SetHKtime(String unixTime)
    {

        String value;
        // Only a 32-character input, such as an MD5 hex string, is split. Any other length gives
        // "Error", and null throws.
        if(unixTime.length()==32) {
            value = unixTime.substring(0,16).toUpperCase();
        }else{
            value = "Error";
        }
        return value;
    }
    /**
     * second half of a 32-character string, upper case
     * parame       UnixTime
     * return       last 16 characters, or "Error"
     */
    public static String SetTWtime(String unixTime)
    {
        String value;
        if(unixTime.length()==32) {
            // The counterpart of SetHKtime. Together they return the two 16-character halves of
            // the same 32-character string.
            value = unixTime.substring(16,32).toUpperCase();
        }else{
            value = "Error";
        }
        return value;
    }

    /**
     * Base64 of the SHA-256 digest
     *
     */
    public static String getRoundForFacebook(String id) throws NoSuchAlgorithmException {
        // SHA-256 yields 32 bytes, which Base64-encode to 44 characters ending in "=". trim drops
        // any trailing whitespace or line break from the encoder.
        Base64 encoder2 = new Base64();
        String res = new String(encoder2.encode(sha256(id)));
        return res.trim();
    }

    /**
     * Hashes the UTF-8 bytes. Returns null if hashing fails.
     */
    public static byte[]  sha256(String id)  {
        byte[] b = null;
        try{
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            b = digest.digest(id.getBytes("UTF-8"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return b;
    }

    /**
     * 64 lower-case hex characters. "%02x" with b & 0xff pads each byte and keeps it unsigned, so
     * 0x0a becomes "0a".
     */
    public static String sha256String(String orig) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(orig.getBytes());
        byte[] digest = md.digest();
        StringBuffer sb = new StringBuffer();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }

        return sb.toString();
    }
    /** getMD5
     * parame _request
     * return upper-case hex MD5
     */
    public static String getMD5StrX(String _request){
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(_request.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            // Every Java platform must provide MD5, so this exit branch is not expected to run.
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            // toHexString drops leading zeros, so a single-digit result such as "a" is padded to
            // "0a" to keep two characters per byte.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & byteArray[i]));

            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }

        return md5StrBuff.toString().toUpperCase();
    }
    /**
     * Lower-case 32-character MD5 of the UTF-8 bytes.
     */
    public static String getMD5Str(String str) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & byteArray[i]));

            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }

        return md5StrBuff.toString();
    }
    public static String TAG = "FParame";
    /**
     * Computes the Base64 SHA-1 hash of each signing certificate, the key-hash form used by
     * Facebook login. The value is only logged, and only when Funmilyframework.Runup_Debug is
     * true.
     */
    public static void GetAndroidHashKey(Context cont){
        String pkName = cont.getPackageName();
        try{
            PackageInfo info = cont.getPackageManager().getPackageInfo(
                    pkName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String KeyResult = new String(Base64.encodeBase64String(md.digest()));
                if(Funmilyframework.Runup_Debug==true){
                    Log.e(TAG,KeyResult);
                }
            }
        }catch(PackageManager.NameNotFoundException e){
            Log.e("name not found",e.toString());
        }catch(NoSuchAlgorithmException e){
            Log.e("no such an algorithm",e.toString());
        }catch(Exception e){
            Log.e("exception",e.toString());
        }
    }

    public static String BasicUrl = "https://mobile.sdkhost.example/sdk/user";
    public static String loginUrlString = "https://mobile.sdkhost.example/login/index.php";
    public static String sdkCall = "http://callsdk.sdkhost.example/index.html?";
    public static String APIURL="https://mobile.sdkhost.example/openapi/index.php";
    public static String ShowCodeURL = "http://yahoo.com";
    public static String serviecURL = "https://mobile.sdkhost.example/service";
    public static String NoteURL = "https://mobile.sdkhost.example/notice";
    public static String RunsPayURL = "https://mobile.sdkhost.example/points/pay";
    public static String BindUrl = "https://mobile.sdkhost.example/sdk/link";
    public static String AppinfoURL = "https://openapi.sdkhost.example/public/app_info?mode=ext&";
    /**
     * These two prefixes are matched by isUploadType. UploadUrl and ReUploadUrl are the POST
     * targets it picks for each one.
     */
    public static String UploadPic = "https://sdk.eventhost.example/event=uploadPic#";
    public static String REUploadPic = "https://sdk.eventhost.example/event=reply_uploadPic#";
    public static String UploadUrl = "http://service.sdkhost.example/webapp/app_pic_post.php";
    public static String ReUploadUrl = "http://service.sdkhost.example/webapp/app_reply_pic_post.php";

    public static String MobileConfigURL = "http://config-cdn.example/mobileconfig/";

    public static String FacebookLoginURLCat = "https://mobile.sdkhost.example/cooper/facebook.php";

    /**
     * Name of the private SharedPreferences file shared by SavePreferences and ReadPreferences.
     */
    public static String _ShareFile = "milelix_53mp52j5u4t2j0";

    /**
     * Settings map read in this class under the keys "stime", "client_time", "app_id" and
     * "cooper_key".
     */
    public static 	HashMap<String, String> _appData;
    public static  HashMap<String, String> _LoginData;
    public static  HashMap<String, String> _ADidlabel;
    /**
     * These values have no scheme, so isCanBackURL matches them as substrings of both http and
     * https addresses.
     */
    public static String licenseUrl = "mobile.sdkhost.example/rules/license";
    public static String privateUrl = "mobile.sdkhost.example/rules/private";

    /**
     * A TreeMap, so iteration follows ascending integer keys.
     */
    public static TreeMap<Integer,String> _FServerList;

    public static  String[] Lastlogin ;
    public static  String FirstLoginServerId;
    public static boolean SingleServerMode;

    /**
     * True when the URL contains the license or privacy path. A null URL throws inside the try and
     * gives false.
     */
    public static boolean isCanBackURL(String url)
    {
        boolean flag = false;
        try{
            int licenseIndex =  url.indexOf(licenseUrl);
            int privateIndex =  url.indexOf(privateUrl);
            if(licenseIndex>=0||privateIndex>=0)
            {
                flag = true;
            }
        }catch(Exception e)
        {
            flag = false;
        }
        return flag;
    }
    public static boolean isUploadURL(String requstString)
    {
        boolean flag = false;
        // The single-argument decode uses the platform default charset. A request that decodes to
        // the UploadPic prefix followed by "abc" stores "abc" in UploadFile.user_data.
        String re = isUploadType(URLDecoder.decode(requstString));
        if(re!=null){
            UploadFile.user_data = re;
            flag = true;
        }
        return flag;
    }
    public static String CookIeDomain = ".sdkhost.example";
    /**
     * A prefix counts only at index 0, and UploadPic is checked first. As a side effect, the
     * matching POST target is written to UploadFile.UpLoadURL. With no match, the result is null
     * and that field is left as it was.
     */
    private static String isUploadType(String url)
    {
        String data = null;

        try{
            int u = url.indexOf(UploadPic);
            int ru = url.indexOf(REUploadPic);
            if(u==0){
                UploadFile.UpLoadURL = UploadUrl;
                // replace removes every occurrence of the prefix, not just the leading one.
                data = url.replace(UploadPic, "");
            }else if(ru==0){
                UploadFile.UpLoadURL = ReUploadUrl;
                data = url.replace(REUploadPic, "");
            }
        }catch(Exception e){

        }
        return data;
    }

    public static String getLoginURL()
    {
        return loginUrlString;
    }
    public static String GoogleAPIServerkey = "YOUR_GOOGLE_SERVER_CLIENT_ID";

    // string to int
    public static int GetStringToInt(String data){
        // Non-numeric or null text throws NumberFormatException.
        return Integer.valueOf(data);
    }
    // int to string
    public static String GetIntToString(int data){
        return Integer.toString(data);
    }
    public static boolean GetMilelixDomain(String url)
    {
        boolean flag = false;
        try{
            // Uri.parse gives a null host for relative or malformed text, and that case returns
            // false.
            String host = android.net.Uri.parse(url).getHost();
            if(host!=null){
                host = host.toLowerCase(Locale.ROOT);
                // The leading dot in CookIeDomain means only true subdomains, or the bare domain
                // itself, match. A host that merely ends in the same letters without the dot does
                // not.
                if(host.endsWith(CookIeDomain) || host.equals(CookIeDomain.substring(1))){
                    flag = true;
                }
            }
        }catch(Exception e){
            flag = false;
        }
        return flag;
    }
}
