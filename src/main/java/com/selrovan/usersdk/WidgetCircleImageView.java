/*
 * Clips the network image to the largest circle centred in the view, each time the view draws.
 */
package com.selrovan.usersdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image cut to the largest circle that fits the view.
 */
public class WidgetCircleImageView extends NetworkImageView {
    /**
     * The path is reused and reset on each draw instead of being allocated per frame.
     */
    private final Path clipPath = new Path();

    public WidgetCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a 100 by 60 view gets radius 30 centred at (50, 30).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore limit the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
