/*
 * Returns notification results on top of the shared Response fields: the notification list, counts
 * of new items, the action and two ids. The constructor hands the return code to Response, which
 * also builds a default Paging. Other fields stay null or 0 until their setters run.
 */
package com.fm.service;

import java.io.Serializable;
import java.util.List;

public class NotifyResponse extends Response implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<NotifyInfo> notifyInfos;
	/**
	 * Two separate counters are carried; this class only stores whatever values are set.
	 */
	private int newCount;
	private int newCountTotal;
	/**
	 * Uses the same Action enum as NotifyRequest.
	 */
	private NotifyRequest.Action action;
	private int maxId;
	private int listFromId;
	
	public NotifyResponse(int returnCode) {
		super(returnCode);
	}

	public List<NotifyInfo> getNotifyInfos() {
		return notifyInfos;
	}

	public void setNotifyInfos(List<NotifyInfo> notifyInfos) {
		this.notifyInfos = notifyInfos;
	}

	public int getNewCount() {
		return newCount;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	public NotifyRequest.Action getAction() {
		return action;
	}

	public void setAction(NotifyRequest.Action action) {
		this.action = action;
	}

	public int getMaxId() {
		return maxId;
	}

	public void setMaxId(int maxId) {
		this.maxId = maxId;
	}

	public int getNewCountTotal() {
		return newCountTotal;
	}

	public void setNewCountTotal(int newCountTotal) {
		this.newCountTotal = newCountTotal;
	}

	public int getListFromId() {
		return listFromId;
	}

	public void setListFromId(int listFromId) {
		this.listFromId = listFromId;
	}
}
