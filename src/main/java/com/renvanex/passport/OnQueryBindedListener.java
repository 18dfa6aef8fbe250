/*
 * Callback that receives a SecurityInfo on success, or an error code and message.
 */
package com.renvanex.passport;

public interface OnQueryBindedListener extends IFailure {

	public void onSuccess(SecurityInfo securityInfo);

}
