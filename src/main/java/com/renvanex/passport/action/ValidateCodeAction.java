/*
 * Fetches a registration session key and whether a validate code is required, with an optional
 * image address. The request is unsigned and uses the status/message envelope.
 */
package com.renvanex.passport.action;

import android.content.Context;

import com.renvanex.passport.entry.EntryInfo;
import com.renvanex.passport.network.NetworkUtils;

import org.json.JSONObject;

public class ValidateCodeAction extends BaseAction {
	
	public ValidateCodeAction(Context context) {
		super(context, 12);
		skipSignature = true;
		parseMode = 1;
	}

	@Override
	public void parseResponse(JSONObject dataObject) throws Exception {
		String sessionKey = dataObject.getString("sessionKey");
		boolean needValidate = dataObject.getBoolean("isNeedValidateCode");
		String imageUrl = null;
		if (dataObject.has("imgSrc")) {
			imageUrl = dataObject.getString("imgSrc");
		}
		// The result is [sessionKey, needValidate, imgSrc or null]. A missing sessionKey or
		// isNeedValidateCode throws, and run reports RESPONSE_FORWARD.
		resultData = new Object[] {sessionKey, needValidate, imageUrl};
	}

	@Override
	public void prepare(Object... args) {
		// prepare ignores its arguments, and only the client IP and app id are sent.
		params.put("userIp", NetworkUtils.getLocalIpAddress());
		params.put("appId", EntryInfo.getAppId());
		putCommonParams(0);
	}

	@Override
	protected String getUrl() {
		return HttpRequester.validateCodeUrl;
	}

}
