/*
 * Callback that receives only the IabResult of a billing operation.
 */
package com.fm.android.billing;

public interface ResultListener {
	
	public void onResult(IabResult result);
}
