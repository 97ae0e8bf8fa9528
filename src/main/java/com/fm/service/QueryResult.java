/*
 * Carries the outcome of a query: a name, a reason, a return code and three paging counts. All are
 * objects with no defaults, so each is null until set.
 */
package com.fm.service;

import java.io.Serializable;

public class QueryResult implements Serializable {

	private static final long serialVersionUID = 6810403324745651445L;
	
	private String name;
	private String reason;
	private Integer rtnCode;
	/**
	 * Offset, count and total are kept as separate values, and nothing here checks them against
	 * each other.
	 */
	private Integer entryOffset;
	private Integer entryCount;
	private Integer totalEntry;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public Integer getRtnCode() {
		return rtnCode;
	}
	public void setRtnCode(Integer rtnCode) {
		this.rtnCode = rtnCode;
	}
	public Integer getEntryOffset() {
		return entryOffset;
	}
	public void setEntryOffset(Integer entryOffset) {
		this.entryOffset = entryOffset;
	}
	public Integer getEntryCount() {
		return entryCount;
	}
	public void setEntryCount(Integer entryCount) {
		this.entryCount = entryCount;
	}
	public Integer getTotalEntry() {
		return totalEntry;
	}
	public void setTotalEntry(Integer totalEntry) {
		this.totalEntry = totalEntry;
	}
}
