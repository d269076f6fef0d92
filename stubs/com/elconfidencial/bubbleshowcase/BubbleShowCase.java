// Stand-in for BubbleShowCase (com.elconfidencial.bubbleshowcase, not served here); a plain popup with title and text
// beside the target view, shown only once per showOnce id.
package com.elconfidencial.bubbleshowcase;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class BubbleShowCase {
    private static final String PREFS = "BubbleShowCasePrefs";

    public enum ArrowPosition { TOP, BOTTOM }

    private final BubbleShowCaseBuilder builder;

    BubbleShowCase(BubbleShowCaseBuilder builder) {
        this.builder = builder;
    }

    /** Shows the bubble unless it was shown before under its showOnce id; afterwards runs next, if any. */
    void show(Runnable next) {
        SharedPreferences prefs = builder.activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        View target = builder.targetView;
        if ((builder.showOnceId != null && prefs.getBoolean(builder.showOnceId, false))
                || target == null || target.getWindowToken() == null || builder.activity.isFinishing()) {
            if (next != null) {
                next.run();
            }
            return;
        }
        if (builder.showOnceId != null) {
            prefs.edit().putBoolean(builder.showOnceId, true).apply();
        }

        Context ctx = builder.activity;
        int pad = (int) (12 * ctx.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(ctx);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(pad);
        content.setBackground(background);
        if (builder.title != null) {
            TextView title = new TextView(ctx);
            title.setText(builder.title);
            title.setTextColor(builder.textColor);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            content.addView(title);
        }
        if (builder.description != null) {
            TextView description = new TextView(ctx);
            description.setText(builder.description);
            description.setTextColor(builder.textColor);
            content.addView(description);
        }

        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        content.setOnClickListener(v -> popup.dismiss());
        if (next != null) {
            popup.setOnDismissListener(next::run);
        }
        // An arrow on top points up at the target, so the bubble goes below it; an arrow at the bottom puts it above.
        if (builder.arrowPosition == ArrowPosition.TOP) {
            popup.showAsDropDown(target);
        } else {
            int width = ctx.getResources().getDisplayMetrics().widthPixels;
            content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
            popup.showAsDropDown(target, 0, -(target.getHeight() + content.getMeasuredHeight()));
        }
    }
}
