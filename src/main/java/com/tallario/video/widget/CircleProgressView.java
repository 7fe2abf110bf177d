/*
 * Draws the ring inside the largest square that fits the view, centred in it. The constructor sets
 * up the three paints, setProgress stores a clamped value and asks for a redraw, and onDraw
 * rebuilds the oval from the current size on every pass before drawing the track, the arc and the
 * text.
 */
package com.tallario.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tallario.video.R;
import com.tallario.video.utils.DensityUtil;

/**
 * Upload progress ring: a grey track, a red arc for the percentage (0 to 100, from the top,
 * clockwise) and the percentage written in the middle.
 */
public class CircleProgressView extends View {
    /**
     * onDraw insets the oval by arcPaint's stroke width only, so this track is expected to keep
     * the same width.
     */
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = DensityUtil.dip2px(context, 3);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(getResources().getColor(R.color.line));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(getResources().getColor(R.color.default_red_color));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.sp2px(context, 11));
        textPaint.setColor(getResources().getColor(R.color.default_red_color));
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped rather than rejected: 150 draws as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // line inside the square.
        float half = arcPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // For a 200 by 120 view, size is 120, left is 40 and top is 0.
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(oval, trackPaint);
        // Zero degrees is three o'clock, so -90 starts at twelve o'clock; a progress of 25 sweeps
        // 90 degrees clockwise.
        canvas.drawArc(oval, -90, progress * 360f / 100, false, arcPaint);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs sit centred on the middle.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", getWidth() / 2f, y, textPaint);
    }
}
