/*
 * Full-screen splash that slides its main layout in, then opens the game selection menu and closes
 * itself. The menu is started either by a tap through handleClick or when the layout animation
 * ends. The mainActivityStarted flag, set in startMainActivity, stops the second of these triggers
 * from starting the menu again.
 */
package net.soltedex.gasi.statastic.basketball;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivitySplashscreen extends StatasticBaseActivity {
    private boolean mainActivityStarted = false;

    public void handleClick(View view) {
        if (!mainActivityStarted) {
            startMainActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is hidden when present, so the splash fills the screen.
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setContentView(R.layout.activity_splashscreen);

        Animation animation = AnimationUtils.loadAnimation(
                this, R.anim.animation_slide_in_right
        );

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!mainActivityStarted) {
                    startMainActivity();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Wrapping the animation in a LayoutAnimationController with zero delay animates every
        // child of the layout at the same time instead of one after another.
        LayoutAnimationController controller =
                new LayoutAnimationController(animation);
        controller.setDelay(0f);

        LinearLayout ll = findViewById(R.id.ll_splashscreen_main);
        ll.setLayoutAnimation(controller);

        TextView tv = findViewById(R.id.tv_splashscreen_claim);
        tv.setText(String.format("v%s", "259"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        LinearLayout ll = findViewById(R.id.ll_splashscreen_main);
        // Stops the layout animation when the screen is paused.
        ll.clearAnimation();
    }

    /**
     * The flag is set before starting, so any later tap or animation end is ignored; finish
     * removes the splash from the back stack.
     */
    public void startMainActivity() {
        mainActivityStarted = true;

        startActivity(new Intent(this, ActivityMainMenuGameSelection.class));
        finish();
    }
}
