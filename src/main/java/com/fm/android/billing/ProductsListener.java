/*
 * Callback that receives the purchase history and the results of pending purchases as two lists.
 */
package com.fm.android.billing;

import java.util.List;

public interface ProductsListener {
	
	public void onProductsLoaded(List<Purchase> purchaseHistory, List<IabResult> pendingPurchaseResults);
}
