/*
 * Relays adapter data changes and invalidations to the fling view by asking it to lay itself out
 * again.
 */
package com.lorentzos.flingswipe;

import android.database.DataSetObserver;

class AdapterDataObserver extends DataSetObserver {

    final SwipeFlingAdapterView adapterView;

    AdapterDataObserver(SwipeFlingAdapterView view) {
        this.adapterView = view;
    }

    @Override
    public void onChanged() {
        adapterView.requestLayout();
    }

    @Override
    public void onInvalidated() {
        adapterView.requestLayout();
    }
}
