/*
 * Requests an SMS code for an account and keeps the returned session key in a static map keyed by
 * the account string, where BindAction and QueryAccountsAction later look it up. The request sends
 * the account as 'mobile' or as 'loginAccount', depending on whether it is treated as a phone
 * number.
 */
package com.renvanex.passport.action;

import android.content.Context;

import com.renvanex.passport.entry.EntryInfo;
import com.renvanex.passport.network.AccountValidator;
import com.renvanex.passport.network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendCodeAction extends BaseAction {

	private String account;

	/**
	 * Shared by all instances. A new code for the same account replaces the earlier key.
	 */
	private static Map<String, String> sessionKeys = new HashMap<String, String>();

	public SendCodeAction(Context context) {
		super(context, 5);
	}

	public static String getSessionKey(String key) {
		return sessionKeys.get(key);
	}
	
	public static void removeSessionKey(String key) {
		sessionKeys.remove(key);
	}
	
	@Override
	public void parseResponse(JSONObject dataObject) throws Exception {
		resultData = dataObject.getJSONObject("data").getString(
				"smsSessionKey");
		// The key is the exact string from prepare, so later lookups must use the same formatting.
		sessionKeys.put(account, (String) resultData);
	}

	@Override
	public void prepare(Object... args) {
		account = String.valueOf(args[0]);
		boolean isMobile = AccountValidator.isMobile(account);
		// An optional Boolean second argument overrides the format check, so prepare(x, true)
		// sends x as mobile even if it does not look like one.
		if ((args.length > 1) && (args[1] != null)) {
			isMobile = (Boolean) args[1];
		}

		if (isMobile) {
			params.put("mobile", account);
		} else {
			params.put("loginAccount", account);
		}
		params.put("appId", EntryInfo.getAppId());
		params.put("areaId", EntryInfo.getAreaId());
		params.put("clientIp", NetworkUtils.getLocalIpAddress());
		params.put("businessId", "-303");
		putCommonParams(2);
	}

	@Override
	protected String getUrl() {
		return HttpRequester.sendCodeUrl;
	}

}
