/*
 * Draws a fixed-size chart of running scores against game time. Callers configure the axes, add
 * one event list per team with addEventLine and the period ends with addPeriodLine, then call
 * getImage. Lines accumulate and are never cleared, so each getImage draws everything added so
 * far. Each line's events, label and colour sit in three parallel lists at the same index, and
 * that index also sets the legend order.
 */
package net.soltedex.gasi.statastic.basketball.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.bbevents.Event;

/**
 * A chart of the score of each team over the game time: one step line per team, a vertical line at
 * the end of each period, the axis titles and a legend above the chart.
 */
public class ScoreTrendImageGenerator {

    private static final int WIDTH = 1000;
    private static final int HEIGHT = 500;
    private static final int PADDING = 20;
    private static final int TEXT_SIZE = 20;

    private final Context context;
    private int xAxisStartSeconds = 0;
    /**
     * A default range of 1 second keeps the x scale finite before the axis is set.
     */
    private int xAxisEndSeconds = 1;
    private String xAxisTitle = "";
    private String yAxisTitle = "";
    /**
     * Parallel lists sharing one index per team line.
     */
    private final List<List<Event>> lineEvents = new ArrayList<>();
    private final List<String> lineLabels = new ArrayList<>();
    private final List<Integer> lineColors = new ArrayList<>();
    private final List<Integer> periodLines = new ArrayList<>();

    public ScoreTrendImageGenerator(Context context) {
        this.context = context;
    }

    public void setxAxisStartSeconds(int xAxisStartSeconds) {
        this.xAxisStartSeconds = xAxisStartSeconds;
    }

    public void setxAxisEndSeconds(int xAxisEndSeconds) {
        this.xAxisEndSeconds = xAxisEndSeconds;
    }

    public void setxAxisTitle(String xAxisTitle) {
        this.xAxisTitle = xAxisTitle;
    }

    public void setyAxisTitle(String yAxisTitle) {
        this.yAxisTitle = yAxisTitle;
    }

    /**
     * Adds the score line of one team from its score events.
     */
    public void addEventLine(List<Event> scoreEvents, String label, @ColorRes int colorResId) {
        // A copy is sorted, so the caller's list keeps its order. Sorting by time lets each line
        // move only rightward, and the stable sort keeps events with equal times in their given
        // order.
        List<Event> sorted = new ArrayList<>(scoreEvents);
        sorted.sort(Comparator.comparingInt(Event::getTime));
        lineEvents.add(sorted);
        lineLabels.add(label);
        // The colour resource is resolved now, so the stored list holds colour values, not
        // resource ids.
        lineColors.add(ContextCompat.getColor(context, colorResId));
    }

    public void addPeriodLine(int seconds) {
        periodLines.add(seconds);
    }

    public int getPadding() {
        return PADDING;
    }

    public int getWidth() {
        return WIDTH;
    }

    public int getHeight() {
        return HEIGHT;
    }

    public Bitmap getImage() {
        // Plot area inside the fixed image: left 80 (room for score labels and the rotated y
        // title), right 980, top 60 (room for the legend), bottom 420 (room for minute labels and
        // the x title).
        float left = PADDING + 3 * TEXT_SIZE;
        float right = WIDTH - PADDING;
        float top = PADDING + 2 * TEXT_SIZE;
        float bottom = HEIGHT - PADDING - 3 * TEXT_SIZE;

        // Starting at 10 gives the y axis at least 0 to 10 even for low or no scores.
        int maxScore = 10;
        for (List<Event> events : lineEvents) {
            int score = 0;
            for (Event event : events) {
                score += event.getEventType().getScore();
            }
            maxScore = Math.max(maxScore, score);
        }
        // Grid step grows with the score range. The maximum is then rounded up to a multiple of
        // the step, e.g. 87 uses step 10 and becomes 90, and 37 uses step 5 and becomes 40.
        int yStep = maxScore > 100 ? 20 : maxScore > 50 ? 10 : 5;
        maxScore = (maxScore + yStep - 1) / yStep * yStep;
        // Clamped to at least 1 so an end at or before the start cannot divide by zero.
        float secondsRange = Math.max(1, xAxisEndSeconds - xAxisStartSeconds);
        // Pixels per second and per point, e.g. 2400 s gives 900 / 2400 = 0.375, and a maximum of
        // 90 gives 360 / 90 = 4.
        float xScale = (right - left) / secondsRange;
        float yScale = (bottom - top) / maxScore;

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);

