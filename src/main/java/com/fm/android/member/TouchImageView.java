package com.fm.android.member;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view, zooms it with a pinch (ZoomListener) and pans it
 * with a drag while zoomed.
 */
public class TouchImageView extends ImageView {
    // mode: 0 none, 1 drag, 2 zoom
    int mode = 0;
    Matrix matrix = new Matrix();
    float saveScale = 1f;
    float minScale = 1f;
    float maxScale = 3f;
    float origWidth, origHeight;
    int viewWidth, viewHeight;
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ZoomListener(this));
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    public float getSaveScale() {
        return saveScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                mode = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A zoom has already updated the matrix in ZoomListener.
                if (mode == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    last.set(event.getX(), event.getY());
                    updateMatrix();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = 0;
                break;
        }
        return true;
    }

    /**
     * Keeps the image over the view: an image wider than the view cannot leave a gap at an edge,
     * and a narrower one stays centred. The same holds for the height.
     */
    void updateMatrix() {
        float[] m = new float[9];
        matrix.getValues(m);
        float dx = fixTrans(m[Matrix.MTRANS_X], viewWidth, origWidth * saveScale);
        float dy = fixTrans(m[Matrix.MTRANS_Y], viewHeight, origHeight * saveScale);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
        invalidate();
    }

    private static float fixTrans(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2 - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        if (trans < viewSize - contentSize) {
            return viewSize - contentSize - trans;
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    /**
     * Scales the image to fit the view and resets the zoom.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (matrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight());
        saveScale = 1f;
        origWidth = scale * drawable.getIntrinsicWidth();
        origHeight = scale * drawable.getIntrinsicHeight();
        matrix.setScale(scale, scale);
        updateMatrix();
    }
}
