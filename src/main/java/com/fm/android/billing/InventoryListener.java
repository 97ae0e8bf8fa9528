/*
 * Callback that receives a billing result together with the inventory loaded for it.
 */
package com.fm.android.billing;

public interface InventoryListener {
	
	public void onInventoryLoaded(IabResult result, Inventory inv);
}
