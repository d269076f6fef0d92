/*
 * Adapts a season's team entries to two-line list rows: the first line is the team name, and the
 * second joins the won, drawn and lost texts, each formatted with its count. Item ids are
 * positions.
 */
package net.soltedex.gasi.statastic.basketball;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Backs the list of a season's teams; each row shows the team's name and its won, drawn and lost
 * games.
 */
public class TeamSeasonListAdapter extends BaseAdapter {
    private final Activity context;
    private final List<TeamSeasonListEntry> entryList;

    public TeamSeasonListAdapter(List<TeamSeasonListEntry> entryList, Activity context) {
        this.entryList = entryList;
        this.context = context;
    }

    @Override
    public TeamSeasonListEntry getItem(int position){
        return entryList.get(position);}

    @Override
    public int getCount(){return entryList.size();}

    /**
     * The position serves as the id, so an id does not follow its entry when the list is
     * reordered.
     */
    @Override
    public long getItemId(int position){return position;}

    @Override
    public View getView(final int position, View view, ViewGroup parent){
        // A stock two-line layout; text1 and text2 are its two views.
        View rowView = context.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        TeamSeasonListEntry entry = entryList.get(position);

        ((TextView) rowView.findViewById(android.R.id.text1)).setText(entry.getTeam().getName());
        ((TextView) rowView.findViewById(android.R.id.text2)).setText(String.format("%s   %s   %s",
                context.getString(R.string.gamesWon, entry.getGamesWon()),
                context.getString(R.string.gamesDraw, entry.getGamesDraw()),
                context.getString(R.string.gamesLost, entry.getGamesLost())));
        // E.g. counts 5, 1 and 2 each fill their resource string's placeholder, and the three
        // texts are joined with three spaces between them.
        return rowView;
    }
}
