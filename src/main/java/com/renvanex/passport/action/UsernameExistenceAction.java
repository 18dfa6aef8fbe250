/*
 * Checks whether a username, email or phone number is already registered, choosing the endpoint by
 * the input's format. It returns [existing, recommendNames or null] in resultData.
 */
package com.renvanex.passport.action;

import android.content.Context;

import com.renvanex.passport.network.AccountValidator;

import org.json.JSONObject;

public class UsernameExistenceAction extends BaseAction {

	private String username;

	public UsernameExistenceAction(Context context) {
		super(context, 13);
		// Sent unsigned, and putCommonParams(0) adds nothing, so the query holds only the
		// username.
		skipSignature = true;
		parseMode = 1;
	}

	@Override
	public void parseResponse(JSONObject dataObject) throws Exception {
		boolean existing = dataObject.getBoolean("existing");
		String usernames = null;
		if (dataObject.has("recommendNames")) {
			usernames = dataObject.getString("recommendNames");
		}
		resultData = new Object[] {existing, usernames};
	}

	@Override
	public void prepare(Object... args) {
		username = String.valueOf(args[0]);
		params.put("username", username);
		putCommonParams(0);
	}

	@Override
	protected String getUrl() {
		String url = null;
		// Email is tested before mobile, and anything matching neither goes to the username
		// endpoint.
		if (AccountValidator.isEmail(username)) {
			url = HttpRequester.emailExistenceUrl;
		} else if (AccountValidator.isMobile(username)) {
			url = HttpRequester.mobileExistenceUrl;
		} else {
			url = HttpRequester.usernameExistenceUrl;
		}
		return url;
	}

}
