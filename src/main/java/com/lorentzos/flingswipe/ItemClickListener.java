/*
 * Single callback receiving a clicked item's position and its data object.
 */
package com.lorentzos.flingswipe;

public interface ItemClickListener {

    void onItemClicked(int itemPosition, Object dataObject);
}
