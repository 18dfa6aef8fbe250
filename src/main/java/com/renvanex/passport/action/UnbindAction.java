/*
 * Unbinds a phone or email from an account, using BindAction's contact type to pick the endpoint.
 * Unlike a bind, it sends no contact value or session key and leaves SendCodeAction's stored keys
 * unchanged.
 */
package com.renvanex.passport.action;

import android.content.Context;
import android.util.Log;

import com.renvanex.passport.entry.EntryInfo;
import com.renvanex.passport.network.NetworkUtils;

import org.json.JSONObject;

public class UnbindAction extends BindAction {

	public UnbindAction(Context context) {
		super(context, 3);
	}

	@Override
	public void parseResponse(JSONObject dataObject) throws Exception {
		Log.i("ReqBindAction", "unbind " + contactTypes[contactType] + " success");
	}

	@Override
	public void prepare(Object... args) {
		contactType = (Integer) args[0];
		params.put("sndaId", String.valueOf(args[1]));
		// args[2] is an optional comment that is left out when null, but the args must still have
		// three entries.
		if (args[2] != null) {
			params.put("comment", String.valueOf(args[2]));
		}
		params.put("clientIp", NetworkUtils.getLocalIpAddress());
		params.put("appId", EntryInfo.getAppId());
		params.put("areaId", EntryInfo.getAreaId());
		putCommonParams(2);
	}

	@Override
	protected String getUrl() {
		return contactType == 0 ? HttpRequester.unbindPhoneUrl
				: HttpRequester.unbindEmailUrl;
	}

}
