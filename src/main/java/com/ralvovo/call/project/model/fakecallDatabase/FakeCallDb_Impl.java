/*
 * Concrete FakeCallDb that tells Room how to create, open and check the FakeCaller table, and
 * hands out one shared CallerDao. createOpenHelper wraps a delegate of schema callbacks in a
 * RoomOpenHelper, which writes the identity hash to room_master_table on creation and compares it
 * on later opens. createInvalidationTracker names FakeCaller as the table whose changes are
 * tracked. getCallerDao builds CallerDaoImpl at most once per database instance.
 */
package com.ralvovo.call.project.model.fakecallDatabase;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.ralvovo.call.project.model.fakecallDatabase.dao.CallerDao;
import com.ralvovo.call.project.model.fakecallDatabase.dao.CallerDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class FakeCallDb_Impl extends FakeCallDb {
    /**
     * Declared volatile so that, once another thread has set the DAO, the unlocked read in
     * getCallerDao sees a fully built object.
     */
    private volatile CallerDao _callerDao;

    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate version 1 must match the @Database version on FakeCallDb. The hash passed at
        // the end must match the one written to room_master_table, or Room treats the schema as
        // changed.
        SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column names, types and NOT NULL flags here must stay in step with
                // validateMigration and with the bind order in CallerDaoImpl. pk is the only key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `FakeCaller` (`pk` TEXT NOT NULL, `name` TEXT, `phoneNumber` TEXT, `largeImage` TEXT, `imgPreviewUrl` TEXT, `isCreated` INTEGER NOT NULL, `callType` INTEGER NOT NULL, `timeSettedAt` INTEGER NOT NULL, `minutes` INTEGER NOT NULL, `seconds` INTEGER NOT NULL, PRIMARY KEY(`pk`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The single master row stores the schema hash so that later opens can check it.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"90468bdd3ad6f5549f96f782b0f7b42b\")");
            }

            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only FakeCaller is dropped, so room_master_table survives and createAllTables
                // rewrites its row with INSERT OR REPLACE.
                _db.execSQL("DROP TABLE IF EXISTS `FakeCaller`");
            }

            protected void onCreate(SupportSQLiteDatabase _db) {
                // Forwards to any RoomDatabase.Callback added on the builder. The null check
                // covers a builder that added none, as in FakeCallDb.
                if (FakeCallDb_Impl.this.mCallbacks != null) {
                    int _size = FakeCallDb_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((RoomDatabase.Callback)FakeCallDb_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }

            }

            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database is stored and the invalidation tracker set up before the user
                // callbacks run, because those callbacks may query through this instance.
                FakeCallDb_Impl.this.mDatabase = _db;
                FakeCallDb_Impl.this.internalInitInvalidationTracker(_db);
                if (FakeCallDb_Impl.this.mCallbacks != null) {
                    int _size = FakeCallDb_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((RoomDatabase.Callback)FakeCallDb_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }

            }

            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Builds the expected shape of FakeCaller. In each Column, the boolean means NOT
                // NULL and the last number is the primary-key position: 1 for pk, 0 for the rest.
                HashMap<String, TableInfo.Column> _columnsFakeCaller = new HashMap(10);
                _columnsFakeCaller.put("pk", new TableInfo.Column("pk", "TEXT", true, 1));
                _columnsFakeCaller.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsFakeCaller.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", false, 0));
                _columnsFakeCaller.put("largeImage", new TableInfo.Column("largeImage", "TEXT", false, 0));
                _columnsFakeCaller.put("imgPreviewUrl", new TableInfo.Column("imgPreviewUrl", "TEXT", false, 0));
                _columnsFakeCaller.put("isCreated", new TableInfo.Column("isCreated", "INTEGER", true, 0));
                _columnsFakeCaller.put("callType", new TableInfo.Column("callType", "INTEGER", true, 0));
                _columnsFakeCaller.put("timeSettedAt", new TableInfo.Column("timeSettedAt", "INTEGER", true, 0));
                _columnsFakeCaller.put("minutes", new TableInfo.Column("minutes", "INTEGER", true, 0));
                _columnsFakeCaller.put("seconds", new TableInfo.Column("seconds", "INTEGER", true, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysFakeCaller = new HashSet(0);
                HashSet<TableInfo.Index> _indicesFakeCaller = new HashSet(0);
                TableInfo _infoFakeCaller = new TableInfo("FakeCaller", _columnsFakeCaller, _foreignKeysFakeCaller, _indicesFakeCaller);
                // Reads the real table from disk. Any difference in columns, keys or indices after
                // a migration stops the open with IllegalStateException.
                TableInfo _existingFakeCaller = TableInfo.read(_db, "FakeCaller");
                if (!_infoFakeCaller.equals(_existingFakeCaller)) {
                    throw new IllegalStateException("Migration didn't properly handle FakeCaller(com.ralvovo.call.project.model.fakecallDatabase.entities.FakeCaller).\n Expected:\n" + _infoFakeCaller + "\n" + " Found:\n" + _existingFakeCaller);
                }
            }
        }, "90468bdd3ad6f5549f96f782b0f7b42b");
        // The helper factory from the builder configuration creates the actual SQLite helper,
        // using the database name and the callback above.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new String[]{"FakeCaller"});
    }

    public CallerDao getCallerDao() {
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
        // null check inside the lock stops two threads from each creating one.
        if (this._callerDao != null) {
            return this._callerDao;
        } else {
            synchronized(this) {
                if(this._callerDao == null) {
                    this._callerDao = new CallerDaoImpl(this);
                }

                return this._callerDao;
            }
        }
    }
}
