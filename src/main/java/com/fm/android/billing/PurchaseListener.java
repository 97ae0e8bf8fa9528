package com.fm.android.billing;

/**
 * Callback receiving the purchase and its result once an in-app purchase flow ends.
 */
public interface PurchaseListener {
	
	/** Called to notify that an in-app purchase finished.
     *
     * @param result The result of the purchase.
     * @param info The purchase information.
     */
    public void onPurchaseFinished(IabResult result, Purchase info);
}
