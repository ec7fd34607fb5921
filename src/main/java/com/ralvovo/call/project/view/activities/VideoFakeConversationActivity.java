/*
 * Shows a video call screen in which the caller's media from the intent plays either in a gif view
 * or in a looping VideoView, while a camera preview draws into a SurfaceView. The surface
 * callbacks control the camera. surfaceCreated opens it at 90 degrees, surfaceChanged stops and
 * releases it and then reopens it at an angle taken from the display rotation, and
 * surfaceDestroyed releases it. onPause and onResume only stop and restart the preview, and these
 * paths share the camera, the stored holder and the previewing flag. A view model supplies the
 * elapsed time shown as the toolbar subtitle, and the end call button closes the task's
 * activities.
 */
package com.ralvovo.call.project.view.activities;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.ralvovo.call.project.viewmodels.FakeCallVideoConversationViewModel;
import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;

import timber.log.Timber;

public class VideoFakeConversationActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, View.OnClickListener {

    private ImageButton videoButton, microphoneButton, endCallButton;
    private VideoView videoContainer;
    private MediaPlayer mediaPlayer;
    private ToggleButton cameraSwapToggle;
    private ImageView gifContainer;
    private FakeCallVideoConversationViewModel viewModel;
    private LinearLayout loadingContainer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Null until the first successful open in startCamera, and used afterwards by the preview,
     * configure and release methods.
     */
    private Camera camera;
    /**
     * True only between a successful startPreview and the next stopPreview, and surfaceChanged
     * reads it to decide whether a preview must stop before the camera is released.
     */
    private boolean previewing = false;

    /**
     * Stores the holder for later startPreview calls, then opens the front camera if
     * findFrontCamera finds one and the default camera otherwise. If opening or setting the
     * rotation throws, the error is logged and neither configuration nor preview runs.
     */
    private void startCamera(SurfaceHolder surfaceHolder, int orientation) {
        this.surfaceHolder = surfaceHolder;
        try {
            int cameraId = findFrontCamera();
            if (cameraId != CAMERA_NOT_FOUND) {
                camera = Camera.open(cameraId);
            } else {
                camera = Camera.open();
            }
            camera.setDisplayOrientation(orientation);
        } catch (RuntimeException e) {
            Timber.e("init_camera: " + e);
            return;
        }

        configureCamera();
        startPreview();
    }

    private void playVideo(String videoUrl) {
        // The two media views are exclusive: the gif view is hidden here, and playback itself
        // waits for onPrepared, which also hides the loading indicator.
        gifContainer.setVisibility(View.GONE);
        videoContainer.setVisibility(View.VISIBLE);
        videoContainer.setOnPreparedListener(this);
        if (!TextUtils.isEmpty(videoUrl)) {
            Uri video = Uri.parse(videoUrl);
            videoContainer.setVideoURI(video);
        }

    }

