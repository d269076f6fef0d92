package net.soltedex.gasi.statastic.basketball;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.soltedex.gasi.statastic.basketball.tools.DtsHelper;
import net.soltedex.gasi.statastic.basketball.tools.Helper;

/**
 * Backs the main menu list: game rows (teams, score, date; open games highlighted, archived ones
 * faded), season rows and the row that loads older games. The first game row carries the id
 * game_selection_first_item_tapable, which the long-tap hint points at.
 */
public class GameAndSeasonListAdapter extends ArrayAdapter<GameOrSeasonOrBtnWrapper> {

    public GameAndSeasonListAdapter(Context context, int resource, List<GameOrSeasonOrBtnWrapper> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.listitem_game, parent, false);
        GameOrSeasonOrBtnWrapper item = getItem(position);
        GameSelectionItemdata game = item.getGameSelectionItemdata();
        SeasonSelectionItemdata season = item.getSeasonSelectionItemdata();

        ImageView iv_icon = row.findViewById(R.id.iv_gamelist_icon);
        TextView tv_title = row.findViewById(R.id.tv_gamelist_title);
        TextView tv_score = row.findViewById(R.id.tv_gamelist_score);
        TextView tv_info = row.findViewById(R.id.tv_gamelist_info);

        row.setId(position == getFirstGamePosition() ? R.id.game_selection_first_item_tapable : View.NO_ID);
        row.setAlpha(game != null && game.isArchived() ? 0.5f : 1f);

        if (game != null) {
            iv_icon.setImageResource(game.isOpen() ? R.drawable.ic_basketball : R.drawable.ic_basketball_green);
            tv_title.setText(game.getHomeTeamName() + " - " + game.getAwayTeamName());
            tv_score.setText(game.getScoreHome() + " : " + game.getScoreAway());
            tv_score.setTextColor(getContext().getResources().getColor(game.isOpen() ? R.color.colorPrimary : android.R.color.black, null));
            tv_info.setText(DtsHelper.formatLocalDate(getContext(), game.getCreationDate()) + "  " + Helper.nvl(game.getPeriodAndTimeFormatted(), ""));
        } else if (season != null) {
            iv_icon.setImageResource(R.drawable.ic_seasons);
            tv_title.setText(season.getSeasonName());
            tv_score.setText("");
            tv_info.setText(DtsHelper.formatLocalDate(getContext(), season.getDateFrom()) + " - " + DtsHelper.formatLocalDate(getContext(), season.getDateTo()));
        } else {
            iv_icon.setImageResource(R.drawable.ic_playlist_add);
            tv_title.setText(R.string.gamelist_load_more);
            tv_score.setText("");
            tv_info.setText("");
        }
        return row;
    }

    private int getFirstGamePosition() {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getGameSelectionItemdata() != null) return i;
        }
        return -1;
    }
}
