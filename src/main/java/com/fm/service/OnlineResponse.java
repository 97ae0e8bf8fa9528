/*
 * Reports which user ids are online, split into women and men, plus an optional error list. The
 * constructor fills both sets with empty HashSets, so the set getters return a usable set unless a
 * setter later replaces it.
 */
package com.fm.service;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OnlineResponse extends Response implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<String> errors;
	private Set<Integer> onlineWomenSet;
	private Set<Integer> onlineMenSet;
	
	/**
	 * Creates both sets up front so callers can add ids straight away; the errors list is not
	 * created and stays null until setErrors runs.
	 */
	public OnlineResponse(int rtnCode) {
		super(rtnCode);
		setOnlineMenSet(new HashSet<Integer>());
		setOnlineWomenSet(new HashSet<Integer>());
	}

	public List<String> getErrors() {
		return errors;
	}

	public void setErrors(List<String> errors) {
		this.errors = errors;
	}

	public Set<Integer> getOnlineWomenSet() {
		return onlineWomenSet;
	}

	public void setOnlineWomenSet(Set<Integer> onlineWomenSet) {
		this.onlineWomenSet = onlineWomenSet;
	}

	public Set<Integer> getOnlineMenSet() {
		return onlineMenSet;
	}

	public void setOnlineMenSet(Set<Integer> onlineMenSet) {
		this.onlineMenSet = onlineMenSet;
	}
}
