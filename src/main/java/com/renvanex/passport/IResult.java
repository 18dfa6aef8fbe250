/*
 * Callback fired when an operation succeeds and carries no result data.
 */
package com.renvanex.passport;

public interface IResult {

	public void onSuccess();

}
