/*
 * Renders the statistics table as a bitmap, and as tab-separated text through generate. The
 * constructor hands the base class empty coach, contractor and location texts, so only the title,
 * footer, date and period scores set through the setters, and the logo URIs set on the base class,
 * appear around the table. Any of these left unset stays at its initial value, so the setters must
 * run before getImage. getImage builds the rows and cells, measures every cell to size the columns
 * and the bitmap, then paints from top to bottom: logos and title, scores, date, header row, body
 * rows, footer.
 */
package net.soltedex.gasi.statastic.basketball.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.tools.ImageHelper;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

/**
 * The statistics table as an image: the title between the team logos, the scores and the date
 * above the table, the footer below it. As in the HTML page, free users get the players of their
 * own team only.
 */
public class ImageGenerator extends Generator {

    /**
     * All sizes in pixels of the bitmap; they fix both the layout arithmetic in getImage and the
     * text placement in drawRow.
     */
    private static final int MARGIN = 20;
    private static final int LOGO_SIZE = 64;
    private static final int TEXT_SIZE = 22;
    private static final int ROW_HEIGHT = 36;
    private static final int CELL_PADDING = 10;

    /**
     * Start empty so an image drawn before the setters run shows blank text rather than failing on
     * null.
     */
    private String titleText = "";
    private String footerText = "";
    private String gameCreationDateText = "";

    public ImageGenerator(
            Context context,
            boolean showOnlyShortHeaders,
            int quarterIndex,
            String scoresPerPeriod,
            boolean myTeamIsHomeTeam,
            List<EventType> occuredEventtypes,
            List<ColumnIdentifier> columnsToReport) {
        // The four empty strings are the coach, contractor and location fields, which this output
        // never draws.
        super(context, showOnlyShortHeaders, quarterIndex, scoresPerPeriod, myTeamIsHomeTeam, occuredEventtypes,
                "", "", "", "", columnsToReport);
    }

    public void setTitleFooterTexts(String titleText, String footerText) {
        this.titleText = titleText;
        this.footerText = footerText;
    }

    public void setGameCreationDateText(String gameCreationDateText) {
        this.gameCreationDateText = gameCreationDateText;
    }

    public void setScoresPerPeriod(String scoresPerPeriod) {
        this.scoresPerPeriod = scoresPerPeriod;
    }

    /**
     * The title of the image.
     */
    @Override
    public String getHeaderText() {
        return titleText;
    }

    /**
     * The cells of the image's table as text, tab-separated, one line per row.
     */
    @Override
    public String generate(
            Collection<StatisticsRow> homeTeamStatistics,
            Collection<StatisticsRow> awayTeamStatistics,
            StatisticsRow awayTeamAggregated,
            StatisticsRow homeTeamAggregated) {
        StringBuilder ret = new StringBuilder();
        // Same row order and same free-versus-full rule as getImage, so the text matches the
        // image's rows.
        for (StatisticsRow row : getRowsOrdered(homeTeamStatistics, awayTeamStatistics, awayTeamAggregated, homeTeamAggregated,
                Settings.hasAllFeaturesEnabled(context))) {
            ret.append(String.join("\t", getCells(row))).append("\n");
        }
        return ret.toString();
    }

