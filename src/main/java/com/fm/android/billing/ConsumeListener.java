package com.fm.android.billing;

/**
 * Callback reporting the outcome of consuming a purchase.
 */
public interface ConsumeListener {
	 
	public void onConsumeFinished(Purchase purchase, IabResult result);

}
