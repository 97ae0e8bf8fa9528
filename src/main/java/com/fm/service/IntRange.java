package com.fm.service;

import java.io.Serializable;

/**
 * A range of option keys; either end may be null.
 */
public class IntRange implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer from;
	private Integer to;

	public IntRange(Integer from, Integer to) {
		this.from = from;
		this.to = to;
	}

	public Integer getFrom() {
		return from;
	}

	public void setFrom(Integer from) {
		this.from = from;
	}

	public Integer getTo() {
		return to;
	}

	public void setTo(Integer to) {
		this.to = to;
	}
}
