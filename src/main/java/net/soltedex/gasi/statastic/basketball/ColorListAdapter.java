/*
 * Supplies spinner or list rows for a list of ColorListEntry values, each row showing the entry's
 * name beside a block filled with its color. The adapter reads the list it was given directly, so
 * positions, counts and lookups follow that list's current contents.
 */
package net.soltedex.gasi.statastic.basketball;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

public class ColorListAdapter extends BaseAdapter implements SpinnerAdapter {
    private final Activity context;
    private final List<ColorListEntry> colorList;


    @Override
    public ColorListEntry getItem(int position){
        return colorList.get(position);}

    public ColorListAdapter(List<ColorListEntry> colorList, Activity context) {
        this.colorList = colorList;
        this.context = context;
    }

    @Override
    public int getCount(){return colorList.size();}

    @Override
    public long getItemId(int position){return position;}

    /**
     * Finds the position by indexOf, so matching follows the entry's equals and an absent entry
     * yields -1.
     */
    public int getPosition(ColorListEntry colorListEntry){
    return colorList.indexOf(colorListEntry);}

    @Override
    public View getView(final int position, View view, ViewGroup parent){
        // A new row is inflated on every call, without a parent, so no view is reused.
        View rowView = context.getLayoutInflater().inflate(R.layout.layout_coloritem, null);

        TextView colorDescription = rowView.findViewById(R.id.tv_colordescription);
        FrameLayout colorDisplay = rowView.findViewById(R.id.fl_color_display);

        ColorListEntry currentColorListEntry = colorList.get(position);

        colorDescription.setText(currentColorListEntry.getName());
        colorDisplay.setBackgroundColor(currentColorListEntry.getCol());

        return rowView;
    }

}
