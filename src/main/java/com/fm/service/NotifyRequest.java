/*
 * Asks for notifications in one of three ways named by Action: COUNT, LIST or SYNC. Separate
 * starting ids for counting and listing, plus a page number, ride along with the shared Request
 * fields. All ints default to 0 until set.
 */
package com.fm.service;

import java.io.Serializable;

public class NotifyRequest extends Request implements Serializable {

	private static final long serialVersionUID = -296316997127563551L;

	/**
	 * Picks which operation the request asks for.
	 */
	public enum Action{
		COUNT, LIST, SYNC;
	}

	private Action action;
	private int countFromId;
	/**
	 * Starting id for LIST, kept apart from the id used for COUNT.
	 */
	private int listFromId;
	private int pageNum;
	
	public Action getAction() {
		return action;
	}
	public void setAction(Action action) {
		this.action = action;
	}
	public int getCountFromId() {
		return countFromId;
	}
	/**
	 * Notifications after the last synced id are counted.
	 */
	public void setCountFromId(int lastSyncId) {
		this.countFromId = lastSyncId;
	}
	public int getListFromId() {
		return listFromId;
	}
	public void setListFromId(int listFromId) {
		this.listFromId = listFromId;
	}
	public int getPageNum() {
		return pageNum;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
}
