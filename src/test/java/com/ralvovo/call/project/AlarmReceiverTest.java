/*
 * Sends the alarm broadcast in Robolectric and checks that it opens the call screen for the caller
 * named by id in the "caller" extra, carrying that caller's stored name and call type. Without the
 * extra, nothing is started.
 */
package com.ralvovo.call.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.ralvovo.call.project.view.activities.FakeCallActivity;
import com.ralvovo.call.project.view.receivers.FakeAlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clears the singletons so each test starts with a fresh database.
        AppHost.resetSubscribed();
    }

    @Test
    public void alarmOpensTheStoredCallersCall() throws Exception {
        Caller caller = AppHost.caller("z1", "Zorg", false);
        caller.setCallType(1);
        caller.setMinutes(15);
        // The broadcast carries only the id, yet the started intent holds the name, so the row
        // must be stored first.
        AppHost.store(caller);
        app.sendBroadcast(new Intent(app, FakeAlarmReceiver.class).putExtra("caller", "z1"));
        Intent call = AppHost.nextStartedActivity();
        assertEquals(FakeCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(1, call.getIntExtra("call_type", 0));
        assertEquals("Zorg", call.<Caller>getParcelableExtra("caller").getUserName());
    }

    @Test
    public void alarmWithoutCallerIdDoesNothing() throws Exception {
        app.sendBroadcast(new Intent(app, FakeAlarmReceiver.class));
        // No activity is expected, so there is nothing to wait for. The sleep gives background
        // work time, and the always-true await idles the main looper once before the check.
        Thread.sleep(200);
        AppHost.await(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
