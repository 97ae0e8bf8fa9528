package com.fm.service.pm;

import com.fm.service.Response;

import java.io.Serializable;
import java.util.List;

/**
 * The messages after the id the sync asked from; an empty list means none are left.
 */
public class UnsyncedMsgResponse extends Response implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<PersonalMessageData> personalMessageDatas;

	public UnsyncedMsgResponse(int rtnCode) {
		super(rtnCode);
	}

	public List<PersonalMessageData> getPersonalMessageDatas() {
		return personalMessageDatas;
	}

	public void setPersonalMessageDatas(List<PersonalMessageData> personalMessageDatas) {
		this.personalMessageDatas = personalMessageDatas;
	}
}
