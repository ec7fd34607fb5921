/*
 * Room database holding the FakeCaller table, built lazily as one process-wide instance named
 * fake-call-database from FakeApp's context. Data is reached through getCallerDao.
 */
package com.ralvovo.call.project.model.fakecallDatabase;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import com.ralvovo.call.project.FakeApp;
import com.ralvovo.call.project.model.fakecallDatabase.dao.CallerDao;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;

@Database(entities = {Caller.class}, version = 1, exportSchema = false)
public abstract class FakeCallDb extends RoomDatabase {

    private static FakeCallDb instance;

    public abstract CallerDao getCallerDao();

    public static FakeCallDb getInstance() {
        // The first call builds the database and later calls reuse it, so FakeApp must already be
        // available when this first runs.
        if (instance == null) {
            instance = Room.databaseBuilder(FakeApp.getInstance(), FakeCallDb.class, "fake-call-database").build();
        }
        return instance;
    }
}
