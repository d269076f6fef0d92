/*
 * Adapts a list of teams for spinners and lists. Each row inflates listitem_team, stacks a jersey
 * image chosen by the primary colour under an overlay chosen by the secondary colour, writes the
 * name, and fades archived teams to half opacity. Item ids are team ids, and getPosition finds a
 * team by equals.
 */
package net.soltedex.gasi.statastic.basketball;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

import net.soltedex.gasi.statastic.basketball.db.Team;
import net.soltedex.gasi.statastic.basketball.tools.Helper;

/**
 * Backs a spinner or a list with teams; each row shows the team's jersey colours and name.
 * Archived teams are drawn faded.
 */
public class TeamListAdapter extends BaseAdapter implements SpinnerAdapter {
    private final Activity context;
    private final List<Team> teamList;

    public TeamListAdapter(List<Team> teamList, Activity context) {
        this.teamList = teamList;
        this.context = context;
    }

    @Override
    public Team getItem(int position){
        return teamList.get(position);}

    @Override
    public int getCount(){return teamList.size();}

    /**
     * Gives the team's id rather than the position, so a selected id names the stored team.
     */
    @Override
    public long getItemId(int position){return teamList.get(position).getId();}

    /**
     * Returns -1 when the team is not in the list; matching uses the team's equals.
     */
    public int getPosition(Team team){
        // With duplicates, the first match wins.
        return teamList.indexOf(team);}

    @Override
    public View getView(final int position, View view, ViewGroup parent){
        View rowView = context.getLayoutInflater().inflate(R.layout.listitem_team, parent, false);
        Team team = teamList.get(position);

        ImageView iv_main = rowView.findViewById(R.id.iv_team_jersey_main);
        ImageView iv_overlay = rowView.findViewById(R.id.iv_team_jersey_overlay);
        // Two stacked images make one jersey: the main shape in the primary colour, the overlay in
        // the secondary colour.
        iv_main.setImageResource(Helper.getJerseyMainDrawableID(team.getPrimaryColor()));
        iv_overlay.setImageResource(Helper.getJerseyOverlayDrawableID(team.getSecondaryColor()));

        ((TextView) rowView.findViewById(R.id.tv_team_name)).setText(team.getName());
        // Alpha is set on every row, so an active team is drawn at full opacity.
        rowView.setAlpha(team.isArchived() ? 0.5f : 1f);
        return rowView;
    }
}
