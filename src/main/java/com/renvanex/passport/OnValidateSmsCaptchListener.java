/*
 * SMS captcha validation callback: either a plain success with no payload or a coded failure.
 */
package com.renvanex.passport;

public interface OnValidateSmsCaptchListener extends IResult, IFailure {

}