    private void loadGif(String gifUrl) {

        // Both listener callbacks hide the loading indicator, and returning false lets Glide carry
        // on with its default handling, so the image is set on success and the failure path runs
        // on error.
        Glide.with(this)
                .load(gifUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException glideException, Object o, Target<Drawable> target, boolean b) {
                        loadingContainer.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        loadingContainer.setVisibility(View.GONE);
                        return false;
                    }
                })
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(gifContainer);
    }

    private void loadCallerMedia() {
        // The large-image URL chooses the media path by its ending: "…/alien.gif" goes to Glide,
        // while "…/alien.mp4" or any other ending goes to the VideoView. The title is set to the
        // user name even when the URL is empty.
        Caller caller = getIntent().getParcelableExtra("caller");
        if (caller != null) {
            String mediaUrl = caller.getLargeImage();
            if (!TextUtils.isEmpty(mediaUrl)) {
                Timber.d("url: %s", mediaUrl);
                if (mediaUrl.endsWith(".gif")) {
                    loadGif(mediaUrl);
                } else {
                    //If it's not a .gif it is played as a video
                    playVideo(mediaUrl);
                }
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(caller.getUserName());
            }
        }
    }

    private void observeViewModel() {
        // Each elapsed-time string replaces the toolbar subtitle, and because the activity is the
        // lifecycle owner, updates stop once it is destroyed.
        viewModel.getElapsedTime().observe(this, s -> {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(s);
            }
        });
    }

    private void setupToolbar() {
        // Must run before loadCallerMedia and observeViewModel, since both write to the support
        // action bar installed here.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void startPreview() {
        // Does nothing while no camera has been opened. On an exception the error is only logged
        // and previewing keeps its old value.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();

                previewing = true;
            } catch (Exception e) {
                Timber.e("init_camera: " + e);
                return;
            }
        }
    }

    /**
     * Fixed preview of 320x240 at 20 fps. If the device rejects these values, the error is logged
     * and the preview keeps the camera's own parameters.
     */
    private void configureCamera() {
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            p.setPreviewFrameRate(20);
            p.setPreviewSize(320, 240);
            try {
                camera.setParameters(p);
            } catch (RuntimeException e) {
                Timber.e("init_camera: " + e);
            }
        }
    }

    /**
     * Frees the open camera, and the next startCamera assigns a new one to the field.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.release();
        }
    }

    /**
     * Stops the preview but keeps the camera open. The camera is released in surfaceChanged(),
     * before it is reopened, and in surfaceDestroyed().
     */
    private void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Returned by findFrontCamera when no camera reports front facing, and startCamera then falls
     * back to Camera.open().
     */
    private static final int CAMERA_NOT_FOUND = 126;

    //Detect the front face camera
    private int findFrontCamera() {
        // One CameraInfo is reused across ids, and the first front-facing index is returned; with
        // back camera 0 and front camera 1 the result is 1.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return CAMERA_NOT_FOUND;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Every registered button plays the click animation, but only end_call acts, and
        // finishAffinity closes this activity together with the ones below it in the task.
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fake_call_image_click_medium));
        if (v.getId() == R.id.end_call) {
            finishAffinity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fake_call_activity_video_call);
        surfaceView = findViewById(R.id.surfaceview);
        surfaceHolder = surfaceView.getHolder();
        // The callback is added before anything else, so the camera opens later from
        // surfaceCreated rather than in onCreate.
        surfaceHolder.addCallback(this);
        setupToolbar();
        videoContainer = findViewById(R.id.video_container);
        gifContainer = findViewById(R.id.gif_container);
        loadingContainer = findViewById(R.id.loading_container);
        // Caller media loads only when the intent carries extras, which the toolbar set up just
        // above needs for its title.
        if (getIntent().getExtras() != null) {
            loadCallerMedia();
        }
        viewModel = ViewModelProviders.of(this).get(FakeCallVideoConversationViewModel.class);
        observeViewModel();
        videoButton = findViewById(R.id.video);
        microphoneButton = findViewById(R.id.microphone);
        endCallButton = findViewById(R.id.end_call);

        videoButton.setOnClickListener(this);
        microphoneButton.setOnClickListener(this);
        endCallButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fake_call_video_conversation_menu, menu);
        // The toggle sits inside the camera_toggle item's action view, and its listener only plays
        // the click animation.
        cameraSwapToggle = menu.findItem(R.id.camera_toggle).getActionView().findViewById(R.id.camera_swap);
        cameraSwapToggle.setOnCheckedChangeListener((buttonView, isChecked) ->
                buttonView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fake_call_image_click_medium)));
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the preview stops here, and the camera stays open until the surface changes or is
        // destroyed.
        stopPreview();
        Timber.d("on pause");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        loadingContainer.setVisibility(View.GONE);
        // The VideoView's player is kept and set to loop, so the caller video repeats until the
        // activity ends.
        mediaPlayer = mp;
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.d("on resume");
        // On first launch the camera may not be open yet, in which case startPreview does nothing
        // and the surface callbacks start the preview instead.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The running preview is stopped and the camera released before it is reopened with the
        // new orientation.
        if (previewing) {
            stopPreview();
        }
        releaseCamera();

        // Display rotation maps to the camera's display angle: ROTATION_0 gives 90, ROTATION_270
        // gives 180, and ROTATION_90 or ROTATION_180 give 0. For example, a device turned to
        // ROTATION_270 reopens the camera with setDisplayOrientation(180).
        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        int rotation = display.getRotation();
        int degree = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 90;
                break;
            case Surface.ROTATION_90:
                degree = 0;
                break;
            case Surface.ROTATION_180:
                degree = 0;
                break;
            case Surface.ROTATION_270:
                degree = 180;
                break;
        }

        startCamera(holder, degree);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens at a fixed 90 degrees, and the surfaceChanged call that follows surface creation
        // reopens the camera with the rotation-based angle.
        startCamera(holder, 90);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Timber.d("surface destroyed");
        // The camera is released because the surface it previewed into is gone.
        releaseCamera();
    }

}
