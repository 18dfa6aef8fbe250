/*
 * Callback reporting a failed operation with a numeric error code and message.
 */
package com.renvanex.passport;

public interface IFailure {

	public void onFailure(int errorCode, String errorMessage);

}
