package com.fm.android.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds product details and purchases keyed by SKU; only code in the same package can fill it.
 */
public class Inventory {
	 Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
	 Map<String, Purchase> purchases = new HashMap<String, Purchase>();
	 
	 Inventory() { }
	/** Returns the listing details for an in-app product. */
	public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
	  /** Returns purchase information for a given product, or null if there is no purchase. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
    /**
     * Returns an empty list, never null, when no purchase has the given item type.
     */
    public List<String> getPurchaseSkus(String itemType){
    	List<String> matchedSkus = new ArrayList<String>();
    	for (Purchase purchase : purchases.values())
    		if(purchase.getItemType().equals(itemType))
    			matchedSkus.add(purchase.getSku());
    	return matchedSkus;
    }
    public List<Purchase> getAllPurchases(){
    	// Returns a new list, so callers may change it without touching the inventory.
    	return new ArrayList<Purchase>(purchases.values());
    }
	  void addSkuDetails(SkuDetails d) {
	        skuDetails.put(d.getSku(), d);
	    }

	    /**
	     * Keyed by SKU, so a later purchase of the same SKU replaces the earlier one.
	     */
	    void addPurchase(Purchase p) {
	        purchases.put(p.getSku(), p);
	    }

}
