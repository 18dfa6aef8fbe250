/*
 * Checks a login ticket with the server and turns the reply into a `UserInfo`. `prepare` sends the
 * ticket, the caller's security level and the app and area ids from `EntryInfo`. `parseResponse`
 * reads every field before building the result. A missing or mistyped field makes the org.json
 * getter throw, so no partly filled `UserInfo` is ever stored.
 */
package com.renvanex.passport.action;

import android.content.Context;

import com.renvanex.passport.UserInfo;
import com.renvanex.passport.entry.EntryInfo;

import org.json.JSONObject;

public class ValidateLoginRequest extends BaseAction {
	public ValidateLoginRequest(Context context) {
		super(context, 1);
	}

	@Override
	public void parseResponse(JSONObject response) throws Exception {
		// All nine fields are required. `getString` and `getInt` throw `JSONException` when a key
		// is absent, and the exception propagates out of `parseResponse`.
		String sndaId = response.getString("sndaId");
		String displayAccount = response.getString("displayAccount");
		String inputUserId = response.getString("inputUserId");
		int userIdType = response.getInt("userIdType");
		int ekeyBindFlag = response.getInt("ekeyBindFlag");
		int ecardBindFlag = response.getInt("ecardBindFlag");
		int loginType = response.getInt("loginType");
		int emailBindFlag = response.getInt("emailBindFlag");
		int mobileBindFlag = response.getInt("mobileBindFlag");
		
		UserInfo userInfo = new UserInfo();
		userInfo.setSndaId(sndaId);
		userInfo.setDisplayAccount(displayAccount);
		userInfo.setInputUserId(inputUserId);
		userInfo.setUserIdType(userIdType);
		userInfo.setLoginType(loginType);
		// Each bind flag counts as bound only when it equals exactly 1. Zero, 2 or any other value
		// gives false.
		userInfo.setBindedEcard(ecardBindFlag == 1);
		userInfo.setBindedEkey(ekeyBindFlag == 1);
		userInfo.setBindedEmail(emailBindFlag == 1);
		userInfo.setBindedMobile(mobileBindFlag == 1);
		
		resultData = userInfo;
	}

	@Override
	public void prepare(Object... args) {
		params.put("ticket", String.valueOf(args[0]));
		params.put("customSecurityLevel", String.valueOf(args[1]));
		// The protocol version is sent as the fixed string "21", not as a number.
		params.put("version", String.valueOf(21));
		params.put("appId", EntryInfo.getAppId());
		params.put("areaId", EntryInfo.getAreaId());
		putCommonParams(1);
	}

	@Override
	protected String getUrl() {
		return HttpRequester.signatureValidateUrl;
	}

}
