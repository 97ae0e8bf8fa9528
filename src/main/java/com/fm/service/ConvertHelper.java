/*
 * Wraps each Integer in a new ChoiceItem and keeps the order. A null input list throws
 * NullPointerException when the loop starts.
 */
package com.fm.service;

import java.util.ArrayList;
import java.util.List;

public class ConvertHelper {

	public static List<ChoiceItem> toChoiceItem(List<Integer> intList) {
		
		List<ChoiceItem> choiceItemList = new ArrayList<ChoiceItem>();
		for(Integer i: intList) {
			choiceItemList.add(new ChoiceItem(i));
		}
		
		return choiceItemList;
	}
}
