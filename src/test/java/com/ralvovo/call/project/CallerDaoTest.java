/*
 * Runs the Room DAO against an in-memory database. It covers how insert and insertAll treat a
 * repeated key, that getCallers lists created callers only, the error for a missing key, that
 * Caller equality goes by id, and how every field maps to its column and back.
 */
package com.ralvovo.call.project;

import static org.junit.Assert.*;

import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.Room;
import android.database.Cursor;

import com.ralvovo.call.project.model.fakecallDatabase.FakeCallDb;
import com.ralvovo.call.project.model.fakecallDatabase.dao.CallerDao;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallerDaoTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own empty database. Main-thread
     * queries let the DAO run without schedulers.
     */
    private final FakeCallDb db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), FakeCallDb.class)
            .allowMainThreadQueries().build();
    private final CallerDao dao = db.getCallerDao();

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void insertIgnoresSamePkAndInsertAllReplacesIt() {
        dao.insert(AppHost.caller("a", "first", true));
        dao.insert(AppHost.caller("a", "second", true));
        // The second insert with the same pk left the first row in place, so insert skips on
        // conflict.
        assertEquals("first", dao.findByPk("a").blockingGet().getUserName());
        dao.insertAll(Collections.singletonList(AppHost.caller("a", "third", true)));
        // insertAll overwrote the row for the same pk.
        assertEquals("third", dao.findByPk("a").blockingGet().getUserName());
    }

    @Test
    public void getCallersListsCreatedOnlyAndMissingPkFails() {
        dao.insertAll(java.util.Arrays.asList(AppHost.caller("a", "made", true), AppHost.caller("b", "catalog", false)));
        List<Caller> created = dao.getCallers().blockingGet();
        // Caller b has created set to false, so it is left out.
        assertEquals(1, created.size());
        assertEquals("made", created.get(0).getUserName());
        // With no row, the Single fails with this error rather than emitting a value.
        dao.findByPk("missing").test().assertError(EmptyResultSetException.class);
    }

    @Test
    public void callersWithTheSameIdAreEqualAndHashAlike() {
        Caller made = AppHost.caller("a", "Zorg", true);
        Caller edited = AppHost.caller("a", "Zork", true);
        // The two differ in name but share the id, so they are equal and hash alike.
        assertEquals(made, edited);
        assertEquals(made.hashCode(), edited.hashCode());
    }

    @Test
    public void everyFieldIsStoredInItsColumnAndReadBack() {
        Caller in = AppHost.caller("a", "Zorg", true);
        in.setLargeImage("large.gif");
        in.setPreviewImage("preview.jpg");
        in.setCallType(2);
        in.setTimestamp(123456789L);
        in.setMinutes(15);
        in.setSeconds(30);
        dao.insert(in);
        // The expected row in column order, with created stored as 1. fields() builds the same
        // shape from an entity.
        String row = "a|Zorg|555|large.gif|preview.jpg|1|2|123456789|15|30";
        // Raw SQL pins the table and column names, such as imgPreviewUrl for the preview image and
        // timeSettedAt for the timestamp.
        Cursor c = db.query("SELECT pk, name, phoneNumber, largeImage, imgPreviewUrl, isCreated, callType, timeSettedAt, minutes, seconds FROM FakeCaller", null);
        assertTrue(c.moveToFirst());
        StringBuilder stored = new StringBuilder(c.getString(0));
        // getString on integer columns yields decimal text, so every column joins into one string.
        for (int i = 1; i < c.getColumnCount(); i++) stored.append('|').append(c.getString(i));
        c.close();
        assertEquals(row, stored.toString());
        // The same row read back through both DAO queries must match field for field.
        assertEquals(row, fields(dao.findByPk("a").blockingGet()));
        assertEquals(row, fields(dao.getCallers().blockingGet().get(0)));
    }

    private static String fields(Caller c) {
        return c.getCallerId() + "|" + c.getUserName() + "|" + c.getPhoneNumber() + "|" + c.getLargeImage() + "|" + c.getPreviewImage()
                + "|" + (c.isCreated() ? 1 : 0) + "|" + c.getCallType() + "|" + c.getTimestamp() + "|" + c.getMinutes() + "|" + c.getSeconds();
    }
}
