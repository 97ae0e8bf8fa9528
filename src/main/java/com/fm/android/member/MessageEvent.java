/*
 * Event carrying one text message, which NotifyFragment posts on the default EventBus.
 */
package com.fm.android.member;

public class MessageEvent {
    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
