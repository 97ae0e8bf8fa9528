package com.fm.android.member;

/**
 * Carries a new count, its total and a max id. NotifyFragment reloads only when newCount is above
 * zero, so its own (-1, 0, -1) does not trigger a reload.
 */
public class NotifyChangeEvent {
    private int newCount, newCountTotal, maxId;


    public NotifyChangeEvent(int newCount, int newCountTotal, int maxId) {
        this.newCount = newCount;
        this.newCountTotal = newCountTotal;
        this.maxId = maxId;
    }

    public int getNewCount() {
        return newCount;
    }

    public int getMaxId() {
        return maxId;
    }

    public int getNewCountTotal() {
        return newCountTotal;
    }
}
