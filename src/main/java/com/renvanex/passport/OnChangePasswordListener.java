/*
 * Password change callback that inherits the argument-free success and the coded failure methods.
 */
package com.renvanex.passport;

public interface OnChangePasswordListener extends IResult, IFailure {

}
