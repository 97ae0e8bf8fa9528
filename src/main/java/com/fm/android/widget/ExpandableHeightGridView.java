/*
 * Grid view that, once expanded, measures itself tall enough for all its rows, so it does not
 * scroll inside an outer scrolling parent. In onMeasure it measures against a very large AT_MOST
 * height and then stores the measured height in its layout params. setExpanded must be called
 * before layout. While not expanded, it measures like a plain GridView.
 */
package com.fm.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {

    /**
     * Off by default, so the grid measures normally until setExpanded(true) is called.
     */
    boolean expanded = false;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (isExpanded()) {
            // Calculate entire height by providing a very large height hint.
            // View.MEASURED_SIZE_MASK represents the largest height possible.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            // The params are used without a null check, so an expanded grid must already have
            // layout params from its parent; storing the full measured height there makes the
            // parent lay it out at that height.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Only sets the flag; it does not request a new layout, so the change applies at the next
     * measure pass.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
