/*
 * Follows a recharge through AppPurchase: the order number, the store purchase, and the server's
 * receipt check and consume. It also checks the reports to the game, analytics and AppsFlyer.
 * IabHelper's static setters decide whether the store pays, and server flags decide whether the
 * receipt check passes. recharge() starts one purchase, waits for the final dialog, presses OK and
 * returns the dialog's message.
 */
package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.Tracker;
import com.milelix.activity.AppPurchase;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.ADTracker;
import com.milelix.tools.FParame;
import com.milelix.util.IabHelper;
import com.milelix.util.Purchase;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class PurchaseTest extends SdkTestBase {
	static final String SKU = "120rz.tw.com.milelix.mf";

	private String recharge() throws Exception {
		Funmilyframework.Recharge(SKU, gameActivity);
		launch(AppPurchase.class);
		await(() -> dialogMessage() != null);
		String message = dialogMessage();
		click(AlertDialog.BUTTON_POSITIVE);
		return message;
	}

	@Test
	public void aPaidPurchaseIsCheckedConsumedAndReported() throws Exception {
		login();
		IabHelper.setPaid("NT$30.00");
		assertEquals("Recharge Finish", recharge());
		assertTrue(game.heard.contains("onRecharge 1"));
		assertTrue(server.calls.contains("Recharge/Orderno") && server.calls.contains("Recharge/Checkgg"));
		List<String> events = AppsFlyerLib.getInstance().trackedEvents;
		// The revenue is parsed from the store price, so NT$30.00 gives 30.0, and it is sent with
		// the product id.
		assertTrue(events.stream().anyMatch(e -> e.startsWith("af_purchase") && e.contains("af_revenue=30.0") && e.contains("af_content_id=" + SKU)));
		assertTrue(Tracker.hits.stream().anyMatch(hit -> "Pay".equals(hit.get("&ec"))));
		// With no stored price the reported revenue falls back to 0.0.
		ADTracker.googleplayPrice = null;
		ADTracker.AppFlyerRecharge(app);
		assertTrue(events.get(events.size() - 1).contains("af_revenue=0.0"));
	}

	@Test
	public void anUnpaidPurchaseEndsCancelled() throws Exception {
		login();
		// Without setPaid the store returns no purchase, so no receipt is checked and the game
		// hears 0.
		assertEquals("Cancel Recharge", recharge());
		assertTrue(game.heard.contains("onRecharge 0"));
		assertFalse(server.calls.contains("Recharge/Checkgg"));
	}

	@Test
	public void anOwnedPurchaseIsRecoveredWithoutANewOrder() throws Exception {
		login();
		// A purchase already owned, with an issued order, is checked and consumed without asking
		// for a new order number.
		IabHelper.addOwned(new Purchase(app.getPackageName(), SKU, server.issueOrder("earlier")));
		assertEquals("產品已恢復！", recharge());
		assertTrue(game.heard.contains("onRecharge 1"));
		assertFalse(server.calls.contains("Recharge/Orderno"));
	}

	@Test
	public void aRefusedCheckIsSavedAndRecoveredNextTime() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login();
		IabHelper.setPaid("NT$30");
		server.refuseReceipts = true;
		try {
			// Reset in finally so refusals end even when the assertion fails.
			assertEquals("receipt error", recharge());
		} finally {
			server.refuseReceipts = false;
		}
		assertTrue(game.heard.contains("onRecharge 0"));
		// The refused purchase is saved with its product and server id, in the file Purchase under
		// the app's files directory.
		assertEquals("{purchase:" + SKU + ",server:2}", FParame.ReadPurchase(app));
		assertTrue(new File(app.getFilesDir(), "Purchase").exists());
		// The next recharge, for another product with nothing paid, first recovers the saved
		// purchase. product_mark becomes the saved product and the saved record is emptied.
		IabHelper.setPaid(null);
		Funmilyframework.Recharge("another.product", gameActivity);
		launch(AppPurchase.class);
		await(() -> dialogMessage() != null);
		assertEquals("產品已恢復！", dialogMessage());
		assertEquals(SKU, AppPurchase.product_mark);
		assertEquals("", FParame.ReadPurchase(app));
	}
}
