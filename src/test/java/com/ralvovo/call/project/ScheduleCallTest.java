package com.ralvovo.call.project;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;

import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.ralvovo.call.project.view.activities.FakeCallActivity;
import com.ralvovo.call.project.view.activities.MainFakeFakeCallActivity;
import com.ralvovo.call.project.view.receivers.FakeAlarmReceiver;
import com.ralvovo.call.project.view.sheets.CallerGridFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ScheduleCallTest {
    private final MockWebServer server = new MockWebServer();
    private MainFakeFakeCallActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.resetSubscribed();
        System.setProperty("fakecall.api.url", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("fakecall.api.url");
        server.shutdown();
    }

    private void schedule(int cell, int minutes, int seconds, int button) throws Exception {
        AppHost.cell(AppHost.recycler(AppHost.fragment(main, CallerGridFragment.class)), cell).performClick();
        AppHost.await(() -> main.getSupportFragmentManager().findFragmentByTag("CallTimePickerFragment") != null);
        View picker = main.getSupportFragmentManager().findFragmentByTag("CallTimePickerFragment").getView();
        ((NumberPicker) picker.findViewById(R.id.minutes_picker)).setValue(minutes);
        ((NumberPicker) picker.findViewById(R.id.seconds_picker)).setValue(seconds);
        picker.findViewById(button).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void underFifteenMinutesTimerOpensTheCall() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"content\":[{\"id\":\"z1\",\"user_name\":\"Zorg\",\"phone_number\":\"1\"}]}"));
        main = AppHost.launch();
        schedule(0, 0, 1, R.id.video);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        Intent call = AppHost.nextStartedActivity();
        assertEquals(FakeCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(2, call.getIntExtra("call_type", 0));
        assertEquals("Zorg", call.<Caller>getParcelableExtra("caller").getUserName());
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
    }

    @Test
    public void fifteenMinutesSetsOwnAlarmThatOpensTheBundledCallersCall() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        main = AppHost.launch();
        long now = System.currentTimeMillis();
        schedule(0, 15, 0, R.id.audio);
        ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= now + 900000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 900000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        assertEquals(FakeAlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("alien_1", fired.getStringExtra("caller"));
        AppHost.await(() -> {
            Caller row = AppHost.query(dao -> dao.findByPk("alien_1").onErrorReturnItem(new Caller()));
            return row.getCallType() == 1 && row.getMinutes() == 15 && row.getSeconds() == 0;
        });
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        server.enqueue(new MockResponse().setResponseCode(500));
        main = AppHost.launch();
        schedule(1, 20, 0, R.id.video);
        assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());
        alarm.operation.send();
        Intent call = AppHost.nextStartedActivity();
        assertEquals(FakeCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(1, call.getIntExtra("call_type", 0));
        assertEquals("Green Alien", call.<Caller>getParcelableExtra("caller").getUserName());
    }

    private AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }
}
