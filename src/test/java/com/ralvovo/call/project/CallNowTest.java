/*
 * Uses the call buttons on a created caller's cell in the list tab. The video button asks for the
 * camera and starts the call only once it is granted, showing an explanation dialog on denial. The
 * audio button starts the call at once. The caller is stored before launch, so it sits at position
 * 0.
 */
package com.ralvovo.call.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.ralvovo.call.project.view.activities.FakeCallActivity;
import com.ralvovo.call.project.view.activities.MainFakeFakeCallActivity;
import com.ralvovo.call.project.view.sheets.CallerListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CallNowTest {

    @Before
    public void setUp() throws Exception {
        AppHost.resetSubscribed();
    }

    @Test
    public void createdCallersButtonsCallNow() throws Exception {
        // Created is true so the caller appears in the list tab, which lists created callers only.
        AppHost.store(AppHost.caller("z1", "Zorg", true));
        MainFakeFakeCallActivity main = AppHost.launch();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab 1 holds the CallerListFragment; position 0 is bound fresh into a new cell.
        View cell = AppHost.cell(AppHost.recycler(AppHost.fragment(main, CallerListFragment.class)), 0);

        cell.findViewById(R.id.video).performClick();
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // While the permission request is pending, the chosen caller is held as the repository's
        // current caller.
        assertEquals("Zorg", CallerRepository.getInstance().getCurrentCaller().getUserName());
        // Robolectric records the permission request as a started activity with this action. The
        // empty queue after it shows that no call started yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppHost.nextStartedActivity().getAction());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // Denial shows a dialog with the camera message instead of a call.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.camera_perm_message), message.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the video call starts with call type 2.
        assertCall(AppHost.nextStartedActivity(), 2);

        cell.findViewById(R.id.audio).performClick();
        // Audio asks for no permission, so the call, type 1, starts immediately.
        assertCall(AppHost.nextStartedActivity(), 1);
    }

    /**
     * The default 0 for call_type makes a missing extra fail the check.
     */
    private static void assertCall(Intent call, int type) {
        assertEquals(FakeCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(type, call.getIntExtra("call_type", 0));
        assertEquals("Zorg", call.<Caller>getParcelableExtra("caller").getUserName());
    }
}
