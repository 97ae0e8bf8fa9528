/*
 * Rebuilds its card stack on every layout. It drops the children, asks the adapter for up to
 * maxVisible views, centres each one, and gives the top card a FlingTouchListener that reports
 * back to this view as its FlingListener. onCardExited, leftExit, rightExit and onScroll pass
 * those reports straight to the FlingCallback, so setFlingListener must be called before any card
 * is moved. setAdapter swaps data-set observers and asks for a new layout.
 */
package com.lorentzos.flingswipe;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows the first items of its adapter as a stack of cards, the first on top. The top card can be
 * dragged and flung off to either side; the FlingCallback then removes it from the adapter.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> implements FlingListener {

    /**
     * Most cards built per layout; read from the max_visible attribute, else 4.
     */
    private int maxVisible = 4;
    /**
     * When the adapter holds this many items or fewer, each layout calls onAdapterAboutToEmpty.
     * Read from min_adapter_stack, else 6.
     */
    private int minAdapterStack = 6;
    /**
     * Tilt passed to each FlingTouchListener; read from rotation_degrees, else 15.
     */
    private float rotationDegrees = 15.0F;
    private Adapter adapter;
    private AdapterDataObserver dataObserver;
    private FlingCallback flingCallback;
    private ItemClickListener itemClickListener;

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        this(context, attrs, SwipeFlingAttr.SwipeFlingStyle);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Field initializers have already run here, so each getter below falls back to the field's
        // default when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs,
                SwipeFlingAttrStyleable.SwipeFlingAdapterView, defStyle, 0);
        maxVisible = a.getInt(SwipeFlingAttrStyleable.SwipeFlingAdapterView_max_visible, maxVisible);
        minAdapterStack = a.getInt(SwipeFlingAttrStyleable.SwipeFlingAdapterView_min_adapter_stack, minAdapterStack);
        rotationDegrees = a.getFloat(SwipeFlingAttrStyleable.SwipeFlingAdapterView_rotation_degrees, rotationDegrees);
        // A TypedArray must be recycled once it has been read.
        a.recycle();
    }

    public void setFlingListener(FlingCallback flingCallback) {
        this.flingCallback = flingCallback;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // With no adapter, layout stops here and leaves any existing children in place.
        if (adapter == null) {
            return;
        }
        // Every layout starts from an empty stack, so the cards always match the adapter's current
        // first items. getView is given no view to reuse.
        removeAllViewsInLayout();
        // Added from the last visible item down to the first, so the first ends on top.
        int count = Math.min(adapter.getCount(), maxVisible);
        for (int i = count - 1; i >= 0; i--) {
            View card = adapter.getView(i, null, this);
            addViewInLayout(card, -1, generateDefaultLayoutParams(), true);
            card.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            // Centres the card: a view 1080 wide and a card 900 wide give cardLeft 90. Integer
            // division drops any odd remainder.
            int cardLeft = (getWidth() - card.getMeasuredWidth()) / 2;
            int cardTop = (getHeight() - card.getMeasuredHeight()) / 2;
            card.layout(cardLeft, cardTop, cardLeft + card.getMeasuredWidth(), cardTop + card.getMeasuredHeight());
        }
        if (count > 0) {
            // The last child added is item 0, the top card, so only it gets a touch listener,
            // bound to item 0's data.
            getChildAt(count - 1).setOnTouchListener(
                    new FlingTouchListener(getChildAt(count - 1), adapter.getItem(0), rotationDegrees, this));
        }
        // Checked on every layout, so the callback can fire repeatedly while the count stays low.
        // With 10 items and the default of 6, it first fires once four cards are gone.
        if (flingCallback != null && adapter.getCount() <= minAdapterStack) {
            flingCallback.onAdapterAboutToEmpty(adapter.getCount());
        }
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Removes the old adapter's observer first, so that adapter's changes no longer reach this
        // view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            dataObserver = new AdapterDataObserver(this);
            adapter.registerDataSetObserver(dataObserver);
        }
        // The new layout rebuilds the cards from the new adapter, or stops early if it is null.
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // The top card is the last child added.
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    public void setSelection(int position) {
        // The stack always starts from item 0, so no other position can be selected.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCardExited() {
        // Asks the callback to take item 0 away, which is how the next card reaches the top.
        flingCallback.removeFirstObject();
    }

    @Override
    public void leftExit(Object dataObject) {
        flingCallback.onLeftCardExit(dataObject);
    }

    @Override
    public void rightExit(Object dataObject) {
        flingCallback.onRightCardExit(dataObject);
    }

    @Override
    public void onClick(Object dataObject) {
        if (itemClickListener != null) {
            // Position is always 0, because only the top card, item 0, has a touch listener.
            itemClickListener.onItemClicked(0, dataObject);
        }
    }

    @Override
    public void onScroll(float scrollProgressPercent) {
        flingCallback.onScroll(scrollProgressPercent);
    }
}
