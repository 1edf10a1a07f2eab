package com.milelix.listener;

/**
 * Implemented by the game: the player logged out.
 */
public interface MilelixSystemListener {
	/**
	 * Reached through Funmilyframework.onLogOut, as CallsTest shows.
	 */
	public void onLogOut();
}
