package com.ralvovo.call.project;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvovo.call.project.helpers.CrossFade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CrossFadeTest {

    @Test
    public void crossFadingBackShowsTheViewThatAnEarlierFadeHid() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout frame = new FrameLayout(activity);
        View grid = new View(activity), progress = new View(activity);
        frame.addView(grid);
        frame.addView(progress);
        activity.setContentView(frame);
        CrossFade.crossFade(grid, progress);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, progress.getVisibility());
        CrossFade.crossFade(progress, grid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(1f, progress.getAlpha(), 0f);
        assertEquals(View.GONE, grid.getVisibility());
    }
}
