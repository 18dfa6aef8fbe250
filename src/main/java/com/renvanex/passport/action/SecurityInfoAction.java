/*
 * Queries the bound phone or email details for an account and builds a SecurityInfo. It holds the
 * account id, an element built from the 'p' keys and one built from the 'v' keys. BindAction's
 * contactType chooses both the endpoint and the target key names.
 */
package com.renvanex.passport.action;

import android.content.Context;

import com.renvanex.passport.SecurityInfo;

import org.json.JSONObject;

public class SecurityInfoAction extends BindAction {

	/**
	 * Kept from prepare so the result carries the queried account id.
	 */
	private String sndaId;

	public SecurityInfoAction(Context context) {
		super(context, 4);
	}

	@Override
	public void parseResponse(JSONObject dataObject) throws Exception {
		JSONObject data = dataObject.getJSONObject("data");
		// The target key decides the branch. When it is present, every p and v key read below must
		// exist, or getString throws and run reports RESPONSE_FORWARD.
		if (data.has(contactType == 0 ? "pphone" : "pemail")) {
			String pTarget = data.getString(contactType == 0 ? "pphone" : "pemail");
			String pFromId = data.getString("pfromId");
			String pVerifyType = data.getString("pverifyType");
			String pValidateTime = data.getString("pvaliDateTime");
			String pEffectTime = data.getString("peffectTime");
			String pLastUpdateIP = data.getString("plastUpdateIp");
			SecurityInfo.Element bindedElement = new SecurityInfo.Element();
			bindedElement.setTarget(pTarget);
			bindedElement.setFromID(pFromId);
			bindedElement.setVerifyType(pVerifyType);
			bindedElement.setValidateTime(pValidateTime);
			bindedElement.setEffectTime(pEffectTime);
			bindedElement.setLastUpdateIP(pLastUpdateIP);

			// The v key spellings differ from the p side, for example vvalidateTime versus
			// pvaliDateTime, and they must match the response exactly.
			String vTarget = data.getString(contactType == 0 ? "vphone" : "vemail");
			String vFromId = data.getString("vfromId");
			String vVerifyType = data.getString("vverifyType");
			String vValidateTime = data.getString("vvalidateTime");
			String vEffectTime = data.getString("veffectTime");
			String vLastUpdateIP = data.getString("vlastUpdateIp");
			SecurityInfo.Element bindingElement = new SecurityInfo.Element();
			bindingElement.setTarget(vTarget);
			bindingElement.setFromID(vFromId);
			bindingElement.setVerifyType(vVerifyType);
			bindingElement.setValidateTime(vValidateTime);
			bindingElement.setEffectTime(vEffectTime);
			bindingElement.setLastUpdateIP(vLastUpdateIP);

			SecurityInfo securityInfo = new SecurityInfo();
			securityInfo.setSndaId(sndaId);
			securityInfo.setBindedElement(bindedElement);
			securityInfo.setBingingElement(bindingElement);
			resultData = securityInfo;
		} else {
			// With no bound target, the result still carries the account id, with both elements
			// null.
			SecurityInfo securityInfo = new SecurityInfo();
			securityInfo.setSndaId(sndaId);
			securityInfo.setBindedElement(null);
			securityInfo.setBingingElement(null);
			resultData = securityInfo;
		}
	}

	@Override
	public void prepare(Object... args) {
		// The args are the contact type (0 for phone, anything else for email) and the account id.
		contactType = (Integer) args[0];
		sndaId = String.valueOf(args[1]);
		params.put("sndaId", sndaId);
		putCommonParams(2);
	}

	@Override
	protected String getUrl() {
		return contactType == 0 ? HttpRequester.realInfoPhoneUrl
				: HttpRequester.realInfoEmailUrl;
	}

}
