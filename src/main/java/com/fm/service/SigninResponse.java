package com.fm.service;

import java.io.Serializable;

/**
 * Reply to every sign-in and sign-up: the member id and whether the first-run config is done.
 */
public class SigninResponse extends Response implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private boolean appInitConfigDone;

	public SigninResponse(int rtnCode) {
		super(rtnCode);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isAppInitConfigDone() {
		return appInitConfigDone;
	}

	public void setAppInitConfigDone(boolean appInitConfigDone) {
		this.appInitConfigDone = appInitConfigDone;
	}
}
