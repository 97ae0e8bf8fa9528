package com.fm.service;

/**
 * Both fields stay null until set; nothing here requires a detail for any type, OTHER included.
 */
public class AbuseInfo {

	public enum AbuseType {
		ADV, //advertisement
		ADULT_DISTRUB, //adult content or disturbing content
		COPYRIGHT_PHOTO, //photo copyright
		FRAUD, //fraud/scam user
		INCORRECT_PROFILE, //incorrect profile
		MARRIED_USER, //married person faking relationship status
		OTHER
	}

	private String detail;
	private AbuseType type;

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public AbuseType getType() {
		return type;
	}

	public void setType(AbuseType type) {
		this.type = type;
	}
	

}
