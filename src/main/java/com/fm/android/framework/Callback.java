/*
 * Declares two parameterless void hooks, onRefresh and onClear, that an implementing class must
 * supply.
 */
package com.fm.android.framework;

public interface Callback {
    public void onRefresh();
    public void onClear();
}
