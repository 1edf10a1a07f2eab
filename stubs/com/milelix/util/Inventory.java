/* Stand-in for Google Play billing's Inventory: the owned purchases and product details of one query. */
package com.milelix.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();
	final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public String toString() {
		return "Inventory:" + mPurchaseMap.keySet();
	}
}
