/*
 * A minimal game activity that plays the host game's part and logs every callback it receives. On
 * creation it registers itself as recharge and system listener and calls Init with itself as login
 * listener. When the server list arrives it picks the highest sid, the TreeMap's last key, and
 * hands it back through SetServerId.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;

import com.milelix.listener.MilelixLoginListener;
import com.milelix.listener.MilelixRechargeListener;
import com.milelix.listener.MilelixSystemListener;
import com.milelix.main.Funmilyframework;

import java.util.TreeMap;

/**
 * The game's part, as a game does it: its listeners, Init, and a server picked from the list.
 */
public class GameActivity extends Activity implements MilelixLoginListener, MilelixRechargeListener, MilelixSystemListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The listeners are registered before Init, so callbacks that Init triggers already find
		// them.
		super.onCreate(savedInstanceState);
		Funmilyframework.register_recharge_listener(this);
		Funmilyframework.register_system_Listener(this);
		Funmilyframework.Init(this, this);
	}

	public void SendServerList(TreeMap<Integer, String> ServerList, boolean FirstLogin, int FirstLoginServerId) {
		System.out.println("game: server list " + ServerList);
		// With sids 1 and 2 this picks 2; lastKey throws NoSuchElementException on an empty map.
		Funmilyframework.SetServerId(ServerList.lastKey());
	}

	public void onUserLogin(String game_account, int sid, String time, String game_check_key, String app_id) {
		System.out.println("game: onUserLogin account " + game_account + ", sid " + sid);
	}

	public void onError(String message) {
		System.out.println("game: login error " + message);
	}

	public void onRecharge(int action) {
		System.out.println("game: recharge " + action);
	}

	public void onLogOut() {
		System.out.println("game: logged out");
	}
}
