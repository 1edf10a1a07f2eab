/*
 * Runs one Google Play in-app purchase inside a transparent full-screen activity and reports the
 * outcome through Funmilyframework.onRecharge. On start it first looks for a locally saved
 * unfinished purchase and, if it finds one, replays it. Otherwise it checks Play for an unconsumed
 * purchase of product_mark, and only when none exists does it ask the server for an order number
 * and launch the purchase flow. Every purchase goes to the server for verification before it is
 * consumed, and the static p_status tells the shared listeners which path they are on. Outcomes
 * are shown in xDialog, whose button finishes the activity.
 */
package com.milelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.HttpConnect;
import com.milelix.httpconn.HttpListener;
import com.milelix.httpconn.RequestHandle;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.ADTracker;
import com.milelix.tools.FParame;
import com.milelix.util.IabHelper;
import com.milelix.util.IabResult;
import com.milelix.util.Inventory;
import com.milelix.util.Purchase;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "HandlerLeak",  "ClickableViewAccessibility" })
public class AppPurchase extends Activity {

    public static final String TAG = "AppPurchase";

    // Order number from the server. It is passed as developer payload to the purchase flow, and
    // the returned payload must equal it before a new purchase is verified.
    public static String FunmilyorderNo;
    // SKU being bought or recovered. Every inventory query and listener reads it, and
    // CheckPurchase overwrites it from a saved record.
    public static String product_mark;
    public static String serverId;

    static final int RC_REQUEST = 10001; // 訂單發出的標示

    // Path that produced the purchase now being verified: 1 is a new purchase, 2 is an unconsumed
    // purchase found in inventory on start, and 3 is a purchase replayed from the saved record.
    // WebVerifyListener, RecoveryPurchaseListener and xDialog branch on it. Being static, it is
    // shared by all instances.
    static int p_status;

    // Set in onCreate to the current instance; helpers, listeners and dialogs use it.
    private static Activity activity;
    public static Context context;

    public static RelativeLayout rootlayout;

    // Record written through SavePurchase when a new purchase fails verification or consumption.
    // Its purchase and server keys are what CheckPurchase reads back on the next start.
    String saveValue;

    IabHelper mHelper;

