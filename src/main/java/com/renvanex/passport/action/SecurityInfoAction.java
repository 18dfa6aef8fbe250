package com.renvanex.passport.action;

import android.content.Context;

import com.renvanex.passport.SecurityInfo;

import org.json.JSONObject;

public class SecurityInfoAction extends BindAction {

	private String sndaId;

	public SecurityInfoAction(Context context) {
		super(context, 4);
	}

	@Override
	public void parseResponse(JSONObject dataObject) throws Exception {
		JSONObject desc = dataObject.getJSONObject("data");
		if (desc.has(contactType == 0 ? "pphone" : "pemail")) {
			String pTarget = desc.getString(contactType == 0 ? "pphone" : "pemail");
			String pFormId = desc.getString("pfromId");
			String pVerifyType = desc.getString("pverifyType");
			String pValidateTime = desc.getString("pvaliDateTime");
			String pEffectTime = desc.getString("peffectTime");
			String pLastUpdateIP = desc.getString("plastUpdateIp");
			SecurityInfo.Element bindedElement = new SecurityInfo.Element();
			bindedElement.setTarget(pTarget);
			bindedElement.setFromID(pFormId);
			bindedElement.setVerifyType(pVerifyType);
			bindedElement.setValidateTime(pValidateTime);
			bindedElement.setEffectTime(pEffectTime);
			bindedElement.setLastUpdateIP(pLastUpdateIP);

			String vTarget = desc.getString(contactType == 0 ? "vphone" : "vemail");
			String vFormId = desc.getString("vfromId");
			String vVerifyType = desc.getString("vverifyType");
			String vValidateTime = desc.getString("vvalidateTime");
			String vEffectTime = desc.getString("veffectTime");
			String vLastUpdateIP = desc.getString("vlastUpdateIp");
			SecurityInfo.Element bindingElement = new SecurityInfo.Element();
			bindingElement.setTarget(vTarget);
			bindingElement.setFromID(vFormId);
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
			SecurityInfo securityInfo = new SecurityInfo();
			securityInfo.setSndaId(sndaId);
			securityInfo.setBindedElement(null);
			securityInfo.setBingingElement(null);
			resultData = securityInfo;
		}
	}

	@Override
	public void prepare(Object... args) {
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
