/*
 * Shows the given players in a grid so the user can pick who assisted, plus a switch to stop being
 * asked. The constructor copies the entries into an image adapter once; show() inflates the
 * layout, attaches that adapter, closes the dialog on a tap and sets up the switch and the free
 * auto-ask hint. getAssister and isDontAskThisAgain are read after the dialog closes, and the
 * switch getter needs show() to have run.
 */
package net.soltedex.gasi.statastic.basketball;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.List;

import net.soltedex.gasi.statastic.basketball.tools.Settings;

/**
 * Shows a dialog where the user can specify which player of the list assisted the scoring
 *
 */
public class DialogBuilderWhoAssisted extends AlertDialog.Builder {
    private static final String TAG = DialogBuilderWhoAssisted.class.getName();
    private final Context ctx;
    private final PlayerimageAdapter playerimageAdapter;

    private AlertDialog mAlertDialog;
    /**
     * Null until a grid item is tapped, and still null if the dialog closes without a pick.
     */
    private PlayerListEntry assister;
    private SwitchCompat swDontAskThisAgain;

    public DialogBuilderWhoAssisted(Context ctx, List<PlayerListEntry> playerListEntries) {
        super(ctx);
        this.ctx = ctx;

        playerimageAdapter = new PlayerimageAdapter(ctx, android.R.layout.simple_list_item_1);

        // Adds entries in list order, so grid position n is the n-th given player.
        for (PlayerListEntry ple:playerListEntries
             ) {
            playerimageAdapter.add(ple);
        }
        Log.d(TAG, "Dialog shown");
    }

    @Override
    public AlertDialog create() {
        return super.create();
    }

    public PlayerListEntry getAssister() {
        return assister;
    }

    boolean isDontAskThisAgain(){
        return swDontAskThisAgain.isChecked();
    }

    @Override
    public AlertDialog show(){
        setView(LayoutInflater.from(ctx).inflate(R.layout.dialog_who_assisted, null, false));

        mAlertDialog = super.show();

        GridView gvPlayerGrid = mAlertDialog.findViewById(R.id.gv_player_grid);

        gvPlayerGrid.setAdapter(playerimageAdapter);

        gvPlayerGrid.setOnItemClickListener((adapterView, view, position, id) -> {
            assister = playerimageAdapter.getItem(position);
            // Dismisses only when the tapped position yields an entry; otherwise the dialog stays
            // open.
            if(assister!=null)mAlertDialog.dismiss();
        });

        swDontAskThisAgain = mAlertDialog.findViewById(R.id.sw_dont_ask_this_again);
        swDontAskThisAgain.setText(R.string.autoask_switch_dont_ask_again);

        swDontAskThisAgain.setOnCheckedChangeListener((buttonView, isChecked) -> {
            TextView tvHint = mAlertDialog.findViewById(R.id.tv_dont_ask_this_again_hint);
            tvHint.setVisibility(isChecked? View.VISIBLE : View.GONE);
        });

        TextView tvFreeLeft = mAlertDialog.findViewById(R.id.tv_free_autoask_left);
        // Formats the remaining free auto-ask count into the hint, which is hidden once all
        // features are enabled.
        tvFreeLeft.setText(String.format(ctx.getString(R.string.autoask_dont_ask_hint),
                Settings.getNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(ctx)));
        tvFreeLeft.setVisibility(Settings.hasAllFeaturesEnabled(ctx)? View.GONE: View.VISIBLE);

        return mAlertDialog;
    }
}
