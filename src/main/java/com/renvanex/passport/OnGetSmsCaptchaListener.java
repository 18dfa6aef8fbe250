/*
 * SMS captcha callback whose success delivers a session key string and whose failure is inherited.
 */
package com.renvanex.passport;

public interface OnGetSmsCaptchaListener extends IFailure {

	public void onSuccess(String smsSessionKey);

}
