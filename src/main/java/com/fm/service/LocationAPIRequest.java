/*
 * Request that sends a device position as a LocationInfo, together with the action to take. UPDATE
 * is the only action, and action stays null until setAction is called.
 */
package com.fm.service;

import java.io.Serializable;

public class LocationAPIRequest extends Request implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Action {
		UPDATE
	}

	private Action action;
	private LocationInfo locationInfo;

	public void setAction(Action action) {
		this.action = action;
	}

	public LocationInfo getLocationInfo() {
		return locationInfo;
	}

	public void setLocationInfo(LocationInfo locationInfo) {
		this.locationInfo = locationInfo;
	}
}
