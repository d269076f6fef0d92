/*
 * Shows the given players in a grid so the user can pick who fouled, plus a switch to stop being
 * asked. The constructor loads the entries into an image adapter; show() inflates the layout,
 * attaches the adapter, closes the dialog on a tap and sets up the switch and free auto-ask hint.
 * getFouler and isDontAskThisAgain are read after closing, and the switch getter needs show() to
 * have run.
 */
package net.soltedex.gasi.statastic.basketball;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.List;

import net.soltedex.gasi.statastic.basketball.tools.Settings;

/**
 * Shows a dialog where the user can choose which player of the list fouled
 */
public class DialogBuilderWhoFouled extends AlertDialog.Builder {
    private static final String TAG = DialogBuilderWhoFouled.class.getName();
    private final Context ctx;
    private final PlayerimageAdapter playerimageAdapter;

    private AlertDialog mAlertDialog;
    /**
     * Stays null until a player is tapped, so a dialog closed any other way leaves no fouler.
     */
    private PlayerListEntry fouler;
    private SwitchCompat swDontAskThisAgain;

    public DialogBuilderWhoFouled(Context ctx, List<PlayerListEntry> playerListEntries) {
        super(ctx);
        this.ctx = ctx;

        playerimageAdapter = new PlayerimageAdapter(ctx, android.R.layout.simple_list_item_1);

        for (PlayerListEntry ple:playerListEntries
        ) {
            playerimageAdapter.add(ple);
        }
    }

    @Override
    public AlertDialog create() {
        return super.create();
    }

    public PlayerListEntry getFouler() {
        return fouler;
    }

    boolean isDontAskThisAgain(){
        return swDontAskThisAgain.isChecked();
    }

    @Override
    public AlertDialog show(){
        setView(LayoutInflater.from(ctx).inflate(R.layout.dialog_who_fouled, null, false));

        mAlertDialog = super.show();

        GridView gvPlayerGrid = mAlertDialog.findViewById(R.id.gv_player_grid);

        gvPlayerGrid.setAdapter(playerimageAdapter);

        // The tapped entry is stored before the null check, and the dialog closes only if an entry
        // was found.
        gvPlayerGrid.setOnItemClickListener((adapterView, view, position, id) -> {
            fouler = playerimageAdapter.getItem(position);
            if(fouler!=null)mAlertDialog.dismiss();
        });

        swDontAskThisAgain = mAlertDialog.findViewById(R.id.sw_dont_ask_this_again);
        swDontAskThisAgain.setText(R.string.autoask_switch_dont_ask_again);

        // The hint is visible only while the switch is on.
        swDontAskThisAgain.setOnCheckedChangeListener((buttonView, isChecked) -> {
            TextView tvHint = mAlertDialog.findViewById(R.id.tv_dont_ask_this_again_hint);
            tvHint.setVisibility(isChecked? View.VISIBLE : View.GONE);
        });

        TextView tvFreeLeft = mAlertDialog.findViewById(R.id.tv_free_autoask_left);
        // Shows the count of free auto-asks left; the line is hidden when all features are
        // enabled.
        tvFreeLeft.setText(String.format(ctx.getString(R.string.autoask_dont_ask_hint),
                Settings.getNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(ctx)));
        tvFreeLeft.setVisibility(Settings.hasAllFeaturesEnabled(ctx)? View.GONE: View.VISIBLE);


        return mAlertDialog;
    }
}
