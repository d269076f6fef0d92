package net.soltedex.gasi.statastic.basketball;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.tools.Helper;

/**
 * Backs a game's event list; each row shows the game time, the event and its player, and below
 * the period and the team. A period-end row offers to add an event there.
 */
public class EventListAdapter extends BaseAdapter {
    private final Activity context;
    private final List<EventListEntry> eventList;

    public EventListAdapter(List<EventListEntry> eventList, Activity context) {
        this.eventList = eventList;
        this.context = context;
    }

    @Override
    public EventListEntry getItem(int position){
        return eventList.get(position);}

    @Override
    public int getCount(){return eventList.size();}

    @Override
    public long getItemId(int position){return position;}

    @Override
    public View getView(final int position, View view, ViewGroup parent){
        View rowView = context.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        TextView text1 = rowView.findViewById(android.R.id.text1);
        TextView text2 = rowView.findViewById(android.R.id.text2);
        EventListEntry entry = eventList.get(position);
        String time = Helper.getTimeFormatted((double) entry.getEventTime());

        if (entry.getEventtype() == EventType.NoEvent) {
            text1.setText(time + " " + context.getString(R.string.eventlist_period_end, entry.getQuarterIndex() + 1));
            text2.setText(context.getString(R.string.add_event));
        } else {
            text1.setText(Helper.getEventTextForUndoButton(time, context.getString(entry.getEventtype().getEventStrFullId()), entry.getPlayername(), entry.getJerseyNr()));
            text2.setText(context.getString(R.string.period) + " " + (entry.getQuarterIndex() + 1) + ", "
                    + context.getString(entry.isHometeamEvent() ? R.string.lbl_home_team : R.string.lbl_away_team));
        }
        return rowView;
    }
}
