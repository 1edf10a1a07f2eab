package com.milelix.listener;

/**
 * Implemented by the game: 1 when a recharge ended well, 0 when it did not.
 */
public interface MilelixRechargeListener {
	/**
	 * The tests expect 1 after a checked purchase and 0 after a cancel or refused receipt.
	 */
	public void onRecharge(int action);
}
