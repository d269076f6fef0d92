// Stand-in for the rating dialog com.codemybrainsout.rating:ratingdialog 1.0.8 (served, but it is built on the old support
// library, whose resources do not link beside AndroidX); a plain AlertDialog with a RatingBar that calls the listeners.
package com.codemybrainsout.ratingdialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * In this stub RatingDialog is a plain object that builds an AlertDialog with a RatingBar when
 * shown, unlike the library's RatingDialog, which is itself an AppCompatDialog with its own layout
 * of icon, stars and buttons.
 */
public class RatingDialog {
    private static final String PREFS = "RatingDialog";
    private static final String SESSION_COUNT = "session_count";
    private static final String SHOW_NEVER = "show_never";

    private final Context context;
    private final Builder builder;
    private final SharedPreferences prefs;

    private RatingDialog(Context context, Builder builder) {
        this.context = context;
        this.builder = builder;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Shows the dialog in every session-th call, until the user has rated or said never. */
    public void show() {
        if (prefs.getBoolean(SHOW_NEVER, false)) {
            return;
        }
        int count = prefs.getInt(SESSION_COUNT, 0) + 1;
        if (count < builder.session) {
            prefs.edit().putInt(SESSION_COUNT, count).apply();
            return;
        }
        prefs.edit().putInt(SESSION_COUNT, 0).apply();

        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, 0);
        TextView title = new TextView(context);
        title.setText(builder.title);
        setColor(title, builder.titleTextColor);
        layout.addView(title);
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        if (builder.ratingBarColor != 0) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(context, builder.ratingBarColor)));
        }
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(builder.positiveButtonText, null)
                .setNegativeButton(builder.negativeButtonText, (d, which) -> showNever())
                .show();
        setColor(dialog.getButton(AlertDialog.BUTTON_POSITIVE), builder.positiveButtonTextColor);
        setColor(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), builder.negativeButtonTextColor);

        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (!fromUser) {
                return;
            }
            dialog.dismiss();
            boolean thresholdCleared = rating >= builder.threshold;
            if (builder.ratingDialogListener != null) {
                builder.ratingDialogListener.onRatingSelected(rating, thresholdCleared);
            }
            if (thresholdCleared) {
                showNever();
                openPlayStore();
            } else {
                // A rating below the threshold opens a second AlertDialog for feedback in this
                // stub, whereas the library switches the same dialog over to its feedback form.
                showForm();
            }
        });
    }

    private void showForm() {
        EditText feedback = new EditText(context);
        feedback.setHint(builder.formHint);
        new AlertDialog.Builder(context)
                .setTitle(builder.formTitle)
                .setView(feedback)
                .setPositiveButton(builder.formSubmitText, (d, which) -> {
                    String text = feedback.getText().toString().trim();
                    if (!text.isEmpty()) {
                        showNever();
                        if (builder.ratingDialogFormListener != null) {
                            builder.ratingDialogFormListener.onFormSubmitted(text);
                        }
                    }
                })
                .setNegativeButton(builder.formCancelText, null)
                .show();
    }

    private void openPlayStore() {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // no store app on this device
        }
    }

    private void showNever() {
        prefs.edit().putBoolean(SHOW_NEVER, true).apply();
    }

    private void setColor(TextView view, int colorRes) {
        if (view != null && colorRes != 0) {
            view.setTextColor(ContextCompat.getColor(context, colorRes));
        }
    }

    public static class Builder {
        private final Context context;
        private int session = 1;
        private float threshold = 1;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private int titleTextColor;
        private int positiveButtonTextColor;
        private int negativeButtonTextColor;
        private int ratingBarColor;
        private String formTitle;
        private String formHint;
        private String formSubmitText;
        private String formCancelText;
        private RatingDialogListener ratingDialogListener;
        private RatingDialogFormListener ratingDialogFormListener;

        public interface RatingDialogListener {
            void onRatingSelected(float rating, boolean thresholdCleared);
        }

        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder positiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder negativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public Builder titleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder positiveButtonTextColor(int positiveButtonTextColor) {
            this.positiveButtonTextColor = positiveButtonTextColor;
            return this;
        }

        public Builder negativeButtonTextColor(int negativeButtonTextColor) {
            this.negativeButtonTextColor = negativeButtonTextColor;
            return this;
        }

        public Builder onRatingChanged(RatingDialogListener ratingDialogListener) {
            this.ratingDialogListener = ratingDialogListener;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener ratingDialogFormListener) {
            this.ratingDialogFormListener = ratingDialogFormListener;
            return this;
        }

        public Builder formTitle(String formTitle) {
            this.formTitle = formTitle;
            return this;
        }

        public Builder formHint(String formHint) {
            this.formHint = formHint;
            return this;
        }

        public Builder formSubmitText(String formSubmitText) {
            this.formSubmitText = formSubmitText;
            return this;
        }

        public Builder formCancelText(String formCancelText) {
            this.formCancelText = formCancelText;
            return this;
        }

        public Builder ratingBarColor(int ratingBarColor) {
            this.ratingBarColor = ratingBarColor;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(context, this);
        }
    }
}
