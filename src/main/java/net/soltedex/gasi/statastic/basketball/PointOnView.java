package net.soltedex.gasi.statastic.basketball;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.soltedex.gasi.statastic.basketball.export.CourtImageGenerator;

/**
 * Court on which the user taps a point. The touch position is kept in view pixels and the click
 * listener fires when the finger is lifted.
 */
public class PointOnView extends View {
    private Double touchX = null;
    private Double touchY = null;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PointOnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null before the first touch.
     */
    public Double getTouchX() {
        return touchX;
    }

    public Double getTouchY() {
        return touchY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchX = (double) event.getX();
            touchY = (double) event.getY();
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CourtImageGenerator.drawCourtLines(canvas, paint, getWidth(), getHeight());

        if (touchX != null && touchY != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(touchX.floatValue(), touchY.floatValue(), 12f, paint);
        }
    }
}
