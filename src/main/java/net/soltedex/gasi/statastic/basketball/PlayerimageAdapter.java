package net.soltedex.gasi.statastic.basketball;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.soltedex.gasi.statastic.basketball.tools.Helper;
import net.soltedex.gasi.statastic.basketball.tools.HelperFS;
import net.soltedex.gasi.statastic.basketball.tools.ImageHelper;

/**
 * Backs a player grid: each cell shows the player's image, or a jersey with his number, his first
 * name on his foul-count colour, and a mark while he is being substituted in or out.
 * The resource given to the constructors is not used; the cells use listitem_playerimage.
 */
public class PlayerimageAdapter extends ArrayAdapter<PlayerListEntry> {

    public PlayerimageAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * The list is backed: add and remove change it.
     */
    public PlayerimageAdapter(Context context, int resource, List<PlayerListEntry> players) {
        super(context, resource, players);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.listitem_playerimage, parent, false);
        PlayerListEntry ple = getItem(position);

        ImageView iv_playerImage = cell.findViewById(R.id.iv_playerimage_image);
        View fl_jersey = cell.findViewById(R.id.fl_playerimage_jersey);
        TextView tv_jerseynumber = cell.findViewById(R.id.tv_playerimage_jerseynr);
        TextView tv_name = cell.findViewById(R.id.tv_playerimage_name);
        View v_substitution = cell.findViewById(R.id.v_playerimage_substitution);

        if (HelperFS.fileExists(ple.getImageLocalUri())) {
            iv_playerImage.setVisibility(View.VISIBLE);
            iv_playerImage.setImageBitmap(ImageHelper.getBitmapFromLocalUri(ple.getImageLocalUri()));
            fl_jersey.setVisibility(View.GONE);
        } else {
            iv_playerImage.setVisibility(View.GONE);
            fl_jersey.setVisibility(View.VISIBLE);
            Helper.setImageJerseyNr(getContext(), ple.getJerseyNr(), "white", tv_jerseynumber);
        }

        tv_name.setText(Helper.getPlayerFirstName(ple.getPlayername()));
        tv_name.setBackgroundColor(Helper.getFoulCountBgrColor(getContext(), ple.getFoulCount()));

        v_substitution.setVisibility(ple.isInSubstitutionMode() ? View.VISIBLE : View.GONE);
        v_substitution.setBackgroundColor(getContext().getResources().getColor(ple.isActiveAfterSubstitution() ? android.R.color.holo_green_dark : android.R.color.holo_red_dark, null));

        return cell;
    }
}
