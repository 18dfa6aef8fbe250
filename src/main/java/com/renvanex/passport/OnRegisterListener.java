/*
 * Registration callback: success returns the sndaId, account and password strings.
 */
package com.renvanex.passport;

public interface OnRegisterListener extends IFailure {

	public void onSuccess(String sndaId, String account, String password);

}
