/*
 * Account-existence callback: success passes an existence flag and a recommended-names string.
 */
package com.renvanex.passport;

public interface OnCheckAccountExistListener extends IFailure {

	public void onSuccess(boolean existing, String recommendNames);

}
