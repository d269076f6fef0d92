/*
 * Edits the coach and assistant coach names in a dialog. show() inflates the layout, opens the
 * dialog, fills both text fields with the names passed to the constructor and wires each clear
 * icon to empty its field. The getters read the fields' current text, so they can only be called
 * after show() has looked the fields up; before that the fields are null.
 */
package net.soltedex.gasi.statastic.basketball;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;

public class DialogBuilderCoachnames extends AlertDialog.Builder{

    private static final String TAG = DialogBuilderCoachnames.class.getName();
    private final Context ctx;
    private final String coach;
    private final String assistantCoach;

    private AlertDialog mAlertDialog;
    private EditText edt_coach;
    private EditText edt_assistantCoach;
    private ImageView iv_clear_coachname;
    private ImageView iv_clear_assistant_coachname;

    public DialogBuilderCoachnames(Context ctx,
             String coach, String assistantCoach) {
        super(ctx);
        this.ctx = ctx;
        this.coach = coach;
        this.assistantCoach = assistantCoach;
    }

    @Override
    public AlertDialog create() {
        return super.create();
    }

    public String getAssistantCoach() {
        return edt_assistantCoach.getText().toString();
    }

    public String getCoach() {
        return edt_coach.getText().toString();
    }

    @Override
    public AlertDialog show(){
        // The view must be set before super.show() builds the dialog, and the lookups below only
        // work on the dialog once it is shown.
        setView(LayoutInflater.from(ctx).inflate(R.layout.dialog_coachnames, null, false));

        mAlertDialog = super.show();

        edt_coach = mAlertDialog.findViewById(R.id.edt_coachname);
        edt_assistantCoach = mAlertDialog.findViewById(R.id.edt_assistant_coachname);
        iv_clear_coachname = mAlertDialog.findViewById(R.id.iv_clear_coachname);
        iv_clear_assistant_coachname = mAlertDialog.findViewById(R.id.iv_clear_assistant_coachname);

        edt_coach.setText(coach);
        edt_assistantCoach.setText(assistantCoach);

        // Each clear icon empties only its own field.
        iv_clear_coachname.setOnClickListener(view -> {
            edt_coach.setText("");
        });
        iv_clear_assistant_coachname.setOnClickListener(view -> {
            edt_assistantCoach.setText("");
        });
        return mAlertDialog;
    }
}
