/*
 * Sends a password change for a username, with the old and new passwords and app and client
 * details, signed with the merchant-name common parameters. On success it only logs.
 */
package com.renvanex.passport.action;

import android.content.Context;
import android.util.Log;

import com.renvanex.passport.entry.EntryInfo;
import com.renvanex.passport.network.NetworkUtils;

import org.json.JSONObject;

public class ModifyPasswordAction extends BaseAction {

	public ModifyPasswordAction(Context context) {
		super(context, 15);
		// Same as the base default: the return_code envelope.
		parseMode = 0;
	}

	@Override
	public void parseResponse(JSONObject dataObject) throws Exception {
		Log.i("ModifyPasswordAction", "modify password success");
	}

	@Override
	public void prepare(Object... args) {
		// The args are, in order, username, old password and new password.
		params.put("username", String.valueOf(args[0]));
		params.put("appId", EntryInfo.getAppId());
		params.put("oldPwd", String.valueOf(args[1]));
		params.put("newPwd", String.valueOf(args[2]));
		params.put("clientIp", NetworkUtils.getLocalIpAddress());
		params.put("isAsynUnbind", "0");
		params.put("isAsyncSendNotify", "0");
		putCommonParams(2);
	}

	@Override
	protected String getUrl() {
		return HttpRequester.modifyPwdUrl;
	}

}
