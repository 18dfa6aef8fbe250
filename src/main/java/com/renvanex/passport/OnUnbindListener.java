/*
 * Unbind callback with an argument-free success plus the shared error-code failure method.
 */
package com.renvanex.passport;

public interface OnUnbindListener extends IResult, IFailure {

}
