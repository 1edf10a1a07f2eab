/*
 * Stand-in for Facebook's LoginManager. No Facebook app or page runs here: a login ends at once
 * through the callback manager, signed in when a test has set the current AccessToken, else
 * cancelled.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
	static final int LOGIN_REQUEST_CODE = 64206;
	private static final LoginManager instance = new LoginManager();
	private CallbackManager callbackManager;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
		callbackManager = manager;
		manager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
			public boolean onActivityResult(int resultCode, Intent data) {
				AccessToken token = AccessToken.getCurrentAccessToken();
				if (resultCode == Activity.RESULT_OK && token != null) {
					callback.onSuccess(new LoginResult(token));
				} else {
					callback.onCancel();
				}
				return true;
			}
		});
	}

	/**
	 * Ends at once; Facebook's opens a login screen and answers later.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		int resultCode = AccessToken.getCurrentAccessToken() != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		callbackManager.onActivityResult(LOGIN_REQUEST_CODE, resultCode, null);
	}
}
