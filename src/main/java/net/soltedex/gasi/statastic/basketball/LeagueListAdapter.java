/*
 * Adapts a list of leagues for a spinner or list view: each row is a stock one-line text view
 * holding the league's name, and the item id is the league's own id. The list is held as given,
 * not copied.
 */
package net.soltedex.gasi.statastic.basketball;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

import net.soltedex.gasi.statastic.basketball.db.League;

/**
 * Backs a spinner or a list with leagues; each row shows the league's name.
 */
public class LeagueListAdapter extends BaseAdapter implements SpinnerAdapter {
    private final Activity context;
    private final List<League> leagueList;

    public LeagueListAdapter(List<League> leagueList, Activity context) {
        this.leagueList = leagueList;
        this.context = context;
    }

    @Override
    public League getItem(int position){
        return leagueList.get(position);}

    @Override
    public int getCount(){return leagueList.size();}

    /**
     * Gives the league's id rather than the position, so a selected id maps back to the stored
     * league.
     */
    @Override
    public long getItemId(int position){return leagueList.get(position).getId();}

    @Override
    public View getView(final int position, View view, ViewGroup parent){
        // BaseAdapter's drop-down view calls getView, so the spinner's open list shows the same
        // one-line rows.
        View rowView = context.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) rowView.findViewById(android.R.id.text1)).setText(leagueList.get(position).getName());
        return rowView;
    }
}