    public Bitmap getImage(
            Collection<StatisticsRow> homeTeamStatistics,
            Collection<StatisticsRow> awayTeamStatistics,
            StatisticsRow awayTeamAggregated,
            StatisticsRow homeTeamAggregated) {
        // Headers and cells both come from getColumnsToReportOrdered, so every cell list has
        // exactly headers.size() entries and can be indexed by column below.
        List<StatisticsRow> rows = getRowsOrdered(homeTeamStatistics, awayTeamStatistics, awayTeamAggregated, homeTeamAggregated,
                Settings.hasAllFeaturesEnabled(context));
        List<String> headers = getHeaders();
        List<List<String>> cells = new ArrayList<>();
        for (StatisticsRow row : rows) {
            cells.add(getCells(row));
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);
        // Measuring with bold text makes each column wide enough for the bold header and team
        // rows; the regular player rows then have some slack.
        paint.setFakeBoldText(true);
        float[] columnWidths = new float[headers.size()];
        float tableWidth = 0;
        for (int c = 0; c < headers.size(); c++) {
            columnWidths[c] = paint.measureText(headers.get(c));
            for (List<String> rowCells : cells) {
                columnWidths[c] = Math.max(columnWidths[c], paint.measureText(rowCells.get(c)));
            }
            // A column is its widest text plus padding on both sides, e.g. widest text 40 gives
            // 60.
            columnWidths[c] += 2 * CELL_PADDING;
            tableWidth += columnWidths[c];
        }
        Paint titlePaint = new Paint(paint);
        titlePaint.setTextSize(TEXT_SIZE * 1.4f);
        // The title band needs the title plus a logo and a margin on each side. Example: table
        // 600, title 300 gives max(600, 300 + 168) + 40 = 640. When the title wins, the table
        // stays left-aligned at MARGIN.
        int width = (int) Math.max(tableWidth, titlePaint.measureText(titleText) + 2 * (LOGO_SIZE + MARGIN)) + 2 * MARGIN;
        // The table starts below the logo band and two text lines (scores, date): 20 + 64 + 72 =
        // 156.
        int tableTop = MARGIN + LOGO_SIZE + 2 * ROW_HEIGHT;
        // One band per row plus the header row, then one more band for the footer. Example: 10
        // rows give 156 + 396 + 36 + 20 = 608.
        int height = tableTop + (rows.size() + 1) * ROW_HEIGHT + ROW_HEIGHT + MARGIN;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(ContextCompat.getColor(context, R.color.pageBGColor));
        int textColor = ContextCompat.getColor(context, R.color.ci_blue_0);

        // title between the logos, then scores and date
        drawLogo(canvas, hometeamLogoLocalUri, MARGIN);
        // The away logo is right-aligned: its left edge is width - 84.
        drawLogo(canvas, awayteamLogoLocalUri, width - MARGIN - LOGO_SIZE);
        titlePaint.setColor(textColor);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits half a text height below the logo band's middle, 20 + 32 + 11 = 63, so
        // the title is roughly centred beside the logos.
        canvas.drawText(titleText, width / 2f, MARGIN + LOGO_SIZE / 2f + TEXT_SIZE / 2f, titlePaint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
        // Baselines 8 px above the bottom of each text band: 112 for the scores, 148 for the date.
        canvas.drawText(scoresPerPeriod, width / 2f, MARGIN + LOGO_SIZE + ROW_HEIGHT - 8, paint);
        paint.setFakeBoldText(false);
        canvas.drawText(gameCreationDateText, width / 2f, MARGIN + LOGO_SIZE + 2 * ROW_HEIGHT - 8, paint);

        // header row and rows; team rows in bold under a line
        Paint fill = new Paint();
        fill.setColor(ContextCompat.getColor(context, R.color.ci_blue_1));
        canvas.drawRect(MARGIN, tableTop, MARGIN + tableWidth, tableTop + ROW_HEIGHT, fill);
        // Bold again for the header row, after the date was drawn regular.
        paint.setFakeBoldText(true);
        drawRow(canvas, paint, headers, columnWidths, tableTop);
        for (int r = 0; r < rows.size(); r++) {
            float top = tableTop + (r + 1) * ROW_HEIGHT;
            // Alternating bands: even rows white, odd rows light grey.
            fill.setColor(r % 2 == 0 ? Color.WHITE : Color.rgb(243, 243, 243));
            canvas.drawRect(MARGIN, top, MARGIN + tableWidth, top + ROW_HEIGHT, fill);
            // Set per row because the paint is shared; without it a team row's bold would carry
            // into the next player row.
            paint.setFakeBoldText(rows.get(r).isTeamStatistic());
            if (rows.get(r).isTeamStatistic()) {
                fill.setColor(ContextCompat.getColor(context, R.color.ci_blue_1));
                // A 2 px strip at the top of the team row's band separates the team totals from
                // the players above.
                canvas.drawRect(MARGIN, top, MARGIN + tableWidth, top + 2, fill);
            }
            drawRow(canvas, paint, cells.get(r), columnWidths, top);
        }

        paint.setFakeBoldText(false);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.LEFT);
        // The baseline falls inside the extra band reserved in height.
        canvas.drawText(footerText, MARGIN, height - MARGIN - 8, paint);
        return bitmap;
    }

    /**
     * Draws one row's texts into consecutive column slots starting at MARGIN; cells and
     * columnWidths must be in the same column order.
     */
    private void drawRow(Canvas canvas, Paint paint, List<String> cells, float[] columnWidths, float top) {
        float left = MARGIN;
        for (int c = 0; c < cells.size(); c++) {
            // the first column (names) is left-aligned, the numbers centred
            paint.setTextAlign(c == 0 ? Paint.Align.LEFT : Paint.Align.CENTER);
            // Names start one padding inside the slot; other values are centred at the slot's
            // midpoint.
            float x = c == 0 ? left + CELL_PADDING : left + columnWidths[c] / 2;
            // The baseline is a third of the text size below the band's middle, 18 + 7.3 for a
            // band starting at top, which puts the glyphs roughly centred vertically.
            canvas.drawText(cells.get(c), x, top + ROW_HEIGHT / 2f + TEXT_SIZE / 3f, paint);
            left += columnWidths[c];
        }
    }

    private static void drawLogo(Canvas canvas, String logoLocalUri, int left) {
        Bitmap logo = ImageHelper.getBitmapFromLocalUri(logoLocalUri);
        // When no bitmap is obtained, nothing is drawn and the logo space stays blank.
        if (logo != null) {
            canvas.drawBitmap(ImageHelper.getScaledBitmap(logo, LOGO_SIZE), left, MARGIN, null);
        }
    }
}
