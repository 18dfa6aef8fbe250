/*
 * Holds what a binding query hands back for one account: its sndaId and two Element records with
 * the same six string fields, one under bindedElement and one under bingingElement. The class only
 * stores values. PassportEntryTest shows both elements carrying the same target after an email is
 * bound, and both left null when nothing of the queried kind is bound.
 */
package com.renvanex.passport;

public class SecurityInfo {

	private String sndaId;

	private Element bindedElement;

	private Element bingingElement;

	public String getSndaId() {
		return sndaId;
	}

	public void setSndaId(String sndaId) {
		this.sndaId = sndaId;
	}

	public Element getBindedElement() {
		return bindedElement;
	}

	public void setBindedElement(Element bindedElement) {
		this.bindedElement = bindedElement;
	}

	public Element getBingingElement() {
		return bingingElement;
	}

	public void setBingingElement(Element bingingElement) {
		this.bingingElement = bingingElement;
	}

	/**
	 * Every field is a plain String, the times and the IP included, so no format is checked or
	 * parsed here.
	 */
	public static class Element {

		private String target;

		private String fromID;

		private String verifyType;

		private String validateTime;

		private String effectTime;

		private String lastUpdateIP;

		public String getTarget() {
			return target;
		}

		public void setTarget(String target) {
			this.target = target;
		}

		public String getFromID() {
			return fromID;
		}

		public void setFromID(String fromID) {
			this.fromID = fromID;
		}

		public String getVerifyType() {
			return verifyType;
		}

		public void setVerifyType(String verifyType) {
			this.verifyType = verifyType;
		}

		public String getValidateTime() {
			return validateTime;
		}

		public void setValidateTime(String validateTime) {
			this.validateTime = validateTime;
		}

		public String getEffectTime() {
			return effectTime;
		}

		public void setEffectTime(String effectTime) {
			this.effectTime = effectTime;
		}

		public String getLastUpdateIP() {
			return lastUpdateIP;
		}

		public void setLastUpdateIP(String lastUpdateIP) {
			this.lastUpdateIP = lastUpdateIP;
		}

	}

}
