package net.soltedex.gasi.statastic.basketball;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the main menu list: a game, a season or the button that loads older games.
 */
public class GameOrSeasonOrBtnWrapper {

    private final GameSelectionItemdata gameSelectionItemdata;
    private final SeasonSelectionItemdata seasonSelectionItemdata;
    private final Boolean placeholderForLoadMoreButton;

    public GameOrSeasonOrBtnWrapper(boolean placeholderForLoadMoreButton) {
        this(null, null, placeholderForLoadMoreButton);
    }

    private GameOrSeasonOrBtnWrapper(GameSelectionItemdata gameSelectionItemdata, SeasonSelectionItemdata seasonSelectionItemdata, boolean placeholderForLoadMoreButton) {
        this.gameSelectionItemdata = gameSelectionItemdata;
        this.seasonSelectionItemdata = seasonSelectionItemdata;
        this.placeholderForLoadMoreButton = placeholderForLoadMoreButton;
    }

    /**
     * The games in the given order, each between the seasons it carries.
     */
    public static List<GameOrSeasonOrBtnWrapper> getGamesAndSeasonsOrdered(List<GameSelectionItemdata> games) {
        List<GameOrSeasonOrBtnWrapper> rows = new ArrayList<>();
        for (GameSelectionItemdata game : games) {
            for (SeasonSelectionItemdata season : game.getSeasonsBefore()) {
                rows.add(new GameOrSeasonOrBtnWrapper(null, season, false));
            }
            rows.add(new GameOrSeasonOrBtnWrapper(game, null, false));
            for (SeasonSelectionItemdata season : game.getSeasonsAfter()) {
                rows.add(new GameOrSeasonOrBtnWrapper(null, season, false));
            }
        }
        return rows;
    }

    /**
     * Null unless the row is a game.
     */
    public GameSelectionItemdata getGameSelectionItemdata() {
        return gameSelectionItemdata;
    }

    /**
     * Null unless the row is a season.
     */
    public SeasonSelectionItemdata getSeasonSelectionItemdata() {
        return seasonSelectionItemdata;
    }

    public Boolean getPlaceholderForLoadMoreButton() {
        return placeholderForLoadMoreButton;
    }
}
