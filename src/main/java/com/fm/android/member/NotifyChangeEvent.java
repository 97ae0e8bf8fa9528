package com.fm.android.member;

/**
 * Carries three ints. NotifyFragment reloads only when first is above zero, so its own (-1, 0, -1)
 * does not trigger a reload.
 */
public class NotifyChangeEvent {
    private int first, second, third;


    public NotifyChangeEvent(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public int getFirst() {
        return first;
    }

    public int getThird() {
        return third;
    }

    public int getSecond() {
        return second;
    }
}
