/*
 * Plain JUnit checks of two duration helpers. formatDuration turns seconds into zero-padded mm:ss,
 * and toDurationMillis turns minutes plus seconds into milliseconds.
 */
package com.ralvovo.call.project;

import static org.junit.Assert.assertEquals;

import com.ralvovo.call.project.helpers.AppUtils;

import org.junit.Test;

public class AppUtilsTest {

    @Test
    public void formatDurationShowsMinutesAndSeconds() {
        assertEquals("00:00", AppUtils.formatDuration(0L));
        assertEquals("00:59", AppUtils.formatDuration(59L));
        assertEquals("01:01", AppUtils.formatDuration(61L));
        // Minutes are not wrapped at an hour: 3600 seconds give 60:00.
        assertEquals("60:00", AppUtils.formatDuration(3600L));
    }

    @Test
    public void toDurationMillisAddsMinutesAndSeconds() {
        assertEquals(0L, AppUtils.toDurationMillis(0, 0));
        // 2 × 60000 + 30 × 1000 = 150000.
        assertEquals(150000L, AppUtils.toDurationMillis(2, 30));
        assertEquals(900000L, AppUtils.toDurationMillis(15, 0));
    }
}
