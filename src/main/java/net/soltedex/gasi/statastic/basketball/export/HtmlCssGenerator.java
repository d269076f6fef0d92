/*
 * Builds one basketball game's report as HTML: a header with team names, score line, coaches,
 * location and contractor, a box score table, optional charts, court heatmap images, and a
 * separate legend page. generate wraps getHtmlBody between getHtmlStartTag, which writes a
 * stylesheet using the colours resolved in the constructor, and getHtmlEndTag. Image paths handed
 * to the constructor become img tags prefixed with urlScheme, so setUrlScheme has to run before
 * generating for another prefix to show up. Most chart sections read
 * Settings.hasAllFeaturesEnabled again and, when it is false, write "?" placeholders or a notice
 * instead of real names and numbers.
 */
package net.soltedex.gasi.statastic.basketball.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.soltedex.gasi.statastic.basketball.ActivityGameStatisticsHost;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.export.columns.Column;
import net.soltedex.gasi.statastic.basketball.export.columns.FieldGoalRatioColumn;
import net.soltedex.gasi.statastic.basketball.export.columns.PlayerOrTeamNameColumn;
import net.soltedex.gasi.statastic.basketball.export.columns.SimpleColumn;
import net.soltedex.gasi.statastic.basketball.export.columns.SummingColumn;
import net.soltedex.gasi.statastic.basketball.tools.Helper;
import net.soltedex.gasi.statastic.basketball.tools.ImageHelper;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

/**
 * HTML flavour of Generator; context, quarterIndex, scoresPerPeriod, myTeamIsHomeTeam, the coach,
 * location and contractor strings, occuredEventtypes, showOnlyShortHeaders and the column list are
 * inherited from the superclass constructor call.
 */
public class HtmlCssGenerator extends Generator {
    private static final String TAG = HtmlCssGenerator.class.getCanonicalName();

    /**
     * Brand colours are turned into hex strings once, here rather than per section, so they can be
     * pasted directly into CSS rules and bgcolor attributes; ci_blue_1 is later split into RGB
     * parts for a translucent rule.
     */
    private final String pageBGColor;
    private final String ci_blue_0;
    private final String ci_blue_1;
    private final String ci_white;
    private final String ci_orange;

    /**
     * Lookup of rendered court PNG paths, keyed by quarter index, then player number string or the
     * all-players pseudo id, then event type; null makes getCourtHeatmap return an empty string.
     */
    private final Map<Integer, Map<String, Map<EventType, String>>> createdCourtPngFileUriMaps;
    /**
     * Path of the score-trend chart image; null or empty suppresses the whole score trend section.
     */
    private final String createdScoreTrendFileUri;
    /**
     * Pairs of lineup description and plus/minus value, rendered in the list's order; descriptions
     * may end with the superscript C/S marks that escapeLineupNames keeps intact.
     */
    private final List<Map.Entry<String, Integer>> plusMinusScoresPerLineupHomeList;
    private final List<Map.Entry<String, Integer>> plusMinusScoresPerLineupAwayList;

    /**
     * Prefix put in front of every heatmap and score-trend path in img src; with the default a
     * path "/data/x.png" becomes "file:/data/x.png". Team logo URIs never get this prefix.
     */
    private String urlScheme = "file:";

    /**
     * Passes the shared report settings to Generator first, because the colour lookups below need
     * the Context; the image maps and lineup lists are stored as given.
     */
    public HtmlCssGenerator(
            Context context,
            boolean showOnlyShortHeaders,
            int quarterIndex,
            String scoresPerPeriod,
            Map<Integer, Map<String, Map<EventType, String>>> createdCourtPngFileUriMaps,
            String createdScoreTrendFileUri,
            boolean myTeamIsHomeTeam,
            List<EventType> occuredEventtypes,
            String coachesHomeTeam,
            String coachesAwayTeam,
            String gameContractor,
            String gameLocation,
            List<ColumnIdentifier> columnsToReport,
            List<Map.Entry<String, Integer>> plusMinusScoresPerLineupHomeList,
            List<Map.Entry<String, Integer>> plusMinusScoresPerLineupAwayList
            ) {
        super(
                context,
                showOnlyShortHeaders,
                quarterIndex,
                scoresPerPeriod,
                myTeamIsHomeTeam,
                occuredEventtypes,
                coachesHomeTeam,
                coachesAwayTeam,
                gameContractor,
                gameLocation,
                columnsToReport
        );
        pageBGColor = Helper.color2colorHexString(ContextCompat.getColor(context, R.color.pageBGColor));
        ci_blue_0 = Helper.color2colorHexString(ContextCompat.getColor(context, R.color.ci_blue_0));
        ci_blue_1 = Helper.color2colorHexString(ContextCompat.getColor(context, R.color.ci_blue_1));
        ci_white = Helper.color2colorHexString(ContextCompat.getColor(context, R.color.ci_white));
        ci_orange = Helper.color2colorHexString(ContextCompat.getColor(context, R.color.ci_orange));

        this.createdCourtPngFileUriMaps = createdCourtPngFileUriMaps;
        this.createdScoreTrendFileUri = createdScoreTrendFileUri;

        this.plusMinusScoresPerLineupHomeList = plusMinusScoresPerLineupHomeList;
        this.plusMinusScoresPerLineupAwayList = plusMinusScoresPerLineupAwayList;
    }

