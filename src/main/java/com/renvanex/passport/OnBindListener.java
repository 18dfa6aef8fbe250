/*
 * Bind callback that combines the argument-free success method with the coded failure method.
 */
package com.renvanex.passport;

public interface OnBindListener extends IResult, IFailure {

}
