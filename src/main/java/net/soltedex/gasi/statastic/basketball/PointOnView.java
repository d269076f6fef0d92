package net.soltedex.gasi.statastic.basketball;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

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
        int w = getWidth();
        int h = getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(222, 184, 135));
        canvas.drawRect(0, 0, w, h, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.WHITE);
        canvas.drawRect(1, 1, w - 1, h - 1, paint);
        canvas.drawLine(w / 2f, 0, w / 2f, h, paint);
        canvas.drawCircle(w / 2f, h / 2f, h / 6f, paint);
        canvas.drawCircle(0, h / 2f, h * 0.45f, paint);
        canvas.drawCircle(w, h / 2f, h * 0.45f, paint);

        if (touchX != null && touchY != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(touchX.floatValue(), touchY.floatValue(), 12f, paint);
        }
    }
}
