/*
 * Stores eight corner radii in pixels and, on every draw, clips the canvas to a rounded rectangle
 * of the view's current size before ImageView draws its content.
 */
package com.tms.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An ImageView clipped to a rectangle whose four corners (top-left, top-right, bottom-right,
 * bottom-left, in dp) may be rounded.
 */
public class RoundedImageView extends ImageView {
    private final float[] radii = new float[8];
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        float[] corners = { topLeft, topRight, bottomRight, bottomLeft };
        for (int i = 0; i < 4; i++) {
            // addRoundRect takes an x and a y radius per corner in this order, so each dp value
            // fills both; 8dp at density 2 gives 16px.
            radii[2 * i] = radii[2 * i + 1] = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, corners[i], getResources().getDisplayMetrics());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on each draw because the size can change. Until setCornerRadius runs, all radii
        // are 0 and the clip is a plain rectangle.
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
