/*
 * Image captcha callback passing a key, a validation-needed flag and the image URL.
 */
package com.renvanex.passport;

public interface OnGetImageCaptchaListener extends IFailure {

	public void onSuccess(String captchaKey, boolean needValidateCode, String imageUrl);

}
