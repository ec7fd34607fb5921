package com.ralvovo.call.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.ralvovo.call.project.view.activities.FakeCallActivity;
import com.ralvovo.call.project.view.activities.VideoFakeConversationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The call screens animate forever: frames run only while the test idles for a time. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private final TestScheduler clock = new TestScheduler();
    private ShadowMediaPlayer ringtone;

    @Before
    public void setUp() throws Exception {
        AppHost.frames(clock);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ringtone = shadow);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private FakeCallActivity ring(int type) throws Exception {
        FakeCallActivity call = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), FakeCallActivity.class)
                .putExtra("call_type", type).putExtra("caller", AppHost.caller(null, "Zorg", false)));
        assertEquals("Zorg", text(call, R.id.user_name));
        assertEquals(State.STARTED, ringtone.getState());
        return call;
    }

    private static String text(FakeCallActivity call, int id) {
        return ((TextView) call.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void endClosesAfterOneSecond(FakeCallActivity call, int rejectedText) {
        call.findViewById(R.id.end_call).performClick();
        assertEquals(State.STOPPED, ringtone.getState());
        assertEquals(call.getString(R.string.call_rejected), text(call, rejectedText));
        idle(900);
        assertFalse(call.isFinishing());
        idle(100);
        assertTrue(call.isFinishing());
    }

    @Test
    public void videoCallAcceptOpensConversationAndDeclineCloses() throws Exception {
        FakeCallActivity call = ring(2);
        assertNotNull(call.findViewById(R.id.outer_circle).getAnimation());
        call.findViewById(R.id.hang_up).performClick();
        assertEquals(State.STOPPED, ringtone.getState());
        Intent conversation = AppHost.nextStartedActivity();
        assertEquals(VideoFakeConversationActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals("Zorg", conversation.<Caller>getParcelableExtra("caller").getUserName());
        endClosesAfterOneSecond(ring(2), R.id.user_name);
    }

    @Test
    public void audioCallAcceptShowsElapsedTimeAndEndCloses() throws Exception {
        FakeCallActivity call = ring(1);
        call.findViewById(R.id.hang_up).performClick();
        assertEquals(State.STOPPED, ringtone.getState());
        assertEquals(View.GONE, call.findViewById(R.id.hang_up).getVisibility());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idle(20);
        assertEquals("00:00", text(call, R.id.calling));
        clock.advanceTimeBy(61, TimeUnit.SECONDS);
        idle(20);
        assertEquals("01:01", text(call, R.id.calling));
        endClosesAfterOneSecond(call, R.id.calling);
    }
}
