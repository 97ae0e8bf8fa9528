package com.fm.service;

import java.io.Serializable;

/**
 * A place as a city option key and a district sub-option key.
 */
public class Location implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer city;
	private Integer district;

	public Integer getCity() {
		return city;
	}

	public void setCity(Integer city) {
		this.city = city;
	}

	public Integer getDistrict() {
		return district;
	}

	public void setDistrict(Integer district) {
		this.district = district;
	}
}
