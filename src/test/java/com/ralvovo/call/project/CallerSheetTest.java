/*
 * Works the caller sheet, UserDataBottomSheet, from the list tab, checking both the list cell and
 * the stored row. Adding a caller needs the storage permission; a picked image and video fill the
 * previews and the stored fields. Empty fields keep the sheet open with errors. A long press edits
 * created callers only.
 */
package com.ralvovo.call.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;
import com.ralvovo.call.project.model.fakecallDatabase.dao.CallerDao;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.ralvovo.call.project.view.activities.MainFakeFakeCallActivity;
import com.ralvovo.call.project.view.sheets.CallerGridFragment;
import com.ralvovo.call.project.view.sheets.CallerListFragment;
import com.ralvovo.call.project.view.sheets.UserDataBottomSheet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CallerSheetTest {

    /**
     * Both fields are set by launch().
     */
    private MainFakeFakeCallActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        AppHost.resetSubscribed();
    }

    private void launch() throws Exception {
        main = AppHost.launch();
        list = AppHost.recycler(AppHost.fragment(main, CallerListFragment.class));
    }

    /**
     * Advances the main looper 500 ms so the sheet is added before it is looked up. Without a
     * sheet, getView is called on null.
     */
    private View sheetAfter(Runnable tap) {
        tap.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return AppHost.fragment(main, UserDataBottomSheet.class).getView();
    }

    private View addSheet() {
        // The last position is the add cell; with no stored callers it is position 0.
        return sheetAfter(() -> AppHost.cell(list, list.getAdapter().getItemCount() - 1).performClick());
    }

    private String shownName() {
        // Reads the holder the RecyclerView laid out, so the result is what the screen shows after
        // notify, not a fresh binding.
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_name)).getText().toString();
    }

    private static void fill(View sheet, String name, String phone) {
        ((EditText) sheet.findViewById(R.id.user_name_et)).setText(name);
        ((EditText) sheet.findViewById(R.id.phone_number_et)).setText(phone);
        sheet.findViewById(R.id.save).performClick();
        // Runs the work the save click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void picked(View sheet, int pickView, String type, Uri uri) {
        sheet.findViewById(pickView).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(type, pick.intent.getType());
        // The pick result is fed back with RESULT_OK and the uri as data.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void addCallerAsksStorageThenStoresAndListsTheCaller() throws Exception {
        launch();
        // Position 0 is the add cell; tapping it first asks for storage with request code 123.
        AppHost.cell(list, 0).performClick();
        assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = AppHost.nextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the permission granted, the add cell opens the sheet directly.
        View sheet = addSheet();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://media/external/images/media/7");
        // Counts streams still open: +1 on open, −1 on close. Zero afterwards means every opened
        // stream was closed.
        AtomicInteger open = new AtomicInteger();
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(image, () -> {
            open.incrementAndGet();
            return new ByteArrayInputStream(png.toByteArray()) {
                @Override
                public void close() {
                    open.decrementAndGet();
                }
            };
        });
        picked(sheet, R.id.image_pick, "image/*", image);
        ImageView preview = sheet.findViewById(R.id.image_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The preview shows half the picked 400-pixel width.
        assertEquals(200, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        assertEquals(0, open.get());
        assertEquals(View.GONE, sheet.findViewById(R.id.image_preview_label).getVisibility());
        Uri video = Uri.parse("content://media/external/video/media/8");
        // Gives the video uri a frame at time 1, so a preview can be drawn from it.
        ShadowMediaMetadataRetriever.addFrame(main, video, 1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        picked(sheet, R.id.video_pick, "video/*", video);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.video_preview).getVisibility());

        fill(sheet, "Zork", "555 0199");

        // A successful save dismisses the sheet, and the list shows the name.
        assertNull(AppHost.fragment(main, UserDataBottomSheet.class));
        assertEquals("Zork", shownName());
        // The row is written off the main thread, so the check waits for it.
        AppHost.await(() -> AppHost.query(CallerDao::getCallers).size() == 1);
        List<Caller> rows = AppHost.query(CallerDao::getCallers);
        Caller row = rows.get(0);
        assertEquals("Zork", row.getUserName());
        assertEquals("555 0199", row.getPhoneNumber());
        // The picked image uri is stored as the preview image, and the video uri as the large
        // image.
        assertEquals(image.toString(), row.getPreviewImage());
        assertEquals(video.toString(), row.getLargeImage());
        assertTrue(row.isCreated());
        // The id is a canonical UUID: parsing and printing it gives the same string.
        assertEquals(row.getCallerId(), UUID.fromString(row.getCallerId()).toString());
    }

    @Test
    public void emptyNameOrPhoneShowsTheFieldErrorAndKeepsTheSheet() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        launch();
        View sheet = addSheet();
        TextInputLayout name = sheet.findViewById(R.id.user_name_wrapper);
        TextInputLayout phone = sheet.findViewById(R.id.phone_number_wrapper);

        // Only the empty field gets an error; the phone field stays clear.
        fill(sheet, "", "555");
        assertEquals("Enter a name", name.getError());
        assertNull(phone.getError());

        fill(sheet, "Zork", "");
        assertEquals("Enter a phone number", phone.getError());

        assertTrue(AppHost.fragment(main, UserDataBottomSheet.class).getDialog().isShowing());
        // One position, the add cell alone, so nothing was added to the list or the database.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(AppHost.query(CallerDao::getCallers).isEmpty());
    }

    @Test
    public void longPressEditsACreatedCallerOnly() throws Exception {
        AppHost.store(AppHost.caller("c1", "Old Name", true));
        launch();

        // A long press opens the sheet in edit mode, with an Update button and the stored name
        // filled in.
        View sheet = sheetAfter(() -> list.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        assertEquals("Update", ((Button) sheet.findViewById(R.id.save)).getText().toString());
        assertEquals("Old Name", ((EditText) sheet.findViewById(R.id.user_name_et)).getText().toString());
        fill(sheet, "New Name", "555");

        assertEquals("New Name", shownName());
        // The database update is asynchronous, so the check waits until the row holds the new
        // name.
        AppHost.await(() -> "New Name".equals(AppHost.query(dao -> dao.findByPk("c1")).getUserName()));

        // The catalog's first caller is not created, so a long press shows a toast instead of the
        // sheet.
        RecyclerView catalog = AppHost.recycler(AppHost.fragment(main, CallerGridFragment.class));
        AppHost.cell(catalog, 0).performLongClick();
        assertEquals(main.getString(R.string.not_created_caller), ShadowToast.getTextOfLatestToast());
    }
}
