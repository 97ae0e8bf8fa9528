package com.fm.android.event;

/**
 * Posted on EventBus to ask the shown screen to reload its counts.
 */
public class ScreenRefreshEvent {
}
