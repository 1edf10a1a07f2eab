/* Stand-in for Facebook's FacebookCallback: the end of a Facebook login. */
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
