package com.lorentzos.flingswipe;

/**
 * What FlingTouchListener reports about the card it moves.
 */
public interface FlingListener {
    void onCardExited();
    void leftExit(Object dataObject);
    void rightExit(Object dataObject);
    void onClick(Object dataObject);
    void onScroll(float scrollProgressPercent);
}
