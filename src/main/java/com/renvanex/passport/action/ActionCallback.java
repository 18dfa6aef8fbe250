/*
 * Callback pair through which a finished HTTP request hands back either its response body or an
 * error code and message.
 */
package com.renvanex.passport.action;

public interface ActionCallback {
	
	public void onSuccess(String response);
	
	public void onFailure(int errCode, String errMsg);

}
