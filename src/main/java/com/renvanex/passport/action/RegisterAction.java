/*
 * Registers an account either by mobile quick registration or by username and password.
 * registerType, set in prepare, chooses the endpoint and the fields read back. It uses the
 * status/message envelope and adds no common parameters, but the GET query is still signed.
 */
package com.renvanex.passport.action;

import android.content.Context;

import com.renvanex.passport.entry.EntryInfo;
import com.renvanex.passport.network.NetworkUtils;

import org.json.JSONObject;

public class RegisterAction extends BaseAction {

	public static final int MOBILE_REGISTER = 0;

	public static final int USERNAME_REGISTER = 1;

	private int registerType;

	public RegisterAction(Context context) {
		super(context, 11);
		parseMode = 1;
	}

	@Override
	public void parseResponse(JSONObject dataObject) throws Exception {
		// Fields are read from the top-level object. Mobile gives [sndaId, bfAccount, password,
		// ptId] and username gives [sndaId, username].
		switch (registerType) {
		case MOBILE_REGISTER:
			String sndaId = dataObject.getString("sndaId");
			String account = dataObject.getString("bfAccount");
			String password = dataObject.getString("password");
			String ptId = dataObject.getString("ptId");
			resultData = new String[] { sndaId, account, password, ptId };
			break;
		case USERNAME_REGISTER:
			sndaId = dataObject.getString("sndaId");
			String username = dataObject.getString("username");
			resultData = new String[] { sndaId, username };
			break;
		}
	}

	@Override
	public void prepare(Object... args) {
		// args[0] selects the type. For USERNAME_REGISTER the args must have at least five
		// entries: user name, password, session key and an optional validate code.
		registerType = (Integer) args[0];
		switch (registerType) {
		case MOBILE_REGISTER:
			break;
		case USERNAME_REGISTER:
			params.put("userName", String.valueOf(args[1]));
			params.put("password", String.valueOf(args[2]));
			params.put("sessionKey", String.valueOf(args[3]));
			// A null code is left out instead of being sent as 'null'.
			if (args[4] != null) {
				params.put("validateCode", String.valueOf(args[4]));
			}
			break;
		}
		params.put("userIp", NetworkUtils.getLocalIpAddress());
		params.put("appId", EntryInfo.getAppId());
		// Mode 0 adds nothing, so no merchant value or timestamp goes into the signature.
		putCommonParams(0);
	}

	@Override
	protected String getUrl() {
		// Any other type leaves the URL null.
		String url = null;
		switch (registerType) {
		case MOBILE_REGISTER:
			url = HttpRequester.quickRegisterUrl;
			break;
		case USERNAME_REGISTER:
			url = HttpRequester.usernameRegisterUrl;
			break;
		}
		return url;
	}

}
