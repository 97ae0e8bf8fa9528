/*
 * Holds one member's chosen interests in four categories (pets, food, hobbies, sports), each a
 * list of ChoiceItem entries, plus the owning user id and a completion flag. Lists can be assigned
 * directly through the setters or refilled through the replace methods, which keep an existing
 * list object and swap its contents. The key methods turn each category into a plain list of
 * ChoiceItem keys. A category list is null until one of its setters or replace methods runs.
 */
package com.fm.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MemberInterest implements Serializable {

	private static final long serialVersionUID = 8498401898569455306L;
	/**
	 * Each category list starts null; the key methods below read it without a null check, so a
	 * category must be set or replaced before its keys are requested.
	 */
	private List<ChoiceItem> petChoices;
	private List<ChoiceItem> foodChoices;
	private List<ChoiceItem> hobbyChoices;
	private List<ChoiceItem> sportChoices;
	
	private Integer userId;
	/**
	 * Starts false for a new object.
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
	 * Reuses the current list when there is one, clearing it and adding the new items, so any
	 * caller already holding the list from getHobbyChoices sees the new contents; otherwise a
	 * fresh ArrayList is created first. A null argument makes addAll throw NullPointerException
	 * after the list has already been cleared.
	 */
	public void replaceHobbyChoices(List<ChoiceItem> choices) {
		if(hobbyChoices != null) {
			hobbyChoices.clear();
		}
		else {
			hobbyChoices = new ArrayList<ChoiceItem>();
		}
		
		hobbyChoices.addAll(choices);
	}
	
	public void replaceFoodChoices(List<ChoiceItem> choices) {
		if(foodChoices != null) {
			foodChoices.clear();
		}
		else {
			foodChoices = new ArrayList<ChoiceItem>();
		}
		
		foodChoices.addAll(choices);
	}
	
	public void replacePetChoices(List<ChoiceItem> choices) {
		if(petChoices != null) {
			petChoices.clear();
		}
		else {
			petChoices = new ArrayList<ChoiceItem>();
		}
		
		petChoices.addAll(choices);
	}
	
	public void replaceSportChoices(List<ChoiceItem> choices) {
		if(sportChoices != null) {
			sportChoices.clear();
		}
		else {
			sportChoices = new ArrayList<ChoiceItem>();
		}
		
		sportChoices.addAll(choices);
	}
	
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
	 * Walks the pet list by index and copies each item's key in the same order, so items with keys
	 * 3 and 7 give [3, 7]; an empty list gives an empty result. The same pattern is used for food,
	 * hobbies and sports below.
	 */
	public List<Integer> getPetChoicesKeys(){
		
		ArrayList<Integer> list = new ArrayList<Integer>();
		
		for(int i = 0; i < this.getPetChoices().size(); i++){
			list.add(getPetChoices().get(i).getKey());
		}
		return list;
	}

	public List<Integer> getFoodChoicesKeys(){
		
		ArrayList<Integer> list = new ArrayList<Integer>();
		
		for(int i = 0; i < this.getFoodChoices().size(); i++){
			list.add(getFoodChoices().get(i).getKey());
		}
		return list;
	}
	
	public List<Integer> getHobbyChoicesKeys(){
		
		ArrayList<Integer> list = new ArrayList<Integer>();
		
		for(int i = 0; i < this.getHobbyChoices().size(); i++){
			list.add(getHobbyChoices().get(i).getKey());
		}
		return list;
	}
	
	public List<Integer> getSportChoicesKeys(){
		
		ArrayList<Integer> list = new ArrayList<Integer>();
		
		for(int i = 0; i < this.getSportChoices().size(); i++){
			list.add(getSportChoices().get(i).getKey());
		}
		return list;
	}
	
	public Boolean getComplete() {
		return complete;
	}
	public void setComplete(Boolean complete) {
		this.complete = complete;
	}
}
