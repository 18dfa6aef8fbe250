/*
 * Looks up the accounts tied to a phone number, authenticating with the SMS session key that
 * SendCodeAction stored for that number. It puts the accounts in resultData as a list of strings.
 */
package com.renvanex.passport.action;

import android.content.Context;

import com.renvanex.passport.entry.EntryInfo;
import com.renvanex.passport.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryAccountsAction extends BaseAction {

	public QueryAccountsAction(Context context) {
		super(context, 14);
	}

	@Override
	public void parseResponse(JSONObject dataObject) throws Exception {
		// Expects data.bfAccount to be an array. If it is missing, this throws and run reports
		// RESPONSE_FORWARD.
		JSONArray array = dataObject.getJSONObject("data").getJSONArray(
				"bfAccount");
		List<String> accounts = new ArrayList<String>();
		for (int i = 0, size = array.length(); i < size; i++) {
			accounts.add(array.getString(i));
		}
		resultData = accounts;
	}

	@Override
	public void prepare(Object... args) {
		String phoneNumber = String.valueOf(args[0]);
		params.put("mobile", phoneNumber);
		// Needs an earlier successful SendCodeAction for exactly this number string, otherwise the
		// key is null.
		params.put("smsSessionKey", SendCodeAction.getSessionKey(phoneNumber));
		params.put("appId", EntryInfo.getAppId());
		params.put("areaId", EntryInfo.getAreaId());
		params.put("clientIp", NetworkUtils.getLocalIpAddress());
		putCommonParams(2);
	}

	@Override
	protected String getUrl() {
		return HttpRequester.querySndaIdUrl;
	}

}
