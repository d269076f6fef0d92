/*
 * Draws a round period indicator: a grey disc, a wedge in the primary colour for the share of the
 * period's game time already passed, and "current/count" in the middle. Each setter stores one
 * value and calls invalidate, so onDraw reads all four fields on the next frame. The duration
 * comes from the stored minutes per period until setPeriodDuration replaces it.
 */
package net.soltedex.gasi.statastic.basketball;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.soltedex.gasi.statastic.basketball.tools.Settings;

/**
 * Pie of the current period: the passed part of the period is filled, "current/count" is written in
 * the middle. Without setPeriodDuration the stored minutes per period are used.
 */
public class PeriodPieView extends View {
    private int currentPeriod = 1;
    private int periodCount = 4;
    private int periodDuration;
    private int periodGametimePassed = 0;

    private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF pieRect = new RectF();

    public PeriodPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Minutes to seconds, e.g. 10 minutes gives 600, the unit the passed game time uses.
        periodDuration = Settings.getMinutesPerPeriod(context) * 60;
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCurrentPeriod(int currentPeriod) {
        this.currentPeriod = currentPeriod;
        invalidate();
    }

    public void setPeriodCount(int periodCount) {
        this.periodCount = periodCount;
        invalidate();
    }

    public void setPeriodDuration(int periodDurationSeconds) {
        this.periodDuration = periodDurationSeconds;
        invalidate();
    }

    public void setPeriodGametimePassed(int periodGametimePassedSeconds) {
        this.periodGametimePassed = periodGametimePassedSeconds;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The pie is a square as large as the smaller content side; e.g. 200×120 with no padding
        // gives 120, shifted right by (200 - 120) / 2 = 40 to center it.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) return;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        pieRect.set(left, top, left + size, top + size);

        piePaint.setColor(Color.LTGRAY);
        canvas.drawOval(pieRect, piePaint);

        // Clamped to 0..1; e.g. 300 of 600 seconds is 0.5, a 180° wedge. A zero or negative
        // duration draws no wedge instead of dividing by zero.
        float passed = periodDuration > 0 ? Math.min(1f, Math.max(0f, periodGametimePassed / (float) periodDuration)) : 0f;
        piePaint.setColor(getResources().getColor(R.color.colorPrimary, null));
        // Starts at -90°, the top of the circle, and sweeps clockwise.
        canvas.drawArc(pieRect, -90f, passed * 360f, true, piePaint);

        textPaint.setColor(Color.BLACK);
        // Text height is a quarter of the pie's diameter, so it scales with the view.
        textPaint.setTextSize(size / 4f);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // and centers the text vertically.
        canvas.drawText(currentPeriod + "/" + periodCount, pieRect.centerX(), pieRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
