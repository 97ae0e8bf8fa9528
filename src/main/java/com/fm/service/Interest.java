/*
 * Holds a user's pet, food, hobby and sport choices as ChoiceItem lists, plus a completion flag.
 * Each category has two ways to write it: the plain setters swap in the caller's list, while the
 * replace methods copy entries into a list this object keeps. The key methods read a category back
 * as plain Integer keys.
 */
package com.fm.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Interest implements Serializable {

	private static final long serialVersionUID = 2247811053016109971L;
	private Integer userId;
	private List<ChoiceItem> petChoices;
	private List<ChoiceItem> foodChoices;
	private List<ChoiceItem> hobbyChoices;
	private List<ChoiceItem> sportChoices;
	/**
	 * A boxed Boolean that starts as false, but setComplete can store null, so callers that unbox
	 * it must handle that.
	 */
	private Boolean complete = false;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public List<ChoiceItem> getPetChoices() {
		return petChoices;
	}

	/**
	 * Clears the current list in place, or creates one if there is none, then copies the entries.
	 * References taken earlier from getHobbyChoices see the new contents. A null argument throws
	 * from addAll after the old entries are gone.
	 */
	public void replaceHobbyChoices(List<ChoiceItem> hobbyChoices) {

		if (this.hobbyChoices != null)
			this.hobbyChoices.clear();
		else
			this.hobbyChoices = new ArrayList<ChoiceItem>();

		this.hobbyChoices.addAll(hobbyChoices);
	}

	public void replaceFoodChoices(List<ChoiceItem> foodChoices) {
		if (this.foodChoices != null)
			this.foodChoices.clear();
		else
			this.foodChoices = new ArrayList<ChoiceItem>();

		this.foodChoices.addAll(foodChoices);
	}

	public void replacePetChoices(List<ChoiceItem> petChoices) {
		if (this.petChoices != null)
			this.petChoices.clear();
		else
			this.petChoices = new ArrayList<ChoiceItem>();

		this.petChoices.addAll(petChoices);
	}

	public void replaceSportChoices(List<ChoiceItem> sportChoices) {
		if (this.sportChoices != null)
			this.sportChoices.clear();
		else
			this.sportChoices = new ArrayList<ChoiceItem>();

		this.sportChoices.addAll(sportChoices);
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to that list show up
	 * here, and a later replace call will clear it.
	 */
	public void setPetChoices(List<ChoiceItem> petChoices) {
		this.petChoices = petChoices;
	}

	public List<ChoiceItem> getFoodChoices() {
		return foodChoices;
	}

	public void setFoodChoices(List<ChoiceItem> foodChoices) {
		this.foodChoices = foodChoices;
	}

	public List<ChoiceItem> getHobbyChoices() {
		return hobbyChoices;
	}

	public void setHobbyChoices(List<ChoiceItem> hobbyChoices) {
		this.hobbyChoices = hobbyChoices;
	}

	public List<ChoiceItem> getSportChoices() {
		return sportChoices;
	}

	public void setSportChoices(List<ChoiceItem> sportChoices) {
		this.sportChoices = sportChoices;
	}

	/**
	 * Reads the list through the getter on each pass and collects each key in order: pets with
	 * keys 2 and 5 give [2, 5]. A null list throws NullPointerException, unlike
	 * ChoiceItem.toIntegerList, which returns an empty list.
	 */
	public List<Integer> getPetChoicesKeys() {
		List<Integer> petChoicesKeys = new ArrayList<Integer>();

		for (int i = 0; i < getPetChoices().size(); i++) {
			petChoicesKeys.add(getPetChoices().get(i).getKey());
		}
		return petChoicesKeys;
	}

	/**
	 * Same pattern for food choices; a null list throws.
	 */
	public List<Integer> getFoodChoicesKeys() {
		List<Integer> foodChoicesKeys = new ArrayList<Integer>();

		for (int i = 0; i < getFoodChoices().size(); i++) {
			foodChoicesKeys.add(getFoodChoices().get(i).getKey());
		}
		return foodChoicesKeys;
	}

	/**
	 * Same pattern for hobby choices; a null list throws.
	 */
	public List<Integer> getHobbyChoicesKeys() {
		List<Integer> hobbyChoicesKeys = new ArrayList<Integer>();

		for (int i = 0; i < getHobbyChoices().size(); i++) {
			hobbyChoicesKeys.add(getHobbyChoices().get(i).getKey());
		}
		return hobbyChoicesKeys;
	}

	/**
	 * Same pattern for sport choices; a null list throws.
	 */
	public List<Integer> getSportChoicesKeys() {
		List<Integer> sportChoicesKeys = new ArrayList<Integer>();

		for (int i = 0; i < getSportChoices().size(); i++) {
			sportChoicesKeys.add(getSportChoices().get(i).getKey());
		}
		return sportChoicesKeys;
	}

	public Boolean getComplete() {
		return complete;
	}

	public void setComplete(Boolean complete) {
		this.complete = complete;
	}

}
