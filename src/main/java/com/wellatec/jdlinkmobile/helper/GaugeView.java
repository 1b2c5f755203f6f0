package com.wellatec.jdlinkmobile.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dial from 0 to 100 with a needle at the target value. The dial is a 270 degree arc that opens
 * at the bottom; 0 is at its lower left end and 100 at its lower right end.
 */
public class GaugeView extends View {

    private static final float MIN_VALUE = 0f;
    private static final float MAX_VALUE = 100f;
    // The arc starts at 135 degrees (lower left, clockwise from 3 o'clock) and sweeps 270 degrees.
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private float targetValue = MIN_VALUE;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.GRAY);
        needlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        needlePaint.setColor(Color.RED);
    }

    /**
     * Moves the needle to the value; values outside 0..100 are clamped.
     */
    public void setTargetValue(float value) {
        if (value < MIN_VALUE) {
            value = MIN_VALUE;
        } else if (value > MAX_VALUE) {
            value = MAX_VALUE;
        }
        targetValue = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        float stroke = size / 12f;
        float radius = (size - stroke) / 2f;

        arcPaint.setStrokeWidth(stroke);
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, arcPaint);

        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * (targetValue - MIN_VALUE) / (MAX_VALUE - MIN_VALUE));
        float needleLength = radius - stroke;
        needlePaint.setStrokeWidth(stroke / 3f);
        canvas.drawLine(centerX, centerY,
                centerX + (float) (needleLength * Math.cos(angle)),
                centerY + (float) (needleLength * Math.sin(angle)),
                needlePaint);
        canvas.drawCircle(centerX, centerY, stroke / 2f, needlePaint);
    }
}
