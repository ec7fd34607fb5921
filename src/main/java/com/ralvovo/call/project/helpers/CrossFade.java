package com.ralvovo.call.project.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class CrossFade {

    /**
     * Both views fade over 400 ms. Show is made visible and loses the listener of an earlier fade
     * that hid it. Hide is forced visible so its fade shows, then becomes GONE
     * once the fade ends, freeing its layout space.
     */
    public static void crossFade(final View show, final View hide) {
        show.setAlpha(0f);
        show.setVisibility(View.VISIBLE);
        show.animate().setDuration(400).alpha(1f).setListener(null).start();
        hide.setVisibility(View.VISIBLE);
        hide.animate().setDuration(400).alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hide.setVisibility(View.GONE);
            }
        });
    }

}
