/*
 * Lets the user pick one of four foul kinds from buttons and offers a switch to stop being asked.
 * show() inflates the layout, wires each button to store its event type and close the dialog, and
 * sets up the switch and a hint with the number of free auto-asks left. The caller reads
 * getSpecificFoulEventType and isDontAskThisAgain after the dialog closes; the switch getter works
 * only after show() has looked the switch up.
 */
package net.soltedex.gasi.statastic.basketball;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

/**
 * Shows a dialog where the user can specify which kind of foul occurred
 */
public class DialogBuilderFoulSpecification extends AlertDialog.Builder {
    private static final String TAG = DialogBuilderFoulSpecification.class.getName();
    private final Context ctx;

    private AlertDialog mAlertDialog;
    /**
     * Starts as plain Foul, so a dialog closed without any button press still reports Foul.
     */
    private EventType specificFoulEventType = EventType.Foul;
    private SwitchCompat swDontAskThisAgain;

    public DialogBuilderFoulSpecification( Context ctx) {
        super(ctx);
        this.ctx = ctx;
    }

    @Override
    public AlertDialog create() {
        return super.create();
    }

    public EventType getSpecificFoulEventType() {
        return specificFoulEventType;
    }

    boolean isDontAskThisAgain(){
        return swDontAskThisAgain.isChecked();
    }

    @Override
    public AlertDialog show(){
        setView(LayoutInflater.from(ctx).inflate(R.layout.dialog_foul_specification, null, false));

        mAlertDialog = super.show();

        Button btnFoul = mAlertDialog.findViewById(R.id.btn_foul);
        Button btnFoulTechnical = mAlertDialog.findViewById(R.id.btn_techn_foul);
        Button btnFoulUnsportsmanlike = mAlertDialog.findViewById(R.id.btn_unsportl_foul);
        Button btnFoulDisqualification = mAlertDialog.findViewById(R.id.btn_foul_disq);

        // Every button sets the stored kind first and then dismisses, so the choice is in place
        // once the dialog has closed.
        btnFoul.setOnClickListener(view ->{
            specificFoulEventType = EventType.Foul;
            mAlertDialog.dismiss();
        });

        btnFoulTechnical.setOnClickListener(view ->{
            specificFoulEventType = EventType.FoulTechnical;
            mAlertDialog.dismiss();
        });

        btnFoulUnsportsmanlike.setOnClickListener(view ->{
            specificFoulEventType = EventType.FoulUnsportsmanlike;
            mAlertDialog.dismiss();
        });

        btnFoulDisqualification.setOnClickListener(view ->{
            specificFoulEventType = EventType.FoulDisqualification;
            mAlertDialog.dismiss();
        });

        swDontAskThisAgain = mAlertDialog.findViewById(R.id.sw_dont_ask_this_again);
        swDontAskThisAgain.setText(R.string.autoask_switch_dont_ask_again);

        // The hint explaining the switch is shown only while the switch is on.
        swDontAskThisAgain.setOnCheckedChangeListener((buttonView, isChecked) -> {
            TextView tvHint = mAlertDialog.findViewById(R.id.tv_dont_ask_this_again_hint);
            tvHint.setVisibility(isChecked? View.VISIBLE : View.GONE);

            Log.d(TAG, "switched");
        });

        TextView tvFreeLeft = mAlertDialog.findViewById(R.id.tv_free_autoask_left);
        // Fills the hint text with the count of free auto-asks left; the line is hidden when all
        // features are enabled.
        tvFreeLeft.setText(String.format(ctx.getString(R.string.autoask_dont_ask_hint),
                Settings.getNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(ctx)));
        tvFreeLeft.setVisibility(Settings.hasAllFeaturesEnabled(ctx)? View.GONE: View.VISIBLE);
        return  mAlertDialog;
    }
}
