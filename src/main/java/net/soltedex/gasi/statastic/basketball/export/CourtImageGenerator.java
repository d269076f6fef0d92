package net.soltedex.gasi.statastic.basketball.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.soltedex.gasi.statastic.basketball.PlayerListEntry;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.bbevents.Event;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.tools.ImageHelper;

/**
 * Court images: the whole court as the court position dialog shows it, with an icon per event at
 * its relative position. Events without a position are left out.
 */
public class CourtImageGenerator {

    private static final int WIDTH = 800;
    private static final int COURT_HEIGHT = 430;
    private static final int ICON_SIZE = 32;
    private static final int TEXT_SIZE = 24;
    private static final int LINE_HEIGHT = 40;

    /**
     * The icon of an event type: a disc in the colour of its kind with the type's short name.
     */
    public static Bitmap getEventtypeBitmap(Context context, EventType eventType, int px) {
        int color;
        if (eventType.isScoreType()) {
            color = Color.rgb(46, 125, 50);
        } else if (eventType.isAttemptType()) {
            color = Color.rgb(198, 40, 40);
        } else if (eventType.isFoulType() || eventType == EventType.FoulReceived) {
            color = Color.rgb(239, 108, 0);
        } else if (eventType == EventType.OffensiveRebound || eventType == EventType.DefensiveRebound) {
            color = Color.rgb(21, 101, 192);
        } else {
            color = Color.rgb(106, 27, 154);
        }
        Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(px / 2f, px / 2f, px / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(px * 0.36f);
        paint.setFakeBoldText(true);
        canvas.drawText(context.getString(eventType.getEventStrSizedId()), px / 2f, px / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }

    /**
     * @param lineup               the players whose events are drawn when onlyLineupEvents is set
     * @param withEventtypeTitle   titles the image with the event type (of the first event)
     * @param withPlayerTitle      titles the image with playerTitle
     * @param withLegend           lists the icons of the drawn event types under the court
     */
    public static Bitmap getImage(Context context, List<Event> events, List<PlayerListEntry> lineup, boolean onlyLineupEvents,
                                  boolean withEventtypeTitle, boolean withPlayerTitle, String playerTitle, boolean withLegend) {
        Set<Long> lineupIds = new HashSet<>();
        for (PlayerListEntry player : lineup) {
            lineupIds.add(player.getPlayer_id());
        }
        List<Event> drawnEvents = new ArrayList<>();
        // one icon per drawn event type, in the order the types first occur
        Map<EventType, Bitmap> icons = new LinkedHashMap<>();
        for (Event event : events) {
            if (event.getRelativeCourtPositionX() == null || event.getRelativeCourtPositionY() == null
                    || (onlyLineupEvents && !lineupIds.contains(event.getPlayer_id()))) {
                continue;
            }
            drawnEvents.add(event);
            icons.computeIfAbsent(event.getEventType(), eventType -> getEventtypeBitmap(context, eventType, ICON_SIZE));
        }
        List<EventType> drawnTypes = new ArrayList<>(icons.keySet());

        String title = null;
        if (withEventtypeTitle && !events.isEmpty()) {
            title = context.getString(events.get(0).getEventType().getEventStrFullId());
        } else if (withPlayerTitle) {
            title = playerTitle;
        }
        int top = title == null ? 0 : LINE_HEIGHT;
        int legendHeight = withLegend ? LINE_HEIGHT * ((drawnTypes.size() + 1) / 2) : 0;

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, top + COURT_HEIGHT + legendHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(TEXT_SIZE);
        text.setColor(ContextCompat.getColor(context, R.color.ci_blue_0));
        if (title != null) {
            text.setFakeBoldText(true);
            canvas.drawText(title, 10, LINE_HEIGHT - 10, text);
            text.setFakeBoldText(false);
        }

        canvas.save();
        canvas.translate(0, top);
        drawCourt(context, canvas);
        for (Event event : drawnEvents) {
            float x = (float) (event.getRelativeCourtPositionX() * WIDTH) - ICON_SIZE / 2f;
            float y = (float) (event.getRelativeCourtPositionY() * COURT_HEIGHT) - ICON_SIZE / 2f;
            canvas.drawBitmap(icons.get(event.getEventType()), x, y, null);
        }
        canvas.restore();

        // the legend: two entries per line
        for (int i = 0; withLegend && i < drawnTypes.size(); i++) {
            float x = 10 + (i % 2) * (WIDTH / 2f);
            float y = top + COURT_HEIGHT + (i / 2) * LINE_HEIGHT + (LINE_HEIGHT - ICON_SIZE) / 2f;
            canvas.drawBitmap(icons.get(drawnTypes.get(i)), x, y, null);
            canvas.drawText(context.getString(drawnTypes.get(i).getEventStrFullId()), x + ICON_SIZE + 6, y + ICON_SIZE - 8, text);
        }
        return bitmap;
    }

    /**
     * The court in the lines of the court position dialog, with a flag on the top of each
     * three-point line.
     */
    private static void drawCourt(Context context, Canvas canvas) {
        float w = WIDTH;
        float h = COURT_HEIGHT;
        drawCourtLines(canvas, new Paint(Paint.ANTI_ALIAS_FLAG), w, h);

        Drawable flag = ImageHelper.getTintedDrawable(context, R.drawable.ic_baseline_flag_24, R.color.ci_red_0);
        if (flag != null) {
            Bitmap flagBitmap = ImageHelper.getScaledBitmap(ImageHelper.getBitmapFromDrawable(flag), ICON_SIZE / 2);
            canvas.drawBitmap(flagBitmap, h * 0.45f, h / 2f - flagBitmap.getHeight(), null);
            canvas.drawBitmap(flagBitmap, w - h * 0.45f, h / 2f - flagBitmap.getHeight(), null);
        }
    }

    /**
     * The floor and lines of a court of the given size; the court position dialog draws the same.
     */
    public static void drawCourtLines(Canvas canvas, Paint paint, float w, float h) {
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
    }
}
