/*
 * Draws a round-capped arc 270 degrees long whose start angle comes from the clock, so each frame
 * places it by time rather than by a stored step. While running, draw asks for the next frame,
 * which forms a redraw loop; stop ends the loop after the frame already requested.
 */
package com.hd.fashion.ap;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Indeterminate progress drawable: an arc that turns once a second while running. ProgressBar
 * starts and stops it through Animatable.
 */
public class ProgressDrawable extends Drawable implements Animatable {

    private static final long ROTATION_MILLIS = 1000L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private boolean running;

    public ProgressDrawable() {
        paint.setColor(Color.parseColor("#FF4081"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        // The stroke is a tenth of the shorter side and at least 2. Example: 100 by 60 bounds give
        // a stroke of 6.
        float stroke = Math.max(2f, Math.min(getBounds().width(), getBounds().height()) / 10f);
        paint.setStrokeWidth(stroke);
        arcBounds.set(getBounds());
        // Insetting by the whole stroke keeps the arc and its round caps inside the bounds.
        arcBounds.inset(stroke, stroke);
        // Example: an uptime of 12250 ms leaves 250 after the modulo, and 250 × 360 / 1000 gives
        // 90 degrees.
        float angle = (SystemClock.uptimeMillis() % ROTATION_MILLIS) * 360f / ROTATION_MILLIS;
        canvas.drawArc(arcBounds, angle, 270f, false, paint);
        // keeps the arc turning by asking for the next frame
        if (running) {
            invalidateSelf();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT, because only the arc is painted and the rest stays see-through.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
