/*
 * Methods an owner implements to hear about card removal, side exits, a shrinking adapter and
 * scroll progress.
 */
package com.lorentzos.flingswipe;

public interface FlingCallback {
    void removeFirstObject();
    void onLeftCardExit(Object dataObject);
    void onRightCardExit(Object dataObject);
    void onAdapterAboutToEmpty(int itemsInAdapter);
    void onScroll(float scrollProgressPercent);
}
