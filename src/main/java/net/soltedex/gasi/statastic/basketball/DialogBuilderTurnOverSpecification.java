/*
 * Lets the user mark a turnover as forced or fundamental and offers a switch to stop being asked.
 * show() inflates the layout, wires both buttons to store their event type and close the dialog,
 * and sets up the switch, its hint and the line showing free auto-asks left. The chosen type and
 * the switch state are read after the dialog closes; the switch getter needs show() to have run.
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
 * Shows a dialog where the user can specify which kind of turnover occurred
 */
public class DialogBuilderTurnOverSpecification extends AlertDialog.Builder {
    private static final String TAG = DialogBuilderTurnOverSpecification.class.getName();

    private final Context ctx;
    private AlertDialog mAlertDialog;
    /**
     * Neither button sets plain TurnOver, so this value only remains when the dialog closes
     * without a button press.
     */
    private EventType specificTurnOverEventType = EventType.TurnOver;
    private SwitchCompat swDontAskThisAgain;

    public DialogBuilderTurnOverSpecification(Context context) {
        super(context);
        ctx = context;
    }

    @Override
    public AlertDialog create() {
        return super.create();
    }

    public EventType getSpecificTurnOverEventType() {
        return specificTurnOverEventType;
    }

    boolean isDontAskThisAgain(){
        return swDontAskThisAgain.isChecked();
    }

    @Override
    public AlertDialog show() {
        setView(LayoutInflater.from(ctx).inflate(R.layout.dialog_turnover_specification, null, false));
        mAlertDialog = super.show();

        Button btnTOverForced = mAlertDialog.findViewById(R.id.btn_TO_forced);
        Button btnTOverFundamental = mAlertDialog.findViewById(R.id.btn_TO_fundamental);

        // Storing the type before dismissing means it is already set once the dialog is gone.
        btnTOverForced.setOnClickListener(v ->{
            specificTurnOverEventType = EventType.TurnOverForced;
            mAlertDialog.dismiss();
        });

        btnTOverFundamental.setOnClickListener(v ->{
            specificTurnOverEventType = EventType.TurnOverFundamental;
            mAlertDialog.dismiss();
        });

        swDontAskThisAgain = mAlertDialog.findViewById(R.id.sw_dont_ask_this_again);
        swDontAskThisAgain.setText(R.string.autoask_switch_dont_ask_again);

        // Shows the hint only while the switch is on.
        swDontAskThisAgain.setOnCheckedChangeListener((buttonView, isChecked) -> {
            TextView tvHint = mAlertDialog.findViewById(R.id.tv_dont_ask_this_again_hint);
            tvHint.setVisibility(isChecked? View.VISIBLE : View.GONE);

            Log.d(TAG, "switched");
        });

        TextView tvFreeLeft = mAlertDialog.findViewById(R.id.tv_free_autoask_left);
        // The count of remaining free auto-asks is formatted into the hint, which is hidden when
        // all features are enabled.
        tvFreeLeft.setText(String.format(ctx.getString(R.string.autoask_dont_ask_hint),
                Settings.getNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(ctx)));
        tvFreeLeft.setVisibility(Settings.hasAllFeaturesEnabled(ctx)? View.GONE: View.VISIBLE);

        return mAlertDialog;
    }
}
