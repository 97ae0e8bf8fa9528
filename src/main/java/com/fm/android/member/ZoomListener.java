/*
 * Scale-gesture handler for a TouchImageView. Each step keeps the view's saveScale within minScale
 * and maxScale, applies the matching factor to its matrix, then updates the view.
 */
package com.fm.android.member;

import android.util.Log;
import android.view.ScaleGestureDetector;

class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final TouchImageView view;

    ZoomListener(TouchImageView view) {
        super();
        this.view = view;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // switch the view into zoom mode
        view.mode = 2;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float mScaleFactor = detector.getScaleFactor();
        float origScale = view.saveScale;
        view.saveScale *= mScaleFactor;
        // Clamping recomputes the factor so only the remaining step is applied. For example,
        // saveScale 2.5, max 3 and factor 1.4 give 3.5, which is clamped to 3 with a factor of
        // 1.2.
        if (view.saveScale > view.maxScale) {
            view.saveScale = view.maxScale;
            mScaleFactor = view.maxScale / origScale;
        } else if (view.saveScale < view.minScale) {
            view.saveScale = view.minScale;
            mScaleFactor = view.minScale / origScale;
        }

        // While the scaled image fits within the view's width or height, the zoom pivots on the
        // view centre, and otherwise it pivots on the gesture focus.
        if (view.origWidth * view.saveScale <= view.viewWidth || view.origHeight * view.saveScale <= view.viewHeight)
            view.matrix.postScale(mScaleFactor, mScaleFactor, view.viewWidth / 2, view.viewHeight / 2);
        else
            view.matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());

        Log.d("TouchImageView", String.format("Scale = " + view.getSaveScale()));

        view.updateMatrix();
        return true;
    }
}
