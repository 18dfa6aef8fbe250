/*
 * Validates an SMS verification code with the server. `prepare` stores its first argument as a
 * ticket and sends the code plus a session key looked up from that ticket. On success the stored
 * ticket, not any response field, becomes the result.
 */
package com.renvanex.passport.action;

import android.content.Context;

import com.renvanex.passport.entry.EntryInfo;
import com.renvanex.passport.network.NetworkUtils;

import org.json.JSONObject;

public class SmsCaptchaValidateRequest extends BaseAction {
	private String sessionTicket;

	public SmsCaptchaValidateRequest(Context context) {
		super(context, 6);
	}

	@Override
	public void parseResponse(final JSONObject response) throws Exception {
		// The response body is ignored, so `prepare` must have run first.
		// `PassportEntry.validateSmsCaptch` passes the phone number as the ticket and compares
		// this result with it.
		resultData = sessionTicket;
	}

	@Override
	public void prepare(final Object... args) {
		sessionTicket = String.valueOf(args[0]);
		params.put("vcode", String.valueOf(args[1]));
		// The ticket is also used to fetch the session key, so the key belongs to the same account
		// whose code was sent.
		params.put("smsSessionKey", SendCodeAction.getSessionKey(sessionTicket));
		params.put("appId", EntryInfo.getAppId());
		params.put("areaId", EntryInfo.getAreaId());
		params.put("clientIp", NetworkUtils.getLocalIpAddress());
		putCommonParams(2);
	}

	@Override
	protected String getUrl() {
		return HttpRequester.validCodeUrl;
	}
}