    public static Purchase TmpPurchase; // 暫時儲存的購買資料

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and theme are applied before super.onCreate and before any content is
        // added, which Android requires for requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE); /* 不顯示標題列 */
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); // 透明主題
        super.onCreate(savedInstanceState);

        // 新增主體RelativeLayout
        int resId = Integer.valueOf(FParame.getThisUnixTime());
        rootlayout = new RelativeLayout(this);
        rootlayout.setBackgroundResource(android.R.color.transparent);
        rootlayout.setId(resId);
        RelativeLayout.LayoutParams rootlayoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootlayout.getBackground().setAlpha(0);
        addContentView(rootlayout, rootlayoutparams);
        // Returning false leaves touches on the transparent layer unconsumed.
        rootlayout.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return false;
            }
        });

        String smessageString = "Connect Google Play";
        FParame.showLoading(this, smessageString);

        activity = this;
        context = activity;
        // Without network a failure dialog is shown, but CheckPurchase below still runs.
        if (!FParame.checkNetwork(this)) {
            FParame.ErrorString = "Network is Down！";
            xDialog(FParame.ErrorString, 0);
        }
        CheckPurchase();
    }

    // A read or parse error, a missing record, or a record lacking either the server or the
    // purchase key all lead to Start. Only a complete record restores product_mark and serverId
    // and triggers startRecovery.
    private void CheckPurchase() {

        String _data = null;
        try {
            _data = FParame.ReadPurchase(context);
        } catch (Exception e) {
        }

        if (_data == null) {
            Start();
        } else {
            String server = null;
            String purchase = null;
            try {
                HashMap<String, String> tmp = FParame.GetJSONObject(_data);
                server = tmp.get("server");
                purchase = tmp.get("purchase");
            } catch (Exception e) {
            }
            if (server != null && purchase != null) {
                product_mark = purchase;
                serverId = server;
                startRecovery();
            } else {
                Start();
            }
        }
    }

    // Sets up a new billing helper and then queries only the recovered SKU; a setup failure ends
    // in a failure dialog.
    public void startRecovery() {

        mHelper = new IabHelper(activity);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "start is error " + result);
                    xDialog("Can Not Connect google play!", 0);
                } else {
                    xRecovery();
                }
            }
        });
    }

    protected void xRecovery() {
        ArrayList<String> productIDs = new ArrayList<String>();
        productIDs.add(product_mark);
        mHelper.queryInventoryAsync(true, productIDs,mGotxRecovery);
    }

    // If Play still owns the recovered SKU, it is verified with p_status 3. If not, the saved
    // record is cleared so it is not replayed again, and the normal flow in Start begins.
    IabHelper.QueryInventoryFinishedListener mGotxRecovery = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                xDialog("Can Not Connect google play!", 0);
            } else if (inventory.hasPurchase(product_mark)) {
                TmpPurchase = inventory.getPurchase(product_mark);
                String GoogleSign = TmpPurchase.getSignature();
                String puchase_ = TmpPurchase.toString();
                // The receipt is the part of Purchase.toString() from the first '{' to the end, so
                // toString must contain the purchase JSON after any prefix; for example "X:{...}"
                // yields "{...}".
                int braceIndex = puchase_.indexOf("{");
                String orderReceipt = puchase_.substring(braceIndex, TmpPurchase.toString().length());
                Log.d(TAG, "恢服  result = " + GoogleSign.toString() + "  orderReceipt = " + orderReceipt);
                
                p_status = 3;
                GetWebVerify(GoogleSign, orderReceipt);
                Log.d(TAG, "Restore Order");
                
            } else {
                FParame.SavePurchase(context, "");
                Start();
            }
        }
    };

    // Normal entry point: sets up a fresh helper and, on success, checks inventory before any new
    // purchase is made.
    public void Start() {

        mHelper = new IabHelper(activity);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d(TAG, "start is error " + result);
                    xDialog("No google play Service!", 0);
                } else {
                    GetRecovery();
                }
            }
        });
    }

    protected void GetRecovery() {
        ArrayList<String> productIDs = new ArrayList<String>();
        productIDs.add(product_mark);
        mHelper.queryInventoryAsync(true, productIDs, mGotInventoryListener);
    }

    // An owned, unconsumed purchase of the SKU is verified and consumed with p_status 2 instead of
    // starting a new order. Otherwise Play's price is recorded for tracking, with failures such as
    // missing details ignored, and an order number is requested.
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                xDialog("Can Not Connect google play!", 0);
            } else if (inventory.hasPurchase(product_mark)) {
                TmpPurchase = inventory.getPurchase(product_mark);
                String GoogleSign = TmpPurchase.getSignature();
                String puchase_ = TmpPurchase.toString();
                int braceIndex = puchase_.indexOf("{");
                String orderReceipt = puchase_.substring(braceIndex, TmpPurchase.toString().length());

                p_status = 2;
                GetWebVerify(GoogleSign, orderReceipt);
                Log.d(TAG, "Restore Order");
            } else {
                try {
                    ADTracker.googleplayPrice = inventory.getSkuDetails(product_mark).getPrice();
                    ADTracker.product_mark = product_mark;
                } catch (Exception e) {
                }
                Log.d(TAG, "Null  Restore Order " + result.toString());
                Log.d(TAG, "inventory " + inventory.toString());
                GetInvoiceNum();
            }
        }
    };

    // Consumption of a new purchase. Success reports a finished recharge with status 1; failure
    // saves saveValue so the next start recovers the purchase from the saved record.
    IabHelper.OnConsumeFinishedListener mTConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            if (result.isSuccess()) {
                Log.d(TAG, "消耗成功 result = " + result.toString() + " purchase ="
                        + purchase);
                xDialog("Recharge Finish", 1);
            } else {
                Log.d(TAG, "消耗失敗  " + result.toString());
                FParame.SavePurchase(activity, saveValue);
                xDialog("連接 Google Play 失敗，請稍後重新嘗試。(01)", 0);
            }

        }
    };

    // Consumption for paths 2 and 3. After success the saved record is cleared only for path 3,
    // the path that came from it.
    IabHelper.OnConsumeFinishedListener RecoveryPurchaseListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            if (result.isSuccess()) {
                Log.d(TAG, "恢服成功 result = " + result.toString() + " purchase ="
                        + purchase);
                if (p_status == 3) {
                    FParame.SavePurchase(context, "");
                }
                xDialog("產品已恢復！", 1);
            } else {
                Log.d(TAG, "恢服失敗  " + result.toString());
                xDialog("Use Google Play False", 0);
            }

        }
    };

    protected void RecoveryPurchase(Purchase _purchase) {
        mHelper.consumeAsync(_purchase, RecoveryPurchaseListener);
    }

    // FunmilyorderNo goes out as developer payload to tie the Play result to the server's order;
    // the result comes back through onActivityResult.
    protected void start_Purchase() {
        Log.d(TAG, "orderReq = " + FunmilyorderNo);
        mHelper.launchPurchaseFlow(activity, product_mark, RC_REQUEST, mPurchaseFinishedListener, FunmilyorderNo);
    }

    // A failure ends with a cancel dialog. Processing continues only when both the SKU and the
    // payload match the current order, which then stores saveValue and verifies with p_status 1.
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase){
            
            if (result.isFailure()) {
                Log.d(TAG, "錯誤 " + result + " purchase " + purchase);
                xDialog("Cancel Recharge", 0);
                return;
            } else if (!purchase.getSku().equals(product_mark)) {
                return;
            }

            Log.d(TAG, "成功  purchase = " + purchase);
            TmpPurchase = purchase;
            String purchaseID = purchase.getSku();
        	String GoogleSign = purchase.getSignature();
        	String puchase_ = purchase.toString();
        	int braceIndex = puchase_.indexOf("{");
            String orderReceipt = puchase_.substring(braceIndex, purchase.toString().length());
            
            if(purchaseID.equals(product_mark)){
        		Log.d(TAG, " orderReceipt getpurchaseToString  = "+orderReceipt);
            	
                if (purchase.getSku().equals(product_mark) && purchase.getDeveloperPayload().equals(FunmilyorderNo)) {
                    // Built before verification so that any later failure can persist it; its keys
                    // match those CheckPurchase reads.
                    saveValue = "{purchase:" + purchaseID + ", server: " + serverId + "}";
                    p_status = 1;
                    GetWebVerify(GoogleSign, orderReceipt);
                }        		
            }
        }
    };

    protected void ConsumePurchase(Purchase _purchase) {
        mHelper.consumeAsync(_purchase, mTConsumeFinishedListener);
    }

    /*
     * 送回云端認證
     */

    private void GetWebVerify(String sign, String GoogelReceipt) {

        // The listener is registered before sUrl is set and the request is sent, so the response
        // goes to WebVerifyListener.
        HttpConnect.register_Listener(WebVerifyListener);
        HttpConnect.sUrl = CreateURL.CreatePurchaseURL(serverId, product_mark, sign, GoogelReceipt);
        HttpConnect.Gethttp(AppPurchase.class.getSimpleName());
    }

    // ErrorCode above 0 and a rejected verification are handled alike: path 1 saves its record for
    // later recovery, then an error dialog follows. On acceptance, path 1 consumes through
    // ConsumePurchase and paths 2 and 3 through RecoveryPurchase.
    HttpListener WebVerifyListener = new HttpListener() {
        public void onRequest(String Request, int ErrorCode) {
            Log.d(TAG, Request);
            if (ErrorCode > 0) {
                if (p_status == 1) {
                    FParame.SavePurchase(activity, saveValue);
                }
                xDialog(FParame.ErrorString, 0);
            } else {

                boolean states = RequestHandle.RequestWebVerifyHandleDo(Request);

                if (states) {

                    if (p_status == 1) {
                        ConsumePurchase(TmpPurchase);
                    } else if (p_status == 2 || p_status == 3) {
                        RecoveryPurchase(TmpPurchase);
                    }
                } else {
                    if (p_status == 1) {
                        FParame.SavePurchase(activity, saveValue);
                    }
                    xDialog(FParame.ErrorString, 0);
                }
            }
        }
    };

    /*
     * 取得訂單號
     */

    public void GetInvoiceNum() {
        HttpConnect.register_Listener(InvoiceListener);
        HttpConnect.sUrl = CreateURL.CreateInvoiceNumURL(serverId, product_mark);
        HttpConnect.Gethttp(AppPurchase.class.getSimpleName());
    }

    // An accepted order-number response starts the purchase flow; any error shows
    // FParame.ErrorString and ends the activity.
    HttpListener InvoiceListener = new HttpListener() {
        public void onRequest(String Request, int ErrorCode) {
            Log.d(TAG, Request);
            if (ErrorCode > 0) {
                xDialog(FParame.ErrorString, 0);
            } else {

                boolean states = RequestHandle.RequestInvoiceNumHandleDo(Request);

                if (states) {
                    start_Purchase();
                } else {
                    xDialog(FParame.ErrorString, 0);
                }
            }
        }
    };

    /*
     * 廣告追蹤
     */
    public void AD() {
        ADTracker.AppFlyerRecharge(activity);
        ADTracker.SendGooglePURCH(activity);
    }
    /*
     * Dialog UI
     */

    public void xDialog(String msg, final int ORDERSTATUS) {
        // ORDERSTATUS is 1 for success and 0 for failure and is passed to
        // Funmilyframework.onRecharge when OK is pressed. Ad tracking runs only for a successful
        // new purchase (p_status 1), not for recoveries. The dialog cannot be cancelled, so OK is
        // the only way it closes.
        FParame.CloseLoading();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(" O K ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	if(ORDERSTATUS == 1 && p_status == 1){
                	AD();
            	}
            	Funmilyframework.onRecharge(ORDERSTATUS);
                activity.finish();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /*
     * 系統呼叫處理
     */

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // mHelper is null before setup starts and after onDestroy. Results the helper does not
        // handle go to the default handler.
        if (mHelper == null) return;
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FParame.CloseLoading();
        // Nulling the helper after disposal makes onActivityResult ignore later results.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
