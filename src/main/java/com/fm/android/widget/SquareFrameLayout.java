/*
 * Frame layout that always measures itself as a square, taking one side length from the width and
 * height measure specs. onMeasure picks the side from the pair of modes. It then hands FrameLayout
 * an EXACTLY spec of that size for both dimensions. The children are therefore measured against
 * the square too.
 */
package com.fm.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

    private final static String TAG = SquareFrameLayout.class.getSimpleName();

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * FrameLayout has this four-argument constructor only from API 21, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        Log.d(TAG, String.format("onMeasure: wSpecMode=%d,wSpecSize=%d,hSpecMode=%d,hSpecSize=%d",
                wSpecMode, wSpecSize, hSpecMode, hSpecSize));

        // With an unspecified width the height spec size is used as is.
        int size = hSpecSize;
        // Width limited: two AT_MOST limits give the smaller one (300 and 500 give 300), and an
        // unspecified height follows the width.
        if (wSpecMode == MeasureSpec.AT_MOST) {
            switch (hSpecMode) {
                case MeasureSpec.AT_MOST:
                    size = Math.min(wSpecSize, hSpecSize);
                    break;
                case MeasureSpec.UNSPECIFIED:
                    size = wSpecSize;
                    break;
                case MeasureSpec.EXACTLY:
                    // Keeps the exact height as the side, so an exact height of 200 under a width
                    // limit of 300 gives a 200 square.
                    break;
                default:
                    size = 0;
                    break;
            }
        } else if (wSpecMode == MeasureSpec.EXACTLY) {
            // Exact width: an AT_MOST or unspecified height follows it (320 gives a 320 square),
            // and two exact sizes give the smaller (320 and 240 give 240).
            switch (hSpecMode) {
                case MeasureSpec.AT_MOST:
                case MeasureSpec.UNSPECIFIED:
                    size = wSpecSize;
                    break;
                case MeasureSpec.EXACTLY:
                    size = Math.min(wSpecSize, hSpecSize);
                    break;
                default:
                    size = 0;
                    break;
            }
        }

        Log.d(TAG, "onMeasure: size = " + size);
        // Both specs are EXACTLY with the same size, so the frame and the children's available
        // space come out size by size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));

    }
}
