/*
 * Drags a card view with one active pointer, tilting it in proportion to its horizontal offset,
 * and on release either flings it past the left or right edge or springs it back to where it
 * started. The position fields, the touch-down point and the active pointer are shared by onTouch,
 * onTouchUp and the progress helpers. The exit bounds are the quarter lines of the parent width
 * captured at construction. Each move reports a progress in -1..1 to the listener. A release past
 * a bound animates the exit and, when the animation ends, calls onCardExited and then leftExit or
 * rightExit with the card's data.
 */
package com.lorentzos.flingswipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

public class FlingTouchListener implements View.OnTouchListener {

    private final static String logTag = FlingTouchListener.class.getSimpleName();

    /**
     * Card position at construction; the snap-back animation returns here, and the drag rotation
     * and the exit line are measured from it.
     */
    private final float originalX;
    private final float originalY;
    private final int parentWidth;

    private final float halfCardWidth;
    private final int cardHeight;
    private final int TOUCH_ABOVE = 0;
    private final int TOUCH_BELOW = 1;
    private final int cardWidth;
    private final Object lock = new Object();
    final Object data;
    final FlingListener listener;
    /**
     * True from the start of an exit animation until its end callback has run.
     */
    boolean animating = false;
    /**
     * -1 means no pointer is down; it is set on down, cleared on up and cancel, and read by
     * isTouching.
     */
    private int activePointerId = -1;
    /**
     * Card position being dragged; zero doubles as "not yet set", so the next down reloads it from
     * the view.
     */
    private float currentX, currentY;
    private float touchDownX, touchDownY;
    private View cardView = null;
    private float rotationFactor;
    /**
     * TOUCH_ABOVE or TOUCH_BELOW, from where the finger landed; it flips the sign of both the drag
     * rotation and the exit rotation.
     */
    private int touchPosition;
    /**
     * cos 45 degrees, about 0.7071, computed once for getExitOffset.
     */
    private float cos45 = (float) Math.cos(Math.toRadians(45));

    /**
     * Reads size, position and parent width once, so the card must already be laid out and its
     * parent must be a ViewGroup; sizes that change later are not picked up.
     */
    public FlingTouchListener(View card, Object data, float rotationFactor, FlingListener listener) {
        this.cardView = card;
        this.originalX = card.getX();
        this.originalY = card.getY();
        this.cardHeight = card.getHeight(); // includes padding
        this.cardWidth = card.getWidth(); // includes padding
        this.halfCardWidth = cardWidth / 2.0F;

        this.data = data;
        this.parentWidth = ((ViewGroup) card.getParent()).getWidth();
        this.rotationFactor = rotationFactor;
        this.listener = listener;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Save the ID of this pointer
                this.activePointerId = event.getPointerId(0);

                // Remember where we started
                float x = 0;
                float y = 0;
                boolean success = false;
                // A failed coordinate read leaves the stored touch-down point and position
                // untouched, while the parent is still told not to intercept.
                try {
                    x = event.getX(activePointerId);
                    y = event.getY(activePointerId);
                    success = true;
                } catch (IllegalArgumentException e) {
                    Log.w(logTag, "Exception in onTouch(view, event) : " + activePointerId, e);
                }
                if (success) {
                    touchDownX = x;
                    touchDownY = y;

                    // Loads the card position only when it is zero, as onTouchUp leaves it after a
                    // snap-back, so a new drag starts from where the view actually is.
                    if (currentX == 0) {
                        currentX = cardView.getX();
                    }

                    if (currentY == 0) {
                        currentY = cardView.getY();
                    }
                    // cardHeight / 2 is integer division: for a 301-pixel card, touches at y below
                    // 150 count as the upper half.
                    if (y < cardHeight / 2) {
                        touchPosition = TOUCH_ABOVE;
                    } else {
                        touchPosition = TOUCH_BELOW;
                    }
                }
                // Keeps the parent from taking over the gesture while dragging; this is released
                // again on up and cancel.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                this.activePointerId = -1;
                // The pointer id is cleared before onTouchUp, so isTouching already reports false
                // while its listener calls run.
                onTouchUp();
                view.getParent().requestDisallowInterceptTouchEvent(false);
                break;

            // Cancel drops the pointer and releases the parent but leaves the card where it is,
            // with no snap-back and no exit.
            case MotionEvent.ACTION_CANCEL:
                this.activePointerId = -1;
                view.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Extract the index of the pointer that left the touch sensor
                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);

                // If the pointer at index 0 lifts, the one at index 1 takes over, and vice versa.
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Find the index of the active pointer and fetch its position
                final int pointerIndexMove = event.findPointerIndex(activePointerId);
                final float xMove = event.getX(pointerIndexMove);
                final float yMove = event.getY(pointerIndexMove);

                // Calculate the distance moved
                final float dx = xMove - touchDownX;
                final float dy = yMove - touchDownY;

                // Move the frame
                currentX += dx;
                currentY += dy;
                // Tilt grows linearly with the horizontal offset from the start. With
                // rotationFactor 15, parent width 1000 and a 250-pixel drag to the right, rotation
                // = 15 * 2 * 250 / 1000 = 7.5 degrees, negated when the touch began in the lower
                // half.
                float distObjectX = currentX - originalX;
                float rotation = rotationFactor * 2 * distObjectX / parentWidth;
                if (touchPosition == TOUCH_BELOW) {
                    rotation = -rotation;
                }