    /**
     * Null passes through as null; otherwise TextUtils.htmlEncode turns characters such as <, >
     * and & into entities. User-entered names go through this before being written into markup.
     */
    private static String escapeHtml(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Escapes the names of a lineup but keeps the starting and closing lineup marks appended to it.
     */
    private static String escapeLineupNames(String lineup) {
        // Marks are peeled off the end in array order, C then S, and each is prepended, so they
        // come back in their original order: "A<sup>S</sup><sup>C</sup>" gives marks
        // "<sup>S</sup><sup>C</sup>" and only "A" is escaped. The marks themselves must stay raw
        // so they render as superscripts.
        String marks = "";
        for (String mark : new String[]{"<sup>C</sup>", "<sup>S</sup>"}) {
            if (lineup.endsWith(mark)) {
                marks = mark + marks;
                lineup = lineup.substring(0, lineup.length() - mark.length());
            }
        }
        return escapeHtml(lineup) + marks;
    }

    /**
     * Writes one line per team whose coach string is non-empty: the escaped team name and the
     * backToDashboard string in bold, then the escaped coach names. Both coach strings must be
     * non-null. With both empty the result is "" and no break is added.
     */
    private String getCoaches(String homeTeamName, String awayTeamName) {
        String coachesString = "";
        if (!coachesHomeTeam.isEmpty()) {
            coachesString += String.format("<b>%s %s</b> %s",
                    escapeHtml(homeTeamName), context.getString(R.string.backToDashboard), escapeHtml(coachesHomeTeam));
        }
        if (!coachesAwayTeam.isEmpty()) {
            // The separator only goes in when a home line already exists, so an away-only result
            // has no leading break.
            if (!coachesString.isEmpty()) {
                coachesString += "<br>";
            }
            coachesString += String.format("<b>%s %s</b> %s",
                    escapeHtml(awayTeamName), context.getString(R.string.backToDashboard), escapeHtml(coachesAwayTeam));
        }
        // The closing break is added only if something was written, keeping an empty result truly
        // empty.
        if (!coachesString.isEmpty()) {
            coachesString += "<br>";
        }
        return coachesString;
    }

    /**
     * Two-sided bar for head-to-head numbers: the home value is centred on orange, the away value
     * on blue, and percent is the home share of the bar's width.
     */
    private String getProgressItem(String name, int percent, String home, String away) {
        return getProgressItem(name, percent, home, "center", ci_orange, away, "center", ci_blue_1);
    }

    /**
     * Returns "" when no heatmap map exists or none exists for the current quarterIndex. Otherwise
     * writes a team-wide section and a per-player section. When all features are disabled, each
     * section stops after its first image and appends the showOnlyShots notice.
     */
    private String getCourtHeatmap() {
        if (createdCourtPngFileUriMaps == null) {
            return "";
        }

        Map<String, Map<EventType, String>> map = createdCourtPngFileUriMaps.get(quarterIndex);
        if (map == null) {
            return "";
        }

        StringBuilder ret = new StringBuilder();

        // Read once so both loops below apply the same cut-off.
        boolean proUser = Settings.hasAllFeaturesEnabled(context);

        ret.append("<br>");
        ret.append("<h3>");
        // The heading resource carries a format placeholder; the team-wide heading fills it with
        // "", the per-player heading with " / " plus the number label with underscores removed.
        ret.append(String.format(context.getString(R.string.eventtypes_by_player), ""));
        ret.append("</h3>");
        // A) all team players
        Map<EventType, String> allPlayerMap = map.get(ActivityGameStatisticsHost.ALL_PLAYERS_PSEUDO_ID);
        if (allPlayerMap != null) {
            // Looping over EventType.values() makes the image order follow the enum's declaration
            // order. Types with a missing or empty path are skipped, so for a user without all
            // features the first type that has an image is the only one shown.
            for (EventType currEventtype : EventType.values()) {
                String currPng = allPlayerMap.get(currEventtype);
                if (!TextUtils.isEmpty(currPng)) {
                    ret.append("<img src='");
                    ret.append(urlScheme).append(currPng);
                    ret.append("'/>");
                    ret.append("<br><br>");
                    if (!proUser) {
                        ret.append(context.getString(R.string.showOnlyShots));
                        ret.append("<br><br>");
                        break;
                    }
                }
            }
        }
        // B) per player
        ret.append("<br>");
        ret.append("<h3>");
        ret.append(String.format(context.getString(R.string.eventtypes_by_player), " / " + context.getString(R.string.number).replace("_", "")));
        ret.append("</h3>");
        // Each player gets only their AllEvents image. The pseudo id entry was already rendered
        // above, so it is skipped here, as are null entries; the order is the map's key iteration
        // order.
        for (String currPlayernumber : map.keySet()) {
            if (ActivityGameStatisticsHost.ALL_PLAYERS_PSEUDO_ID.equals(currPlayernumber)) {
                continue;
            }
            Map<EventType, String> currPlayerMap = map.get(currPlayernumber);
            if (currPlayerMap == null) {
                continue;
            }
            String currPng = currPlayerMap.get(EventType.AllEvents);
            ret.append("<img src='");
            ret.append(urlScheme).append(currPng);
            ret.append("'/>");
            ret.append("<br><br>");
            if (!proUser) {
                ret.append(context.getString(R.string.showOnlyShots));
                ret.append("<br><br>");
                break;
            }
        }
        return ret.toString();
    }

    /**
     * Two-column header, short and long description, used by the legend's box score table.
     */
    private String getLegendHeader() {
        String headerStr = "<thead><tr>" +
                "<th>" +
                context.getString(R.string.short_descr) +
                "</th>" + "<th>" +
                context.getString(R.string.long_descr) +
                "</th>";
        headerStr += "</tr></thead>";
        return headerStr;
    }

    /**
     * Placeholder such as "<number label>1, ..., <number label>N" that replaces every real lineup
     * name when all features are disabled.
     */
    private String getLineupPlayernamesEnciphered() {
        return context.getString(R.string.number) + "1, ..., " + context.getString(R.string.number) + "N";
    }

    /**
     * Returns "" for a null or empty list. Otherwise writes a coloured dot (the hometeam or
     * awayteam class picks orange or blue) with the escaped team name, then a styled table with
     * one row per entry in list order holding the lineup text and its plus/minus integer. Without
     * all features every row shows the same placeholder text but the real value.
     */
    private String getPlusMinusScoresPerLineupByTeam(String currTeamName, List<Map.Entry<String, Integer>> currEntryList, boolean isHome) {
        if (currEntryList == null || currEntryList.isEmpty()) {
            return "";
        }
        String playernumbersEnciphered = getLineupPlayernamesEnciphered();
        boolean proUser = Settings.hasAllFeaturesEnabled(context);

        StringBuilder ret = new StringBuilder();
        ret.append("<span class='");
        ret.append(isHome ? "hometeam" : "awayteam");
        ret.append("'>&#11044;</span> ");
        ret.append(escapeHtml(currTeamName));
        ret.append("</span>\n");

        ret.append("<table class=\"styled-table\">");
        ret.append("<tr>\n");
        ret.append("\t<th align='left'>\n");
        ret.append("\t\t").append(context.getString(R.string.lineupChemistry)).append("\n");
        ret.append("\t</td>\n");
        ret.append("\t<td align='center'>\n");
        ret.append("\t\t").append(context.getString(R.string.plus_minus_scores_string_arrow)).append("&nbsp\u25bc").append("\n");
        ret.append("\t</td>\n");
        ret.append("</tr>\n");
        ret.append(" <tbody>");
        for (Map.Entry<String, Integer> currLineupStatistic : currEntryList) {
            String lineupDescr = proUser ? escapeLineupNames(currLineupStatistic.getKey()) : playernumbersEnciphered;
            // Unboxing means every entry's value must be non-null.
            int lineupPlusMinus = currLineupStatistic.getValue();
            ret.append("<tr>\n");
            ret.append("\t<td align='left'>\n");
            ret.append("\t\t").append(lineupDescr).append("\n");
            ret.append("\t</td>\n");
            ret.append("\t<td align='center'>\n");
            ret.append("\t\t").append(lineupPlusMinus).append("\n");
            ret.append("\t</td>\n");
            ret.append("</tr>\n");
        }
        ret.append(" </tbody>");
        ret.append("</table>");
        return ret.toString();
    }

    /**
     * Writes a heading and, when all features are disabled, the notice, then both teams' lineup
     * tables. The user's own team, given by myTeamIsHomeTeam, comes first; isHome only selects the
     * dot colour.
     */
    private String getPlusMinusScoresPerLineupOverview(List<Map.Entry<String, Integer>> homeList, List<Map.Entry<String, Integer>> awayList, String homeTeamName, String awayTeamName) {
        StringBuilder ret = new StringBuilder();
        ret.append("<h3>");
        ret.append(context.getString(R.string.plus_minus_scores_per_lineup));
        ret.append("</h3>\n");

        boolean proUser = Settings.hasAllFeaturesEnabled(context);
        if (!proUser) {
            ret.append(context.getString(R.string.showOnlyShots));
            ret.append("<br><br>");
        }
        if (myTeamIsHomeTeam) {
            ret.append(getPlusMinusScoresPerLineupByTeam(homeTeamName, homeList, true));
            ret.append(getPlusMinusScoresPerLineupByTeam(awayTeamName, awayList, false));
        } else {
            ret.append(getPlusMinusScoresPerLineupByTeam(awayTeamName, awayList, false));
            ret.append(getPlusMinusScoresPerLineupByTeam(homeTeamName, homeList, true));
        }
        return ret.toString();
    }


    /**
     * Ranks one column's values over the given player rows and draws at most three one-sided bars.
     * Each row becomes a ProgressItemBean of value and player name, sorted by the bean's own
     * ordering; a bar's width is value/maxVal*100 truncated to an int. With isPercentage the scale
     * is fixed at 100, so 45.6 gives width 45. Otherwise the first sorted value sets the scale: if
     * it is 20, an item worth 15 gets 75. The dot always uses the hometeam class.
     */
    private String getRankedProgressbars(Collection<StatisticsRow> sourceStats, String teamname, String headline, Column col, boolean isPercentage) {
        StringBuilder ret = new StringBuilder();
        ret.append("<h3>");
        ret.append(headline);
        ret.append("</h3>\n");

        boolean proUser = Settings.hasAllFeaturesEnabled(context);
        if (!proUser) {
            ret.append(context.getString(R.string.showOnlyShots));
            ret.append("<br><br>");
        }

        ret.append("<span class='hometeam'>&#11044;</span> ");
        ret.append(escapeHtml(teamname));
        ret.append("<br><br>");

        // convert input StatisticsRow's to ProgressItemBean's
        List<ProgressItemBean> progressItems = new ArrayList<>();
        for (StatisticsRow currStats: sourceStats) {
            progressItems.add(new ProgressItemBean(col.getValue(currStats), currStats.getPlayerName()));
        }

        // sort progressItems by value
        Collections.sort(progressItems);

        // set maxVal - used for percentage calculation
        double maxVal = isPercentage ? 100.0d : progressItems.get(0).getValue();

        int count = 0;
        for (ProgressItemBean current: progressItems) {
                    String currPlayerName = escapeHtml(current.getPlayername());
                    // Percentages print without decimals and with a literal percent sign, so 45.6
                    // becomes "46 %" while its bar width stays 45; other values keep one decimal,
                    // 7.25 becomes "7.3".
                    String currVal = String.format(isPercentage ? "%.0f %%" : "%.1f", current.getValue());
                    // Without all features the bar lengths stay real, but the name becomes "? "
                    // plus the player-number label and the value becomes "?".
                    if (!proUser) {
                        currPlayerName = "? " + context.getString(R.string.playernumber);
                        currVal = "?";
                    }
                    // The value sits right-aligned in the orange home cell and the away cell is
                    // empty and white, so only the ranked value is visible.
                    ret.append(getProgressItem(currPlayerName, (int)(current.getValue()/maxVal*100), currVal, "right", ci_orange, "", "", ci_white));
                    if (++count >= 3) { // display top ranked entries only
                        break;
                    }
        }
        return ret.toString();
    }

    /**
     * Writes a bold name, a bar made of an outer div at 100% in the away colour and an inner div
     * at percent% in the home colour, and a one-row table holding the two values. The home cell
     * also takes the percent as its width: 60 with orange gives "align=center width=60%
     * bgcolor='<orange>'", and the away cell takes the remaining space.
     */
    private String getProgressItem(String name, int percent, String home, String homeAlign, String homeBackgroundColor, String away, String awayAlign, String awayBackgroundColor) {
        String awayStyle = "align=" + awayAlign;
        String homeStyle = "align=" + homeAlign + " width=" + (percent) + "%";
        // At 0 percent the home cell gets no align or width attributes, so no width=0% is written;
        // its bgcolor is still appended below when a colour is given.
        if (percent==0) {
            homeStyle = "";
        }
        String progressStyle = "width:" + (percent) + "%; ";
        // An empty colour string skips both the bgcolor attribute and the inline background, so
        // the stylesheet's #Progress and #ProgressBar colours apply.
        if (!TextUtils.isEmpty(homeBackgroundColor)) {
            homeStyle += " bgcolor='" + homeBackgroundColor + "'";
            progressStyle += "background-color: " + homeBackgroundColor + "; ";
        }
        String progressbarStyle = "width:" + (100) + "%; ";
        if (!TextUtils.isEmpty(awayBackgroundColor)) {
            awayStyle += " bgcolor='" + awayBackgroundColor + "'";
            progressbarStyle += "background-color: " + awayBackgroundColor + "; ";
        }

        String ret = "<b>" + name + "</b>\n";
        ret += "<div id=\"ProgressBar\" style=\"" + progressbarStyle + "\">\n" +
                "  <div id=\"Progress\" style=\"" + progressStyle + "\"></div>\n" +
                "</div>\n";
        ret += "\n";
        ret += "<table width=100% class =\"progress-table\">\n" +
                "\t<tr>\n" +
                "   \t<td " + homeStyle + ">" + home + "</td><td " + awayStyle + ">" + away + "</td>\n" +
                "   </tr>\n" +
                "</table>\n";
        return ret;
    }

    /**
     * Returns "" when no chart path is set. Otherwise writes the heading, the notice when all
     * features are disabled, and the chart at full width with urlScheme prefixed; the image itself
     * is shown either way.
     */
    private String getScoreTrend(String headline) {
        if (TextUtils.isEmpty(createdScoreTrendFileUri)) {
            return "";
        }
        String ret = "";
        ret += "<h3>" + headline + "</h3>\n";
        boolean proUser = Settings.hasAllFeaturesEnabled(context);
        if (!proUser) {
            ret += context.getString(R.string.showOnlyShots) + "<br><br>\n";
        }
        ret += "<img src='" + urlScheme + createdScoreTrendFileUri + "' width='100%'/><br>\n";
        return ret;
    }

    /**
     * Wraps a single aggregated row so it goes through the same row code as the player lists; null
     * gives "" instead of an empty tbody.
     */
    private String getStatisticsTable(StatisticsRow aggregatedStats) {
        if (aggregatedStats==null) {
            return "";
        }
        List<StatisticsRow> statsSingleRowList = new ArrayList<>();
        statsSingleRowList.add(aggregatedStats);
        return getStatisticsTable(statsSingleRowList);
    }

    /**
     * One tbody with one tr per row and one td per column of getColumnsToReportOrdered, in the
     * same order as the th cells from getHeaderText, so header and cells line up. A home team
     * aggregate row gets class my-team, which the stylesheet draws bold with a top border.
     */
    private String getStatisticsTable(Collection<StatisticsRow> statisticsRows) {
        StringBuilder ret = new StringBuilder("<tbody>");
        for (StatisticsRow currentStats: statisticsRows) {
            if (currentStats.isTeamStatistic() && currentStats.isHomeTeam()) {
                ret.append("<tr class=\"my-team\">\n");
            } else {
                ret.append("<tr>\n");
            }
            for (Column column : getColumnsToReportOrdered()) {
                // A team row's name cell is built from the escaped plain value plus a coloured
                // dot; every other cell takes the column's HTML output unchanged, so columns are
                // responsible for their own escaping.
                if (currentStats.isTeamStatistic() && column instanceof PlayerOrTeamNameColumn) {
                    ret.append("  <td class='sticky-column-playername'><span class='");
                    ret.append(currentStats.isHomeTeam() ? "hometeam" : "awayteam");
                    ret.append("'>&#11044; </span>");
                    ret.append(escapeHtml(column.getStringValue(currentStats)));
                    ret.append("</td>\n");
                } else {
                    ret.append("  <td class='sticky-column-playername'>");
                    ret.append(column.getStringValueHtml(currentStats));
                    ret.append("</td>\n");
                }
            }
            ret.append("</tr>\n");
        }
        return ret.append("</tbody>").toString();
    }

    /**
     * Team names face each other around a ":" cell. The logo row appears only when both logo URIs
     * from Generator are set, and those URIs are used in src exactly as given.
     */
    private String getTeamInfo(String homeTeamName, String awayTeamName) {

        StringBuilder ret = new StringBuilder();
        ret.append("<table>\n");

        if (hometeamLogoLocalUri != null && awayteamLogoLocalUri != null) {
            ret.append("<tr>\n");

            ret.append("\t<td align='center'>\n");
            ret.append("\t\t<img src='").append(hometeamLogoLocalUri).append("' style='border-radius: 50%;'/>\n");
            ret.append("\t</td>\n");

            ret.append("\t<td align='center'>").append("</td>\n");

            ret.append("\t<td align='center'>\n");
            ret.append("\t\t<img src='").append(awayteamLogoLocalUri).append("' style='border-radius: 50%;'/>\n");
            ret.append("\t</td>\n");
            ret.append("\t");

            ret.append("</tr>\n");
        }

        ret.append("<tr>\n");

        ret.append("\t<td align='center'>\n");
        ret.append("\t\t<font size=\"+1\"><b>").append(escapeHtml(homeTeamName)).append("</b></font>\n");
        ret.append("\t</td>\n");

        ret.append("\t<td>:</td>\n");

        ret.append("\t<td align='center'>\n");
        ret.append("\t\t<font size=\"+1\"><b>").append(escapeHtml(awayTeamName)).append("</b></font>\n");
        ret.append("\t</td>\n");

        ret.append("</tr>\n");

        ret.append("</table>");
        return ret.toString();
    }

    /**
     * Compares six numbers between the home and away aggregates as two-sided bars, where the home
     * share is homevalue/(home+away)*100 truncated, so 6 against 4 gives 60. Values show as
     * truncated integers, or "?" when all features are disabled. A number whose sum is zero was
     * not recorded and is only logged, with no bar.
     */
    private String getTeamKpisOverview(StatisticsRow hometeam, StatisticsRow awayteam, String headline) {
        StringBuilder ret = new StringBuilder();
        ret.append("<h3>");
        ret.append(headline);
        ret.append("</h3>\n");

        boolean proUser = Settings.hasAllFeaturesEnabled(context);
        if (!proUser) {
            ret.append(context.getString(R.string.showOnlyShots));
            ret.append("<br><br>");
        }
        ret.append("<span class='hometeam'>&#11044;</span> ");
        ret.append(escapeHtml(hometeam.getPlayerName()));
        ret.append(" <span class='awayteam'>&#11044;</span> ");
        ret.append(escapeHtml(awayteam.getPlayerName()));
        ret.append("<br><br>");

        // These columns are built here and independent of columnsToReport: total rebounds add
        // offensive and defensive, and turnovers also count double dribbling and travelling
        // events.
        List<Column> columns = new ArrayList<>();
        columns.add(new SimpleColumn(ColumnIdentifier.OffensiveRebound, context.getString(R.string.statistics_offensive_rebound), null, EventType.OffensiveRebound));
        columns.add(new SimpleColumn(ColumnIdentifier.DefensiveRebound, context.getString(R.string.statistics_defensive_rebound), null, EventType.DefensiveRebound));
        columns.add(new SummingColumn(ColumnIdentifier.TotalRebound, context.getString(R.string.statistics_total_rebound), null, EventType.OffensiveRebound, EventType.DefensiveRebound));
        columns.add(new SimpleColumn(ColumnIdentifier.Assist, context.getString(R.string.statistics_assist), null, EventType.Assist));
        columns.add(new SimpleColumn(ColumnIdentifier.Block, context.getString(R.string.statistics_block), null, EventType.Block));
        columns.add(new SummingColumn(ColumnIdentifier.TurnOver, context.getString(R.string.statistics_turnover), null, EventType.TurnOver, EventType.DoubleDribbling, EventType.Traveling));

        for (Column column : columns) {
            double homevalue = column.getValue(hometeam);
            double awayvalue = column.getValue(awayteam);
            String homeStr = Integer.toString((int)homevalue);
            String awayStr = Integer.toString((int)awayvalue);
            if (!proUser) {
                homeStr = "?";
                awayStr = "?";
            }
            // At sum 0 this division yields NaN, but that value is only used in the branch where
            // sum is positive.
            double sum = homevalue + awayvalue;
            double percentage = homevalue / sum * 100;
            if (sum > 0) {
                ret.append(getProgressItem(column.getHeaderShort(true, true), (int) percentage, homeStr, awayStr));
            } else {
                Log.d(TAG,"This kpi was not recorded -> do not display empty progress bars!");
            }
        }
        return ret.toString();
    }

    /**
     * The away aggregate comes before the home aggregate here and in getHtmlBody; a caller that
     * swaps them swaps the teams in the header and tables. An empty title and charts enabled are
     * passed.
     */
    @Override
    public String generate(
            Collection<StatisticsRow> homeTeamStatistics,
            Collection<StatisticsRow> awayTeamStatistics,
            StatisticsRow awayTeamAggregated,
            StatisticsRow homeTeamAggregated) {
        return getHtmlStartTag() +
                getHtmlBody(homeTeamStatistics, awayTeamStatistics, awayTeamAggregated, homeTeamAggregated, "", true) +
                getHtmlEndTag();
    }

    /**
     * One th per reported column, in the same order as the cells from getStatisticsTable;
     * showOnlyShortHeaders picks the short or long label.
     */
    @Override
    public String getHeaderText() {
        StringBuilder ret = new StringBuilder();
        ret.append("<thead><tr>");
        for (Column column : getColumnsToReportOrdered()) {
            ret.append("<th class='sticky-column-playername'>");
            if (showOnlyShortHeaders) {
                ret.append(column.getHeaderShort(true, true));
            } else {
                ret.append(column.getHeader(true, true));
            }
            ret.append("</th>");
        }
        return ret.append("</tr></thead>").toString();
    }

    /**
     * Writes the page header table, then the box score, footnotes, the optional charts and the
     * heatmaps. Both aggregated rows must be non-null because their names are read at once;
     * scoresPerPeriod is inserted as given, without escaping.
     */
    public String getHtmlBody(Collection<StatisticsRow> homeTeamStatistics,
                              Collection<StatisticsRow> awayTeamStatistics,
                              StatisticsRow awayTeamAggregated,
                              StatisticsRow homeTeamAggregated,
                              String titleHtml,
                              boolean withCharts) {
        // titleHtml is placed in front of <body>. generate() passes "".
        String htmlBody = titleHtml + "<body bgcolor=\"" + pageBGColor + "\" style=\"font-family: sans-serif;\">\n" +
                "<table width=100%>\n" +
                "  <tr valign=top>\n" +
                " \t <td>\n" +
                getTeamInfo(homeTeamAggregated.getPlayerName(), awayTeamAggregated.getPlayerName()) +
                "    <font size=\"+2\"><b>" + scoresPerPeriod + "</b></font><br><br>\n" +
                getCoaches(homeTeamAggregated.getPlayerName(), awayTeamAggregated.getPlayerName());
        // Location ends with a break while contractor does not, since contractor is the last line
        // before the cell closes.
        if (!gameLocation.isEmpty()) {
            htmlBody += "  <b>" + context.getString(R.string.location) + ": </b>" + escapeHtml(gameLocation) + "<br>\n";
        }
        if (!gameContractor.isEmpty()) {
            htmlBody += "  <b>" + context.getString(R.string.contractor) + ": </b>" + escapeHtml(gameContractor) + "\n";
        }
        // The box score lists the home block (players, then the aggregate) before the away block.
        // When all features are disabled, only the user's own team's player rows are written,
        // while both aggregate rows always appear. The S and C footnotes explain the marks that
        // can appear in lineup names and cells.
        htmlBody +=
                "    </td>\n" +
                " \t <td align=right>\n" +
                "    Recorded with STATASTIC on Android<br>\n" +
                "    <a href='https://stats-app.example'>https://stats-app.example</a><br>\n"+
                "    </td>\n" +
                "    <td align=right>\n" +
                "      <img src='https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_PROJECT_ID.appspot.com/o/static_app_content%2Fstatastic_logo_256.png?alt=media' width='64' height='64'>\n" +
                "    </td>\n" +
                "  </tr>\n" +
                "</table>\n" +
                "<div style=\"overflow: auto;\">" +
                "<table class=\"styled-table\">\n" +
                getHeaderText() +
                ((Settings.hasAllFeaturesEnabled(context) || myTeamIsHomeTeam) ? getStatisticsTable(homeTeamStatistics) : "") +
                getStatisticsTable(homeTeamAggregated) +
                ((Settings.hasAllFeaturesEnabled(context) || !myTeamIsHomeTeam) ? getStatisticsTable(awayTeamStatistics) : "") +
                getStatisticsTable(awayTeamAggregated) +
                "</table>" +
                "</div>" +
                "<sup>S</sup>) " + context.getString(R.string.missesTrackedString) + "<br>" +
                "<sup>C</sup>) " + context.getString(R.string.pts_tracked_for_contractor) + "<br>";
        // Without all features an extra footnote is written about approximated values.
        if (!Settings.hasAllFeaturesEnabled(context)) {
            htmlBody += context.getString(R.string.footnote_approximation_indicator) + "<br>";
        }
        if (withCharts) {
            htmlBody += getScoreTrend(context.getString(R.string.score_trend));
            htmlBody += getTeamKpisOverview(homeTeamAggregated, awayTeamAggregated, context.getString(R.string.comparison_of_basic_kpis));
            htmlBody += getPlusMinusScoresPerLineupOverview(plusMinusScoresPerLineupHomeList, plusMinusScoresPerLineupAwayList, homeTeamAggregated.getPlayerName(), awayTeamAggregated.getPlayerName());
            // The column has empty headers because only its getValue is used; its field-goal ratio
            // values are ranked as percentages against 100 across the home team's player rows
            // only.
            FieldGoalRatioColumn dummyColumn = new FieldGoalRatioColumn(
                    ColumnIdentifier.Score ,""  ,""
            );
            htmlBody += getRankedProgressbars(homeTeamStatistics, homeTeamAggregated.getPlayerName(), context.getString(R.string.top_scorers), dummyColumn, true);
        }
        // The court heatmaps are appended even when withCharts is false.
        htmlBody += getCourtHeatmap();
        htmlBody += "<br><br>";
        htmlBody += "</body>";
        return htmlBody;
    }

    public String getHtmlEndTag() {
        return "</html>\n";
    }

    /**
     * Writes the head and stylesheet with the brand colours inlined. The TimePlayed column gets a
     * half-transparent ci_blue_1 background; CSS nth-child counts from 1, so an ordered index of 3
     * becomes nth-child(4). The first column and the header row are sticky, so names and labels
     * stay visible while the wide table scrolls inside its overflow div. The #ProgressBar and
     * #Progress rules are defaults that getProgressItem's inline styles override, and
     * hometeam/awayteam colour the dots orange and blue.
     */
    public String getHtmlStartTag() {
        // The hex colour is split into integer channels because the rgba() rule below needs
        // separate components with its 0.5 alpha.
        int ci_blue_1_red = Helper.getRedPart(ci_blue_1);
        int ci_blue_1_green = Helper.getGreenPart(ci_blue_1);
        int ci_blue_1_blue = Helper.getBluePart(ci_blue_1);
        return "<html>\n" +
                "<head>\n" +
                "\t<meta http-equiv=\"Content-type\" content=\"text/html;charset=UTF-8\">" +
                "\t<style>\n" +
                "        .styled-table {\n" +
                "            border-collapse: collapse;\n" +
                "            margin: 25px 0;\n" +
                "            font-size: 0.9em;\n" +
                "            font-family: sans-serif;\n" +
                "            box-shadow: 0 0 20px rgba(0, 0, 0, 0.15);\n" +
                "        }\n" +
                "        .styled-table thead tr {\n" +
                "            background-color: " + ci_blue_1 + ";\n" +
                "            color: " + ci_white + ";\n" +
                "            text-align: center;\n" +
                "        }\n" +
                "\t\t \n" +
                "        .styled-table th,\n" +
                "        .styled-table td {\n" +
                "            padding: 12px 15px;\n" +
                "            text-align: center;\n" +
                "        }\n" +
                "\t\t \n" +
                "        .styled-table td:nth-child(1){\n" +
                "            font-weight:bold;\n" +
                "            text-align: left;\n" +
                "            border-right: 1px solid " + ci_blue_0 + ";\n" +
                "            color: " + ci_blue_0 + ";\n" +
                "        }\n" +
                "\t\t \n" +
                "        .styled-table td:nth-child(" + (getOrderedColumnIndex(ColumnIdentifier.TimePlayed) + 1) + "){\n" +
                "            background-color: rgba(" + ci_blue_1_red + ", " + ci_blue_1_green + "," + ci_blue_1_blue + ", 0.5);\n" +
                "        }\n" +
                "\t\t \n" +
                "        .styled-table tbody tr {\n" +
                "            border-bottom: 1px solid #dddddd;\n" +
                "        }\n" +
                "\t\t \n" +
                "        .styled-table tbody tr:nth-of-type(even) {\n" +
                "            background-color: #f3f3f3;\n" +
                "        }\n" +
                "\t\t \n" +
                "        .styled-table tbody tr:last-of-type {\n" +
                "            border-bottom: 2px solid " + ci_blue_1 +";\n" +
                "        }\n" +
                "\t\t \n" +
                "        .styled-table tbody tr.my-team {\n" +
                "            border-top: 2px solid " + ci_blue_1 +";\n" +
                "            font-weight: bold;\n" +
                "        }\n" +
                "        \n" +
                "        /* first column */\n" +
                "        .styled-table tr th:first-child,\n" +
                "        .styled-table tr td:first-child {\n" +
                "          position: sticky;\n" +
                "          width: 100px;\n" +
                "          left: 0;\n" +
                "          z-index: 10;\n" +
                "        }\n" +
                "        .styled-table tr:nth-of-type(odd) td:first-child {\n" +
                "          background-color: #EEEEEE;\n" +
                "        }\n" +
                "        .styled-table tr:nth-of-type(even) td:first-child {\n" +
                "          background-color: #F3F3F3;\n" +
                "        }\n" +
                "        /* top left cell */\n" +
                "        .styled-table tr th:first-child {\n" +
                "          z-index: 11;\n" +
                "          background-color: #7A9FBF;\n" +
                "        }\n" +
                "        /* header row */\n" +
                "        .styled-table tr th {\n" +
                "          position: sticky;\n" +
                "          top: 0;\n" +
                "          z-index: 9;\n" +
                "          background-color: #7A9FBF;\n" +
                "        }\n" +
                "        \n" +
                "        \n" +
                "        a {\n" +
                "            color: " + ci_blue_0 + ";\n" +
                "            font-weight: bold;\n" +
                "            text-decoration: underline;\n" +
                "        }\n" +
                "        h1 {\n" +
                "            /*text-align: center;*/\n" +
                "        }\n" +
                "        \n" +
                "        #ProgressBar {\n" +
                "  \t\t\twidth: 100%;\n" +
                "  \t\t\theight: 0px;\n" +
                "  \t\t\tbackground-color: " + ci_orange + ";\n" +
                "        }\n" +
                "\t\t \n" +
                "        #Progress {\n" +
                "  \t\t\twidth: 50%;\n" +
                "  \t\t\theight: 100%;\n" +
                "  \t\t\tbackground-color: " + ci_blue_1 + ";\n" +
                "        }\n" +
                "\t\t \n" +
                "        .progress-table {\n" +
                "            font-size: 0.9em;\n" +
                "            font-family: sans-serif;\n" +
                "            box-shadow: 0 0 20px rgba(0, 0, 0, 0.15);\n" +
                "        }\n" +
                "\t\t \n" +
                "\t\t.hometeam {\n" +
                "      \t\tcolor: " + ci_orange + ";\n" +
                "    \t}\n" +
                "\t\t \n" +
                "\t\t.awayteam {\n" +
                "      \t\tcolor: " + ci_blue_1 + ";\n" +
                "    \t}\n" +
                "    </style>\n" +
                "</head>\n";
    }

    /**
     * Builds a separate HTML page explaining the abbreviations. The box score table pairs each
     * reported column's short and long header. The heatmap table lists one icon for each occurred
     * event type that is court-position trackable, then a fixed flag row for the three-point line.
     * Icons are inlined as base64 PNG data URIs, so the page needs no image files and ignores
     * urlScheme.
     */
    public String getLegend() {
        StringBuilder ret = new StringBuilder();
        ret.append(getHtmlStartTag());
        ret.append("<body>");
        ret.append("See <a href='https://www.stats-app.example/app-1'>https://stats-app.example</a> for further details.");

        // box score
        ret.append("<h3>Box score</h3>");
        ret.append("<table class=\"styled-table\">");
        ret.append(getLegendHeader());
        ret.append(" <tbody>");
        for (Column column : getColumnsToReportOrdered()) {
            ret.append("<tr>");

            ret.append("\t\t<td>");
            ret.append(column.getHeaderShort(false, true));
            ret.append("</td>");

            ret.append("\t\t<td>");
            ret.append(column.getHeader(false, true));
            ret.append("</td>");

            ret.append("</tr>");
        }
        ret.append(" </tbody>");
        ret.append("</table>");

        // heatmap
        ret.append("<h3>Heatmap</h3>");
        ret.append("<table class=\"styled-table\">");
        ret.append(" <thead><tr>");
        ret.append("\t<th>");
        ret.append("Icon");
        ret.append("</th><th>");
        ret.append(context.getString(R.string.long_descr));
        ret.append("</th>");
        ret.append(" </tr></thead>");
        ret.append(" <tbody>");
        for (EventType eventtype : occuredEventtypes) {
            if (eventtype.isCourtPositionTrackable()) {
                // Each icon is drawn at size 32; PNG is lossless, so the quality argument of 100
                // has no effect, and the bytes are base64-encoded straight into the src attribute.
                Bitmap bitmap = CourtImageGenerator.getEventtypeBitmap(context, eventtype, 32);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                String encodedString = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);

                ret.append("<tr>");
                ret.append("\t\t<td style=\"text-align: center;\">");
                ret.append("<img src=\"data:image/png;base64,").append(encodedString).append("\">");
                ret.append("</td>");
                ret.append("\t\t<td>");
                ret.append(context.getString(eventtype.getEventStrFullId()));
                ret.append("</td>");
                ret.append("</tr>");
            }
        }
        // The flag drawable is tinted with ci_red_0 and scaled to 32 to match the event icons
        // above it.
        Drawable flagTransparant = ImageHelper.getTintedDrawable(context, R.drawable.ic_baseline_flag_24, R.color.ci_red_0);
        Bitmap bitmapFlag = ImageHelper.getScaledBitmap(ImageHelper.getBitmapFromDrawable(flagTransparant), 32);
        ByteArrayOutputStream  byteArrayOutputStream = new ByteArrayOutputStream();
        bitmapFlag.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        String encodedString = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        ret.append("<tr>");
        ret.append("\t\t<td style=\"text-align: center;\">");
        ret.append("<img src=\"data:image/png;base64,").append(encodedString).append("\">");
        ret.append("</td>");
        ret.append("\t\t<td>");
        ret.append(context.getString(R.string.shots_line_3pt));
        ret.append("</td>");
        ret.append("</tr>");
        ret.append(" </tbody>");
        ret.append("</table>");

        ret.append("</body></html>");
        return ret.toString();
    }

    /**
     * Affects only heatmap and score-trend images written after the call; team logos and legend
     * icons never use it.
     */
    public void setUrlScheme(String urlScheme) {
        this.urlScheme = urlScheme;
    }

}
