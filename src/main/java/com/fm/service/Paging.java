/*
 * Tracks page position for a result list: page number, total pages, total entries and entries per
 * page. getEntryOffset turns the page number into a zero-based start index, and setTotalPage
 * derives the page count from total entries and page size. It must be called after both of those
 * are set.
 */
package com.fm.service;

import java.io.Serializable;

public class Paging implements Serializable {
	private Integer pageNum;
	private Integer totalPage;
	private Integer totalNumOfEntry;
	private Integer entryPerPage;

	public Paging(Integer pageNumber, Integer totalPages, Integer totalNumberOfEntries, Integer numberOfEntriesPerPage){
		this.pageNum = pageNumber;
		this.totalPage = totalPages;
		this.totalNumOfEntry = totalNumberOfEntries;
		this.entryPerPage = numberOfEntriesPerPage;
	}
	
	/**
	 * Pages start at 1, so page 1 gives offset 0; with 20 per page, page 3 gives 20 * 2 = 40. Both
	 * fields are Integers unboxed here, so a null value throws NullPointerException.
	 */
	public int getEntryOffset(){
		return entryPerPage * (pageNum-1);
	}
	
	/**
	 * Starts at page 1 of 1 with no entries; entryPerPage is left null and must be set before
	 * getEntryOffset or setTotalPage.
	 */
	public Paging() {
		super();
		this.pageNum = 1;
		this.totalPage = 1;
		this.totalNumOfEntry = 0;
	}

	public Integer getPageNum() {
		return pageNum;
	}
	public void setPageNum(Integer pageNum) {
		this.pageNum = pageNum;
	}
	public Integer getTotalPage() {
		return totalPage;
	}
	/**
	 * Divides in float and rounds up: 45 entries at 20 per page gives 2.25, so 3 pages. Zero
	 * entries gives 0, which is then raised to 1 so there is always at least one page.
	 */
	public void setTotalPage() {
		this.totalPage = (int) Math.ceil((float)this.getTotalNumOfEntry()/this.entryPerPage);
		if(totalPage == 0)
			totalPage = 1;
	}
	public void setEntryPerPage(Integer entryPerPage){
		this.entryPerPage = entryPerPage;
	}
	
	public Integer getEntryPerPage(){
		return this.entryPerPage;
	}
	
	public void setTotalNumOfEntry(Integer totalNumOfEntry) {
		this.totalNumOfEntry = totalNumOfEntry;

	}

	public Integer getTotalNumOfEntry() {
		return totalNumOfEntry;
	}

	@Override
	public String toString() {
		return "Paging [pageNum=" + pageNum + ", totalPage=" + totalPage
				+ ", totalNumOfEntry=" + totalNumOfEntry + ", entryPerPage="
				+ entryPerPage + "]";
	}
	

}
