/*
 * Shows two player grids, one for a defensive and one for an offensive rebound, so the user picks
 * the rebounder and thereby the rebound type. The constructor fills a separate image adapter per
 * grid from the two lists; show() inflates the layout, attaches the adapters and wires each grid
 * to store the player together with its rebound type and close the dialog. It also sets up the
 * don't-ask-again switch and the free auto-ask hint. Both results stay null until a tap, and the
 * switch getter works only after show().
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

import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

/**
 * Shows a dialog where the user can specify which player of the list rebounded the ball with
 * the appropriate event type (offensive or defensive rebound)
 *
 */
public class DialogBuilderWhoRebounded extends AlertDialog.Builder {
    private static final String TAG = DialogBuilderWhoRebounded.class.getName();
    private final Context ctx;
    private final PlayerimageAdapter defPlayerImageAdapter;
    private final PlayerimageAdapter offPlayerImageAdapter;

    private AlertDialog mAlertDialog;
    private PlayerListEntry rebounder;
    /**
     * Set only by a grid tap: DefensiveRebound from the first grid, OffensiveRebound from the
     * second.
     */
    private EventType reboundEventType;
    private SwitchCompat swDontAskThisAgain;

    /**
     * defPlayers fill the defensive grid and offPlayers the offensive one, each in list order.
     */
    public DialogBuilderWhoRebounded(Context ctx, List<PlayerListEntry> defPlayers, List<PlayerListEntry> offPlayers) {
        super(ctx);
        this.ctx = ctx;

        defPlayerImageAdapter = new PlayerimageAdapter(ctx, android.R.layout.simple_list_item_1);

        for (PlayerListEntry ple:defPlayers
        ) {
            defPlayerImageAdapter.add(ple);
        }
        offPlayerImageAdapter = new PlayerimageAdapter(ctx, android.R.layout.simple_list_item_1);

        for (PlayerListEntry ple:offPlayers
        ) {
            offPlayerImageAdapter.add(ple);
        }
    }

    @Override
    public AlertDialog create() {
        return super.create();
    }

    public EventType getReboundEventType() {
        return reboundEventType;
    }

    public PlayerListEntry getRebounder() {
        return rebounder;
    }

    boolean isDontAskThisAgain(){
        return swDontAskThisAgain.isChecked();
    }

    @Override
    public AlertDialog show(){
        setView(LayoutInflater.from(ctx).inflate(R.layout.dialog_who_rebounded, null, false));

        mAlertDialog = super.show();

        GridView gvDefensive = mAlertDialog.findViewById(R.id.gv_defensive_rebound);
        GridView gvOffensive = mAlertDialog.findViewById(R.id.gv_offensive_rebound);

        gvDefensive.setAdapter(defPlayerImageAdapter);
        // The type is set even when the tapped position yields no entry, but the dialog closes
        // only with a player, so rebounder and type match whenever a tap has dismissed it.
        gvDefensive.setOnItemClickListener((adapterView, view, position, id) -> {
            rebounder = defPlayerImageAdapter.getItem(position);
            reboundEventType = EventType.DefensiveRebound;
            if(rebounder!=null)mAlertDialog.dismiss();
        });

        gvOffensive.setAdapter(offPlayerImageAdapter);
        gvOffensive.setOnItemClickListener((adapterView, view, position, id) -> {
            rebounder = offPlayerImageAdapter.getItem(position);
            reboundEventType = EventType.OffensiveRebound;
            if(rebounder!=null)mAlertDialog.dismiss();
        });

        swDontAskThisAgain = mAlertDialog.findViewById(R.id.sw_dont_ask_this_again);
        swDontAskThisAgain.setText(R.string.autoask_switch_dont_ask_again);

        // The hint appears only while the switch is on.
        swDontAskThisAgain.setOnCheckedChangeListener((buttonView, isChecked) -> {
            TextView tvHint = mAlertDialog.findViewById(R.id.tv_dont_ask_this_again_hint);
            tvHint.setVisibility(isChecked? View.VISIBLE : View.GONE);

            Log.d(TAG, "switched");
        });

        TextView tvFreeLeft = mAlertDialog.findViewById(R.id.tv_free_autoask_left);
        // Formats the free auto-asks left into the hint, which is hidden when all features are
        // enabled.
        tvFreeLeft.setText(String.format(ctx.getString(R.string.autoask_dont_ask_hint),
                Settings.getNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(ctx)));
        tvFreeLeft.setVisibility(Settings.hasAllFeaturesEnabled(ctx)? View.GONE: View.VISIBLE);

        return mAlertDialog;
    }
}
