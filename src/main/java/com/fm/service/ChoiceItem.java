/*
 * Wraps an Integer key, with an optional Long id, as a serializable choice entry. It also has a
 * helper that turns a list of entries back into their keys.
 */
package com.fm.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChoiceItem implements Serializable {
	private static final long serialVersionUID = -6369862943580453820L;
	
	protected Long id;
	private Integer key;
	
	public ChoiceItem(Integer key) {
		setKey(key);
	}

	public ChoiceItem() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setKey(Integer key) {
		this.key = key;
	}

	public Integer getKey() {
		return key;
	}

	@Override
	public String toString() {
		return "ChoiceItem [key=" + key + ", id=" + id + "]";
	}

	/**
	 * Returns a new, empty ChoiceItem and ignores this object's key and id.
	 */
	public ChoiceItem getInstance() {
		return new ChoiceItem();
	}
	
	
	/**
	 * A null list gives an empty result. A null key in an entry is copied as null, and the order
	 * is kept: keys 3 and 7 give [3, 7].
	 */
	public static List<Integer> toIntegerList(List<ChoiceItem> choiceList) {
		List<Integer> integerList = new ArrayList<Integer>();
		if(choiceList != null) {
			for(ChoiceItem choice: choiceList) {
				integerList.add(choice.getKey());
			}
		}
		return integerList;
		
	}

	
}
