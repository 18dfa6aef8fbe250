/*
 * Plain holder for the user that validateLoginResult hands back: the sndaId, the display account,
 * the id as it was entered, two int type codes, and four flags for ecard, ekey, email and mobile
 * bindings. It has no logic, and each field keeps Java's default (null, 0 or false) until a setter
 * fills it.
 */
package com.renvanex.passport;

public class UserInfo {

	private String sndaId;

	private String displayAccount;

	private String inputUserId;

	/**
	 * userIdType and loginType are raw ints with no range check, so a setter keeps any value it is
	 * given.
	 */
	private int userIdType;

	private int loginType;

	private boolean bindedEcard;

	private boolean bindedEkey;

	private boolean bindedEmail;

	private boolean bindedMobile;

	public String getSndaId() {
		return sndaId;
	}

	public void setSndaId(String sndaId) {
		this.sndaId = sndaId;
	}

	public String getDisplayAccount() {
		return displayAccount;
	}

	public void setDisplayAccount(String displayAccount) {
		this.displayAccount = displayAccount;
	}

	public String getInputUserId() {
		return inputUserId;
	}

	public void setInputUserId(String inputUserId) {
		this.inputUserId = inputUserId;
	}

	public int getUserIdType() {
		return userIdType;
	}

	public void setUserIdType(int userIdType) {
		this.userIdType = userIdType;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public boolean isBindedEcard() {
		return bindedEcard;
	}

	public void setBindedEcard(boolean bindedEcard) {
		this.bindedEcard = bindedEcard;
	}

	public boolean isBindedEkey() {
		return bindedEkey;
	}

	public void setBindedEkey(boolean bindedEkey) {
		this.bindedEkey = bindedEkey;
	}

	public boolean isBindedEmail() {
		return bindedEmail;
	}

	public void setBindedEmail(boolean bindedEmail) {
		this.bindedEmail = bindedEmail;
	}

	public boolean isBindedMobile() {
		return bindedMobile;
	}

	public void setBindedMobile(boolean bindedMobile) {
		this.bindedMobile = bindedMobile;
	}

}
