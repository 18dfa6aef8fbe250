/*
 * Binds a mobile number or an email address to an account. prepare picks the contact type as an
 * index into contactTypes, and for mobile it attaches the SMS session key that SendCodeAction
 * stored for the same number. A successful mobile bind removes that stored key. SecurityInfoAction
 * and UnbindAction reuse contactType and the protected constructor with their own ids.
 */
package com.renvanex.passport.action;

import android.content.Context;
import android.util.Log;

import com.renvanex.passport.entry.EntryInfo;
import com.renvanex.passport.network.NetworkUtils;

import org.json.JSONObject;

public class BindAction extends BaseAction {

	/**
	 * Index 0 is mobile and 1 is email. contactType indexes this array, so any other value throws.
	 */
	protected static final String[] contactTypes = { "mobile", "email" };

	protected int contactType;

	protected String contactValue;

	public BindAction(Context context) {
		super(context, 2);
	}

	protected BindAction(Context context, int actionId) {
		super(context, actionId);
	}

	@Override
	public void parseResponse(JSONObject dataObject) throws Exception {
		Log.i("ReqBindAction", "bind " + contactTypes[contactType] + " success");
		if (contactType == 0) {
			// The code for this number can no longer be reused once the bind succeeds.
			SendCodeAction.removeSessionKey(contactValue);
		}
	}

	@Override
	public void prepare(Object... args) {
		// The args are, in order, the contact type, the account id and the contact value.
		contactType = (Integer) args[0];
		params.put("sndaId", String.valueOf(args[1]));
		contactValue = String.valueOf(args[2]);
		params.put(contactTypes[contactType], contactValue);
		if (contactType == 0) {
			// If no code was sent for this number, the key is null and sendRequest sends it as the
			// text 'null'.
			params
					.put("smsSessionKey", SendCodeAction
							.getSessionKey(contactValue));
		} else {
			params.put("emailSessionKey", "empty");
		}
		params.put("periodDays", "0");
		params.put("clientIp", NetworkUtils.getLocalIpAddress());
		params.put("appId", EntryInfo.getAppId());
		params.put("areaId", EntryInfo.getAreaId());
		putCommonParams(2);
	}

	@Override
	protected String getUrl() {
		return contactType == 0 ? HttpRequester.bindPhoneUrl
				: HttpRequester.bindEmailUrl;
	}

}
