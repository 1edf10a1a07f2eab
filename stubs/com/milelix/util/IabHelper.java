/*
 * Stand-in for Google Play billing (IabHelper). No store runs here, and it answers unpaid: setup
 * succeeds, nothing is owned, no product has a price, and a purchase flow ends with a failure
 * result. Only a test's own call to setPaid or addOwned pays a purchase, owns one or gives a price.
 */
package com.milelix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();
	private static String paidPrice;

	private final Context mContext;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** A test's call: the next purchase flows are paid, at this price; null makes them unpaid again. */
	public static void setPaid(String price) {
		paidPrice = price;
	}

	/** A test's call: this purchase is owned and not yet consumed. */
	public static void addOwned(Purchase purchase) {
		owned.put(purchase.getSku(), purchase);
	}

	/** A test's call: nothing is owned and nothing is paid. */
	public static void reset() {
		owned.clear();
		paidPrice = null;
	}

	public IabHelper(Context context) {
		mContext = context.getApplicationContext();
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// The listener runs before startSetup returns; the real helper answers only once the
		// billing service is bound.
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		inventory.mPurchaseMap.putAll(owned);
		if (querySkuDetails && paidPrice != null) {
			for (String sku : moreSkus) {
				inventory.mSkuMap.put(sku, new SkuDetails(sku, paidPrice));
			}
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		if (paidPrice == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			Purchase purchase = new Purchase(mContext.getPackageName(), sku, extraData);
			owned.put(sku, purchase);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (owned.remove(purchase.getSku()) != null) {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
		} else {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Always false here; the real helper returns true for its own request code and finishes
		// the purchase flow there.
		return false;
	}

	public void dispose() {
	}
}