        // grid with the score on the y axis
        paint.setColor(Color.LTGRAY);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Because maxScore is a multiple of yStep, the last grid line lands exactly on the top
        // edge.
        for (int score = 0; score <= maxScore; score += yStep) {
            float y = bottom - score * yScale;
            canvas.drawLine(left, y, right, y, paint);
            // The label colour is switched in and back so the next grid line is drawn light grey
            // again.
            paint.setColor(Color.DKGRAY);
            canvas.drawText(Integer.toString(score), left - 6, y + TEXT_SIZE / 3f, paint);
            paint.setColor(Color.LTGRAY);
        }

        // period lines with the minute they end at
        paint.setTextAlign(Paint.Align.CENTER);
        // This stroke width also stays in effect for the two axis lines drawn after the loop.
        paint.setStrokeWidth(2f);
        for (int seconds : periodLines) {
            float x = left + (seconds - xAxisStartSeconds) * xScale;
            paint.setColor(Color.GRAY);
            canvas.drawLine(x, top, x, bottom, paint);
            paint.setColor(Color.DKGRAY);
            // Whole minutes by integer division of absolute seconds, e.g. 600 gives 10'.
            canvas.drawText(seconds / 60 + "'", x, bottom + TEXT_SIZE + 4, paint);
        }
        paint.setColor(Color.BLACK);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        // axis titles
        canvas.drawText(xAxisTitle, (left + right) / 2, HEIGHT - PADDING - 4, paint);
        canvas.save();
        // Rotating about the title's own anchor turns it to read bottom to top, centred on the
        // plot height, because the alignment is still CENTER here.
        canvas.rotate(-90, PADDING + TEXT_SIZE, (top + bottom) / 2);
        canvas.drawText(yAxisTitle, PADDING + TEXT_SIZE, (top + bottom) / 2, paint);
        // Restoring undoes the rotation so the lines and legend are drawn upright.
        canvas.restore();

        // one step line per team and its legend entry above the chart
        paint.setTextAlign(Paint.Align.LEFT);
        float legendX = left;
        for (int i = 0; i < lineEvents.size(); i++) {
            Path path = new Path();
            // Each line starts at the plot's lower-left corner with score 0.
            float x = left;
            int score = 0;
            path.moveTo(x, bottom);
            for (Event event : lineEvents.get(i)) {
                x = left + (event.getTime() - xAxisStartSeconds) * xScale;
                // A step: first a flat run at the old score up to the event's time, then a
                // vertical jump to the new score. Example: 2 points at 120 s from 0 with 0.375
                // px/s and 4 px per point goes to (125, 420), then (125, 412). The line ends at
                // the last event.
                path.lineTo(x, bottom - score * yScale);
                score += event.getEventType().getScore();
                path.lineTo(x, bottom - score * yScale);
            }
            paint.setColor(lineColors.get(i));
            // Stroke for the line, then fill for the legend square in the same colour.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(legendX, PADDING + 4, legendX + TEXT_SIZE, PADDING + 4 + TEXT_SIZE, paint);
            paint.setColor(Color.BLACK);
            // The legend shows the final score that the path loop summed, the same total used for
            // maxScore.
            String label = lineLabels.get(i) + " (" + score + ")";
            canvas.drawText(label, legendX + TEXT_SIZE + 6, PADDING + TEXT_SIZE, paint);
            // The next entry starts after this square, a 30 px gap and the measured label width.
            legendX += TEXT_SIZE + 30 + paint.measureText(label);
        }
        return bitmap;
    }
}