                cardView.setX(currentX);
                cardView.setY(currentY);
                cardView.setRotation(rotation);
                listener.onScroll(getScrollProgress());
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Maps the card centre between the quarter bounds onto -1..1 and pins it to plus or minus 1
     * once a bound is crossed. With parent 1000 and card 400, currentX 450 puts the centre at 650:
     * (650 - 250) / 500 = 0.8, giving (0.8 - 0.5) * 2 = 0.6.
     */
    private float getScrollProgress() {
        if (isExitingLeft()) {
            return -1.0F;
        }
        if (isExitingRight()) {
            return 1.0F;
        }
        float distanceToMidPoint = currentX + halfCardWidth - getLeftBound();
        float rangeProgress = distanceToMidPoint / (getRightBound() - getLeftBound());
        return (rangeProgress - 0.5F) * 2.0F;
    }

    /**
     * Decides the release by the same bounds as getScrollProgress. The exit branches leave
     * currentX and currentY as they are, while the snap-back branch zeroes them and the touch-down
     * point. onTouch does not read the returned value.
     */
    private boolean onTouchUp() {
        if (isExitingLeft()) {
            // The target y is where the drag line reaches x = -cardWidth, so the card keeps the
            // direction it was dragged in.
            animateExit(true, getLinePoint(-cardWidth), 100L);
            listener.onScroll(-1.0F);
        } else if (isExitingRight()) {
            animateExit(false, getLinePoint(parentWidth), 100L);
            listener.onScroll(1.0F);
        } else {
            float distMoved = Math.abs(currentX - originalX);
            currentX = 0;
            currentY = 0;
            touchDownX = 0;
            touchDownY = 0;
            cardView.animate().setDuration(200)
                    .setInterpolator(new OvershootInterpolator(1.5f))
                    .x(originalX).y(originalY).rotation(0);
            listener.onScroll(0.0F);
            // Less than 4 pixels of horizontal travel counts as a tap, which is reported after the
            // snap-back has started.
            if (distMoved < 4.0) {
                listener.onClick(data);
            }
        }
        return false;
    }


    /**
     * The card exits once its centre passes the left quarter line, for example a centre below 250
     * in a 1000-pixel parent.
     */
    private boolean isExitingLeft() {
        return currentX + halfCardWidth < getLeftBound();
    }

    private boolean isExitingRight() {
        return currentX + halfCardWidth > getRightBound();
    }

    public float getLeftBound() {
        return parentWidth / 4.0F;
    }

    public float getRightBound() {
        return 3 * parentWidth / 4.0F;
    }

    /**
     * Sends the card fully outside the parent, past the edge by the exit offset, while turning it
     * to getExitRotation; yEnd comes from the caller. In the end callback onCardExited runs before
     * leftExit or rightExit, and only after both is animating cleared.
     */
    public void animateExit(final boolean toLeft, float yEnd, long duration) {
        animating = true;
        float rotation = getExitRotation(toLeft);
        float xEnd;
        if (toLeft) {
            xEnd = -cardWidth - getExitOffset();
        } else {
            xEnd = parentWidth + getExitOffset();
        }

        cardView.animate().setDuration(duration)
                .setInterpolator(new AccelerateInterpolator())
                .x(xEnd).y(yEnd)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (toLeft) {
                            listener.onCardExited();
                            listener.leftExit(data);
                        } else {
                            listener.onCardExited();
                            listener.rightExit(data);
                        }
                        animating = false;
                    }
                })
                .rotation(rotation);
    }

    // y at the given x on the line through the original and the current card position
    private float getLinePoint(int x) {
        float[] xPoints = {originalX, currentX};
        float[] yPoints = {originalY, currentY};
        LinearRegression line = new LinearRegression(xPoints, yPoints);
        return (float) line.slope() * x + (float) line.intercept();
    }

    /**
     * Uses the start position rather than the drag. With rotationFactor 15, parent 1000 and
     * originalX 100, the result is 15 * 2 * 900 / 1000 = 27 degrees, negated for a lower-half
     * touch and negated again for a left exit.
     */
    private float getExitRotation(boolean isLeft) {
        float rotation = rotationFactor * 2 * (parentWidth - originalX) / parentWidth;//max rotation on the top part
        if (touchPosition == TOUCH_BELOW) {
            rotation = -rotation;
        }
        if (isLeft) {
            rotation = -rotation;
        }
        return rotation;
    }

    // extra distance so that the rotated card leaves the parent completely
    private float getExitOffset() {
        // For a 400-pixel card this is 400 / 0.7071 - 400, about 166 pixels, or roughly 41% of the
        // width.
        return ((cardWidth / cos45) - cardWidth);
    }

    /**
     * True between a down and the next up or cancel.
     */
    public boolean isTouching() {
        return this.activePointerId != -1;
    }

    /**
     * Returns a new PointF on each call, so changing it does not move the card.
     */
    public PointF getCurrentPosition() {
        return new PointF(currentX, currentY);
    }
}
