/*
 * Intro screen on which a tap anywhere on the root view opens a market listing while the download
 * button pulses. The root is disabled on tap so repeated taps are ignored. onResume enables it
 * again when the user returns. onCreate must find both views before it sets the listener and
 * starts the animation, since both methods use those fields.
 */
package com.brinedor.weather.widget.activity;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.AppInstallChecker;
import com.brinedor.weather.widget.util.EventTracker;

public class MainActivity2 extends Activity {
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main2);

        EventTracker.logEvent("进入天气介绍界面");
        downloadButton= findViewById(R.id.btn_download);
        rootView= findViewById(R.id.view_root);
        rootView.setOnClickListener(this::openGooglePlay);
        startPulseAnimation();
    }

    /**
     * Disabling the root first blocks duplicate market launches until onResume runs.
     */
    final void openGooglePlay(View view) {
        rootView.setEnabled(false);
        EventTracker.logEvent("跳到googleplay");
        EventTracker.logEvent("引导页跳到googleplay");
        AppInstallChecker.openMarket(this, "market://details?id=com.brinedor.temperature.weather&referrer=utm_source%3Dweatherclockwidgetbirds_w");
    }

    @Override protected void onResume() {
        super.onResume();
        rootView.setEnabled(true);
    }


    public ScaleAnimation scaleAnimation;

    /**
     * Scales from 1.0 down to 0.75 around the view's centre over 500 ms, then reverses, repeating
     * forever. The button shrinks to three quarters and grows back once a second. The animation is
     * created on the first call and reused after that.
     */
    private void startPulseAnimation() {
        if (scaleAnimation == null) {
            scaleAnimation = new ScaleAnimation(1.0f, 0.75f, 1.0f, 0.75f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setRepeatCount(Animation.INFINITE);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            scaleAnimation.setFillAfter(false);
            scaleAnimation.setDuration(500);
            scaleAnimation.setStartTime(2000);
        }
        downloadButton.startAnimation(scaleAnimation);
    }
    private AnimatorSet animatorSet;


    /**
     * scaleAnimation is not null here because onCreate always starts it. Cancelling it and
     * clearing the button stops the endless repeat.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        overridePendingTransition(R.anim.hold, R.anim.anim);
        scaleAnimation.cancel();
        downloadButton.clearAnimation();
    }
    private View downloadButton;
    private View rootView;
}
