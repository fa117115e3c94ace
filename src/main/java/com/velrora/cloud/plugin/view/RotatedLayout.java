/*
 * Lays out, draws and routes input to its children as if the screen were turned by 0, 90, 180 or
 * 270 degrees. onMeasure measures the children against swapped specs in the portrait modes, then
 * rebuilds a forward matrix from this view's coordinates into the children's rotated space, along
 * with its inverse. dispatchDraw draws through the inverse. Touch and trackball events are mapped
 * through the forward matrix, and child invalidations are mapped back out through the inverse.
 * Orientation starts as landscape, which uses the identity transform.
 */
package com.velrora.cloud.plugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class RotatedLayout extends FrameLayout {

    /**
     * Codes accepted by setOrientation; any other value is measured and laid out like landscape
     * and gets no rotation.
     */
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;
    public static final int ORIENTATION_PORTRAIT_INVERTED = 2;
    public static final int ORIENTATION_LANDSCAPE_INVERTED = 3;

    /**
     * Both matrices are rebuilt on each measure pass, so they match the current orientation only
     * after layout has run.
     */
    private Matrix mForward;
    private Matrix mReverse;

    private int mOrientation;

    /**
     * Scratch objects reused by invalidation and input mapping so those paths do not allocate on
     * each call.
     */
    private RectF mDirtyRect;
    private float[] mPoint;

    public RotatedLayout(Context context) {
        super(context);
        init();
    }

    public RotatedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Lets children draw outside their laid-out bounds, which after rotation no longer match
        // where they appear.
        setClipChildren(false);

        mForward = new Matrix();
        mReverse = new Matrix();

        mForward.reset();
        mReverse.reset();

        mDirtyRect = new RectF();
        mPoint = new float[2];

        mOrientation = ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Drawing through the inverse turns child output from child space back into this view's
        // space.
        canvas.concat(mReverse);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        mPoint[0] = event.getX();
        mPoint[1] = event.getY();
        // Maps the point into child space in place. For portrait with an outer height of 800, a
        // touch at (100, 50) becomes (-50 + 800, 100) = (750, 100).
        mForward.mapPoints(mPoint);
        event.setLocation(mPoint[0], mPoint[1]);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        mPoint[0] = event.getX();
        mPoint[1] = event.getY();
        mForward.mapPoints(mPoint);
        event.setLocation(mPoint[0], mPoint[1]);
        return super.dispatchTrackballEvent(event);
    }

    public int getOrientation() {
        return mOrientation;
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // Maps the child's dirty rect out through the inverse matrix and rounds it outward so
        // partly covered pixels are redrawn. It then invalidates that area here; returning null
        // ends the upward walk, since this view has already invalidated.
        dirty.offset(location[0], location[1]);
        mDirtyRect.set(dirty);
        mReverse.mapRect(mDirtyRect);
        mDirtyRect.roundOut(dirty);
        invalidate(dirty);
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Portrait modes lay children out in a frame with swapped axes, matching the swapped specs
        // used in onMeasure.
        if (mOrientation == ORIENTATION_PORTRAIT || mOrientation == ORIENTATION_PORTRAIT_INVERTED) {
            super.onLayout(changed, t, l, b, r);
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mOrientation == ORIENTATION_PORTRAIT || mOrientation == ORIENTATION_PORTRAIT_INVERTED) {
            // Children are measured against swapped specs, then the size is swapped back so the
            // parent still sees the outer size.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }

        mForward.reset();

        // Each case rotates and then translates so the rotated frame lands back at the origin;
        // landscape keeps the identity left by reset.
        switch (mOrientation) {
            case ORIENTATION_PORTRAIT: {
                mForward.setRotate(90);
                mForward.postTranslate(getMeasuredHeight(), 0);
                break;
            }
            case ORIENTATION_LANDSCAPE_INVERTED: {
                mForward.setRotate(180);
                mForward.postTranslate(getMeasuredWidth(), getMeasuredHeight());
                break;
            }
            case ORIENTATION_PORTRAIT_INVERTED: {
                mForward.setRotate(270);
                mForward.postTranslate(0, getMeasuredWidth());
                break;
            }
            case ORIENTATION_LANDSCAPE: {
                // no transform
                break;
            }
        }

        // Reset first so mReverse never keeps an inverse from an earlier orientation.
        mReverse.reset();
        mForward.invert(mReverse);
    }

    public void setOrientation(int orientation) {
        // An unchanged value does nothing; otherwise requestLayout leads to onMeasure, which
        // rebuilds both matrices.
        if (mOrientation != orientation) {
            mOrientation = orientation;
            requestLayout();
            invalidate();
        }
    }

}
