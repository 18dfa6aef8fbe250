/*
 * Account query callback; success passes an untyped raw List of accounts.
 */
package com.renvanex.passport;

import java.util.List;

public interface OnQueryAccountListener extends IFailure {

	public void onSuccess(List accounts);

}
