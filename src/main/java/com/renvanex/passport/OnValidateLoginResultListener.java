/*
 * Login-validation callback passing a UserInfo on success, or a code and message on failure.
 */
package com.renvanex.passport;

public interface OnValidateLoginResultListener extends IFailure {

	public void onSuccess(UserInfo userInfo);

}
