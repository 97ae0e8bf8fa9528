/*
 * Image view that measures normally and then forces its height to equal its measured width.
 */
package com.fm.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 使得高度和宽度一样
        android.view.ViewGroup.LayoutParams para;
        para = getLayoutParams();

        // Layout params must be non-null.
        if (getMeasuredHeight() != getMeasuredWidth()) {
            // Writing the width into the layout params carries the square height into later
            // passes, while setMeasuredDimension fixes this pass: 180 wide by 120 high becomes 180
            // by 180.
            para.height = getMeasuredWidth();
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        }
    }
}
