/*
 * Static helpers shared by the app's screens: time conversion and formatting, loading a video
 * frame or a downsampled image, ids, opening the call and conversation screens, a delayed finish,
 * and a network check. Permission checks come paired with dialogs that send the user to the app's
 * settings page. Several helpers take FakeApp.getInstance() as their Context, so the Application's
 * onCreate must have run first. Both screen launchers pass the Caller under the extra key
 * "caller".
 */
package com.ralvovo.call.project.helpers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.ralvovo.call.project.FakeApp;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.ralvovo.call.project.view.activities.FakeCallActivity;
import com.ralvovo.call.project.view.activities.VideoFakeConversationActivity;
import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class AppUtils {

    /**
     * Adds the two parts, so seconds above 59 are accepted: 2 minutes and 90 seconds gives 120000
     * + 90000 = 210000 ms.
     */
    public static long toDurationMillis(int minutes, int seconds) {
        return TimeUnit.MINUTES.toMillis(minutes) + TimeUnit.SECONDS.toMillis(seconds);
    }

    public static Bitmap extractFrame(Uri path) {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // Any exception from opening or reading the video is logged and the method returns
            // null.
            mediaMetadataRetriever.setDataSource(FakeApp.getInstance(), path);
            // The time is in microseconds, so this takes the frame nearest the very start of the
            // video.
            bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            Timber.e(e);
            Timber.e(new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage()));
        } finally {
            // The retriever is released even when setDataSource failed, and a failed release is
            // only logged.
            if (null != mediaMetadataRetriever) {
                // release() declares IOException on newer SDKs
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    Timber.e(e);
                }
            }
        }
        return bitmap;
    }


    /**
     * Decodes twice, and the first pass reads only the bounds, so each pass opens its own stream
     * and closes it.
     * Throws FileNotFoundException if the URI cannot be opened.
     */
    public static Bitmap decodeSampledBitmap(Uri selectedFile, Context context) throws FileNotFoundException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight and decodes no pixels.
        opts.inJustDecodeBounds = true;
        decodeStream(selectedFile, context, opts);

        final int REQUIRED_SIZE = 140;
        int width = opts.outWidth, height = opts.outHeight;
        int scale = 1;
        // Halves while both halves stay at or above 140. Example: 1200x800 becomes 600x400, then
        // 300x200, and stops because 150x100 has 100 < 140, giving scale 4. If the bounds pass
        // fails, outWidth stays -1 and scale stays 1.
        while (true) {
            if (width / 2 < REQUIRED_SIZE || height / 2 < REQUIRED_SIZE) {
                break;
            }
            width /= 2;
            height /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // The decoder shrinks each side by this factor, so 1200x800 with scale 4 comes out near
        // 300x200.
        o2.inSampleSize = scale;
        return decodeStream(selectedFile, context, o2);
    }

    private static Bitmap decodeStream(Uri selectedFile, Context context, BitmapFactory.Options opts) throws FileNotFoundException {
        // A null stream is handed straight to the decoder, and only a non-null one is closed.
        InputStream in = context.getContentResolver().openInputStream(selectedFile);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                Timber.e(e);
            }
        }
    }

    /**
     * A random UUID string, 36 characters with hyphens.
     */
    public static String randomId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Duration is in seconds. The second field is what is left after whole minutes, so 125 gives
     * 02:05. Minutes are not capped at 59, so 3725 gives 62:05. A null duration throws on
     * unboxing.
     */
    @SuppressLint("DefaultLocale")
    public static String formatDuration(Long duration) {
        return String.format("%02d:%02d", TimeUnit.SECONDS.toMinutes(duration),
                duration - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(duration)));
    }

    public static void openConversation(Context context, Caller caller) {
        // Unlike openCall this adds no FLAG_ACTIVITY_NEW_TASK, so the context should be an
        // Activity.
        Intent i = new Intent(context, VideoFakeConversationActivity.class);
        i.putExtra("caller", caller);
        context.startActivity(i);
    }

    public static void openCall(Context context, Caller caller, int type) {
        Intent i = new Intent(context, FakeCallActivity.class);
        // NEW_TASK lets the call screen start from a non-Activity context such as the Application.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The receiving screen reads the call type under "call_type".
        i.putExtra("call_type", type);
        i.putExtra("caller", caller);
        context.startActivity(i);
    }

    public static void finishAfterDelay(final AppCompatActivity app) {
        // The Handler binds to the calling thread's Looper, so call this on a thread that has one.
        // The activity finishes one second later.
        new Handler().postDelayed(() -> {
            if (app != null)
                app.finish();
        }, 1000);
    }

    /**
     * Checks the current grant only and never asks the user.
     */
    public static boolean hasCameraPermission(Context ctx) {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(final Context context) {
        // Shows no system permission prompt. Allow opens the app's settings page, where the user
        // must grant it by hand, and Ignore only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(FakeApp.getInstance().getString(R.string.camera_perm_title))
                .setMessage(FakeApp.getInstance().getString(R.string.camera_perm_message))
                .setPositiveButton(R.string.allow, (dialog, which) -> {
                    openAppSettings(context);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.ignore, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static boolean isNetworkAvailable() {
        // A missing ConnectivityManager or no active network both count as offline, while a
        // connecting network counts as available.
        ConnectivityManager connectivityManager = (ConnectivityManager) FakeApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Same dialog flow as requestCameraPermission, with storage texts.
     */
    public static void requestStoragePermission(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(FakeApp.getInstance().getString(R.string.storage_perm_title))
                .setMessage(FakeApp.getInstance().getString(R.string.storage_perm_message))
                .setPositiveButton(R.string.allow, (dialog, which) -> {
                    openAppSettings(context);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.ignore, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static boolean hasStoragePermission(Context ctx) {
        // Only read access is checked here.
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private static void openAppSettings(Context context) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the details screen at this app's own package.
        i.setData(
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(i);
    }
}
