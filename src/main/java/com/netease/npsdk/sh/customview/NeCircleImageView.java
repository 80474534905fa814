/*
 * Draws the ImageView's normal content through a circular clip path, then strokes a ring on top
 * when a visible border is set. The setters only store a value and invalidate, so each change
 * takes effect in the next onDraw, which works out the circle again from the current size and
 * padding.
 */
package com.netease.npsdk.sh.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image is cut to the largest circle that fits inside the padding, with an
 * optional ring of borderWidth pixels around it. A border colour with zero alpha draws no ring.
 */
public class NeCircleImageView extends ImageView {

    /**
     * Kept as a field and reset on every draw, so onDraw does not allocate a new Path each frame.
     */
    private final Path mClipPath = new Path();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBorderWidth = 0;
    private int mBorderColor = Color.TRANSPARENT;
    private boolean mBorderOverlay = false;

    public NeCircleImageView(Context context) {
        super(context);
    }

    public NeCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NeCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
        invalidate();
    }

    /**
     * true draws the ring over the edge of the image; false (the default) shrinks the image so
     * the ring sits outside it.
     */
    public void setBorderOverlay(boolean borderOverlay) {
        mBorderOverlay = borderOverlay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a 100x80 view with 10 px padding on each side has 80x60 content, a radius of 30
        // and its centre at (50, 40).
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        float centerX = getPaddingLeft() + contentWidth / 2f;
        float centerY = getPaddingTop() + contentHeight / 2f;
        boolean drawBorder = mBorderWidth > 0 && Color.alpha(mBorderColor) != 0;

        // With a 4 px border and no overlay, the image is clipped to radius 26 and the ring fills
        // 26 to 30; with overlay on, the image keeps radius 30 and the ring covers its edge.
        float imageRadius = drawBorder && !mBorderOverlay ? radius - mBorderWidth : radius;
        mClipPath.reset();
        mClipPath.addCircle(centerX, centerY, imageRadius, Path.Direction.CW);
        // save and restore limit the clip to the image, so the border drawn afterwards is not cut
        // by it.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();

        if (drawBorder) {
            // The paint is set up again from the fields on each draw, because the setters never
            // touch it.
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            mBorderPaint.setColor(mBorderColor);
            // A stroke is centred on its path, so the path runs half a width inside the edge.
            canvas.drawCircle(centerX, centerY, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
