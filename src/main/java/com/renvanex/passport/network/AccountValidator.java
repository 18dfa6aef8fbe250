/*
 * Tells by whole-string regex match whether an account is an email, or an 11-digit number starting
 * 13, 14, 15, 17, 18 or 19; a null account throws.
 */
package com.renvanex.passport.network;

import java.util.regex.Pattern;

public class AccountValidator {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.-]+@[\\w-]+(\\.[\\w-]+)+$");

	private static final Pattern MOBILE = Pattern
			.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");

	public static boolean isEmail(String account) {
		return EMAIL.matcher(account).matches();
	}

	public static boolean isMobile(String account) {
		return MOBILE.matcher(account).matches();
	}

}
