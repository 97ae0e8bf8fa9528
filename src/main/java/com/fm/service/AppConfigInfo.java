/*
 * Holds application-wide settings as a serializable bean that has only getters and setters and no
 * logic of its own. Any rule tying the fields together, such as between the free VIP flag, its
 * status text and its end date, lives in the callers. A newly built object has ads and the Google
 * Play prompt off, has the rating prompt and free VIP promotion on, and has free VIP itself off.
 */
package com.fm.service;

import java.io.Serializable;
import java.util.Date;

public class AppConfigInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The boolean fields carry an "is" prefix, but their accessors drop it (isShowAds /
	 * setShowAds), so the bean property names do not include "is".
	 */
	private boolean isShowGooglePlayPromption = false;
	private boolean isShowAds = false;
	private boolean isPromptRatingOnPlusOneClicked = true;
	private boolean isShowFreeVIPPromotion = true;
	private boolean isFreeVIP = false;
	private String freeVIPStatusText;
	/**
	 * The getter returns the stored Date itself and the setter keeps the caller's Date, so
	 * changing either one changes this object's end date.
	 */
	private Date freeVIPValidTo;
	/**
	 * These stay at 7 and 3 unless a setter or a deserialized value replaces them.
	 */
	private int freeVIPDays = 7;
	private int freeVIPTokenPerDays = 3;
	/**
	 * This flag and the four subscription strings below have no initializer, so they start as
	 * false and null.
	 */
	private boolean useSubscription;
	private String subscription1Month;
	private String subscription3Month;
	private String subscription6Month;
	private String subscription12Month;
	public boolean isShowGooglePlayPromption() {
		return isShowGooglePlayPromption;
	}
	public void setShowGooglePlayPromption(boolean isShowGooglePlayPromption) {
		this.isShowGooglePlayPromption = isShowGooglePlayPromption;
	}
	public boolean isShowAds() {
		return isShowAds;
	}
	public void setShowAds(boolean isShowAds) {
		this.isShowAds = isShowAds;
	}
	public boolean isPromptRatingOnPlusOneClicked() {
		return isPromptRatingOnPlusOneClicked;
	}
	public void setPromptRatingOnPlusOneClicked(
			boolean isPromptRatingOnPlusOneClicked) {
		this.isPromptRatingOnPlusOneClicked = isPromptRatingOnPlusOneClicked;
	}
	public boolean isShowFreeVIPPromotion() {
		return isShowFreeVIPPromotion;
	}
	public void setShowFreeVIPPromotion(boolean isShowFreeVIPPromotion) {
		this.isShowFreeVIPPromotion = isShowFreeVIPPromotion;
	}
	public boolean isFreeVIP() {
		return isFreeVIP;
	}
	public void setFreeVIP(boolean isFreeVIP) {
		this.isFreeVIP = isFreeVIP;
	}
	public String getFreeVIPStatusText() {
		return freeVIPStatusText;
	}
	public void setFreeVIPStatusText(String freeVIPStatusText) {
		this.freeVIPStatusText = freeVIPStatusText;
	}
	public Date getFreeVIPValidTo() {
		return freeVIPValidTo;
	}
	public void setFreeVIPValidTo(Date freeVIPValidTo) {
		this.freeVIPValidTo = freeVIPValidTo;
	}
	public int getFreeVIPDays() {
		return freeVIPDays;
	}
	public void setFreeVIPDays(int freeVIPDays) {
		this.freeVIPDays = freeVIPDays;
	}
	public int getFreeVIPTokenPerDays() {
		return freeVIPTokenPerDays;
	}
	public void setFreeVIPTokenPerDays(int freeVIPTokenPerDays) {
		this.freeVIPTokenPerDays = freeVIPTokenPerDays;
	}
	public String getSubscription1Month() {
		return subscription1Month;
	}
	public String getSubscription3Month() {
		return subscription3Month;
	}
	public String getSubscription6Month() {
		return subscription6Month;
	}
	public String getSubscription12Month() {
		return subscription12Month;
	}
	public void setSubscription1Month(String subscription1Month) {
		this.subscription1Month = subscription1Month;
	}
	public void setSubscription3Month(String subscription3Month) {
		this.subscription3Month = subscription3Month;
	}
	public void setSubscription6Month(String subscription6Month) {
		this.subscription6Month = subscription6Month;
	}
	public void setSubscription12Month(String subscription12Month) {
		this.subscription12Month = subscription12Month;
	}
	public boolean isUseSubscription() {
		return useSubscription;
	}
	public void setUseSubscription(boolean useSubscription) {
		this.useSubscription = useSubscription;
	}
}
