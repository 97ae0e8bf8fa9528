package com.fm.android.billing;

/**
 * Callback reporting the outcome of consuming a purchase; here the result comes first.
 */
public interface ConsumeListener {
	 
	public void onConsumeFinished(IabResult result, Purchase purchase);

}
