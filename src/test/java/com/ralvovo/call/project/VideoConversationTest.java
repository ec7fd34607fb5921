package com.ralvovo.call.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.VideoView;

import com.bumptech.glide.request.Request;
import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.ralvovo.call.project.view.activities.VideoFakeConversationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The loading spinner animates forever: frames run only while the test idles for a time. */
@RunWith(RobolectricTestRunner.class)
public class VideoConversationTest {
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        AppHost.frames(clock);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private VideoFakeConversationActivity converse(String media) throws Exception {
        Caller caller = AppHost.caller(null, "Zorg", false);
        caller.setLargeImage(media);
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), VideoFakeConversationActivity.class).putExtra("caller", caller));
    }

    @Test
    public void conversationShowsCameraCallerGifAndElapsedTimeUntilEnded() throws Exception {
        VideoFakeConversationActivity conversation = converse("https://example.com/zorg.gif");
        assertEquals("Zorg", conversation.getSupportActionBar().getTitle());
        assertTrue(conversation.findViewById(R.id.gif_container).getTag() instanceof Request);
        assertEquals(View.GONE, conversation.findViewById(R.id.video_container).getVisibility());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("00:00", conversation.getSupportActionBar().getSubtitle());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("00:01", conversation.getSupportActionBar().getSubtitle());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        conversation.surfaceCreated(((SurfaceView) conversation.findViewById(R.id.surfaceview)).getHolder());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Field camera = VideoFakeConversationActivity.class.getDeclaredField("camera");
        camera.setAccessible(true);
        Camera first = (Camera) camera.get(conversation);
        assertTrue(shadowOf(first).isPreviewing());
        conversation.surfaceChanged(((SurfaceView) conversation.findViewById(R.id.surfaceview)).getHolder(), 0, 320, 240);
        assertTrue(shadowOf(first).isReleased());
        assertTrue(shadowOf((Camera) camera.get(conversation)).isPreviewing());
        assertEquals(90, shadowOf((Camera) camera.get(conversation)).getDisplayOrientation());
        conversation.findViewById(R.id.end_call).performClick();
        assertTrue(conversation.isFinishing());
    }

    @Test
    public void mediaOtherThanGifPlaysInTheVideoView() throws Exception {
        VideoFakeConversationActivity conversation = converse("https://example.com/zorg.mp4");
        VideoView video = conversation.findViewById(R.id.video_container);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, conversation.findViewById(R.id.gif_container).getVisibility());
        assertEquals("https://example.com/zorg.mp4", shadowOf(video).getVideoURIString());
    }
}
