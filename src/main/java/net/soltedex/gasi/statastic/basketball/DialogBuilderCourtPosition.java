/*
 * Asks the user to tap a point on a court image and reports that point as fractions of the view's
 * size. Callers set the event type before show(), because show() puts that event's name into the
 * don't-ask-again switch label. show() wires the court view so that a click closes the dialog;
 * afterwards the relative getters and the switch state can be read. Before show() the court view
 * is null, so the getters return null, while the switch getter can only be called after show() has
 * looked the switch up.
 */
package net.soltedex.gasi.statastic.basketball;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

/**
 * Displays a court in the dialog. A user can select
 * a position on the court.
 *
 */
public class DialogBuilderCourtPosition extends AlertDialog.Builder {

    private static final String TAG = DialogBuilderCourtPosition.class.getName();
    private Context mContext;
    private AlertDialog mAlertDialog;
    private PointOnView pov;
    /**
     * Stays NoEvent unless setEventType runs before show(); its full-name string feeds the switch
     * label.
     */
    private EventType eventType = EventType.NoEvent;
    private SwitchCompat swDontAskForThisEvent;

    public DialogBuilderCourtPosition(Context ctx) {
        super(ctx);
        this.mContext = ctx;

    }

    @Override
    public AlertDialog create() {
        return super.create();
    }

    /**
     * Divides the touch X by the view width, giving for example 0.25 for a touch at 100 in a 400
     * wide view; returns null when the view is not shown yet, no touch was recorded or the width
     * is zero.
     */
    Double getRelativeTouchX(){
        if(pov!=null && pov.getTouchX() !=null && pov.getWidth()>0)
        return pov.getTouchX()/(double) pov.getWidth();
        else return null;
    }

    /**
     * Touch Y is scaled against the view height, guarded like the X getter by its own touch and
     * size.
     */
    Double getRelativeTouchY(){
        if(pov!=null && pov.getTouchY() !=null && pov.getHeight()>0)
            return pov.getTouchY()/(double) pov.getHeight();
        else return null;
    }

    boolean isDontAskForThisEventChecked(){
        return swDontAskForThisEvent.isChecked();
    }

    void setEventType(EventType eventType){
        this.eventType = eventType;
    }

    @Override
    public AlertDialog show(){
        setView(LayoutInflater.from(mContext).inflate(R.layout.dialog_select_court_position,
                null, false));

        mAlertDialog = super.show();

        TextView tvDescription = mAlertDialog.findViewById(R.id.tv_description);
        tvDescription.setText(mContext.getText(R.string.courtposition_select_positon));
        tvDescription.setVisibility(Settings.hasAllFeaturesEnabled(mContext)?
                View.GONE: View.VISIBLE);

        pov = mAlertDialog.findViewById(R.id.point_on_view);
        pov.setOnClickListener(v -> {
            mAlertDialog.dismiss();
            Log.d(TAG, "Dismissed with relPosX " + getRelativeTouchX() + " and relPosY " + getRelativeTouchY());
        });

        swDontAskForThisEvent = mAlertDialog.findViewById(R.id.sw_dont_ask_this_again_courtposition);
        swDontAskForThisEvent.setText(String.format(mContext.getString(R.string.courtposition_dont_ask_again_for_this_event),
                mContext.getString(eventType.getEventStrFullId())));
        swDontAskForThisEvent.setOnCheckedChangeListener((buttonView, isChecked) -> {
            TextView tvHint = mAlertDialog.findViewById(R.id.tv_dont_ask_this_again_hint);
            tvHint.setVisibility(isChecked? View.VISIBLE: View.GONE);
        });

        return mAlertDialog;
            }
}
