package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.Tracker;
import com.milelix.activity.AppPurchase;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;
import com.milelix.util.IabHelper;
import com.milelix.util.Purchase;

import org.junit.Test;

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
		IabHelper.setPaid("NT$30");
		assertEquals("Recharge Finish", recharge());
		assertTrue(game.heard.contains("onRecharge 1"));
		assertTrue(server.calls.contains("Recharge/Orderno") && server.calls.contains("Recharge/Checkgg"));
		assertTrue(AppsFlyerLib.getInstance().trackedEvents.stream().anyMatch(e -> e.startsWith("af_purchase") && e.contains("af_revenue=30")));
		assertTrue(Tracker.hits.stream().anyMatch(hit -> "Pay".equals(hit.get("&ec"))));
	}

	@Test
	public void anUnpaidPurchaseEndsCancelled() throws Exception {
		login();
		assertEquals("Cancel Recharge", recharge());
		assertTrue(game.heard.contains("onRecharge 0"));
		assertFalse(server.calls.contains("Recharge/Checkgg"));
	}

	@Test
	public void anOwnedPurchaseIsRecoveredWithoutANewOrder() throws Exception {
		login();
		IabHelper.addOwned(new Purchase(app.getPackageName(), SKU, server.issueOrder("earlier")));
		assertEquals("產品已恢復！", recharge());
		assertTrue(game.heard.contains("onRecharge 1"));
		assertFalse(server.calls.contains("Recharge/Orderno"));
	}

	@Test
	public void aRefusedCheckIsSavedAndRecoveredNextTime() throws Exception {
		login();
		IabHelper.setPaid("NT$30");
		server.refuseReceipts = true;
		try {
			assertEquals("receipt error", recharge());
		} finally {
			server.refuseReceipts = false;
		}
		assertTrue(game.heard.contains("onRecharge 0"));
		assertEquals("{purchase:" + SKU + ",server:2}", FParame.ReadPurchase(app));
		IabHelper.setPaid(null);
		Funmilyframework.Recharge("another.product", gameActivity);
		launch(AppPurchase.class);
		await(() -> dialogMessage() != null);
		assertEquals("產品已恢復！", dialogMessage());
		assertEquals(SKU, AppPurchase.product_mark);
		assertEquals("", FParame.ReadPurchase(app));
	}
}
