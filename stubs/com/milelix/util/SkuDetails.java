/* Stand-in for Google Play billing's SkuDetails: a product's price. */
package com.milelix.util;

public class SkuDetails {
	private final String mSku;
	private final String mPrice;

	public SkuDetails(String sku, String price) {
		mSku = sku;
		mPrice = price;
	}

	public String getPrice() {
		return mPrice;
	}

	public String toString() {
		return "SkuDetails:" + mSku + " " + mPrice;
	}
}
