package com.milelix.listener;

import java.util.TreeMap;

/**
 * Implemented by the game: the login result, the server list to choose from, and login errors.
 */
public interface MilelixLoginListener {
	public void onUserLogin(String game_account, int sid, String time, String game_check_key, String app_id);

	/**
	 * ServerList maps sid to that server's entry, ordered by sid ascending.
	 */
	public void SendServerList(TreeMap<Integer, String> ServerList, boolean FirstLogin, int FirstLoginServerId);

	public void onError(String message);
}
