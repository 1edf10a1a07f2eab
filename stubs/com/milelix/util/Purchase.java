/*
 * Stand-in for Google Play billing's Purchase: the receipt JSON, and a signature over it
 * (Base64 of its SHA-256, where Google Play would sign with its key). toString gives a label and
 * then the JSON.
 */
package com.milelix.util;

import com.milelix.tools.FParame;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mOriginalJson;
	private final String mSignature;

	public Purchase(String packageName, String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
		long time = System.currentTimeMillis();
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", "GPA." + time);
			json.put("packageName", packageName);
			json.put("productId", sku);
			json.put("purchaseTime", time);
			json.put("purchaseState", 0);
			json.put("developerPayload", developerPayload);
			json.put("purchaseToken", FParame.getMD5Str(sku + developerPayload + time));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mOriginalJson = json.toString();
		mSignature = Base64.encodeBase64String(FParame.sha256(mOriginalJson));
	}

	public String getSku() {
		return mSku;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String toString() {
		return "PurchaseInfo(type:inapp):" + mOriginalJson;
	}
}
