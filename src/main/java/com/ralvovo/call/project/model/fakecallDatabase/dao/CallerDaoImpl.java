/*
 * Implements CallerDao on a RoomDatabase. The constructor prepares one statement adapter per kind
 * of write (INSERT OR IGNORE, INSERT OR REPLACE, UPDATE by pk), and each write method runs its
 * adapter inside a transaction. The two reads acquire a pooled RoomSQLiteQuery up front and wrap
 * cursor mapping in Single.fromCallable, so the query only runs on subscription and on the
 * subscribing scheduler. All bindings and mappings use the same column order: pk, name,
 * phoneNumber, largeImage, imgPreviewUrl, isCreated, callType, timeSettedAt, minutes, seconds.
 */
package com.ralvovo.call.project.model.fakecallDatabase.dao;

import io.reactivex.Single;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CallerDaoImpl implements CallerDao {
    private final RoomDatabase __db;
    /**
     * Backs insert: when the pk already exists, the stored row is kept and the new one is skipped.
     */
    private final EntityInsertionAdapter __insertionAdapterOfCaller;
    /**
     * Backs insertAll: when the pk already exists, the old row is deleted and the new values take
     * its place.
     */
    private final EntityInsertionAdapter __insertionAdapterOfCaller_1;
    /**
     * Backs update: matches the row by its pk and rewrites every column.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfCaller;
    private final SharedSQLiteStatement __preparedStmtOfUpdate;

    public CallerDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCaller = new EntityInsertionAdapter<Caller>(__db) {
            public String createQuery() {
                return "INSERT OR IGNORE INTO `FakeCaller`(`pk`,`name`,`phoneNumber`,`largeImage`,`imgPreviewUrl`,`isCreated`,`callType`,`timeSettedAt`,`minutes`,`seconds`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds the ten columns by 1-based position, in the order of createQuery. Strings bind
            // NULL when absent.
            public void bind(SupportSQLiteStatement stmt, Caller value) {
                if (value.getCallerId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCallerId());
                }

                if (value.getUserName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUserName());
                }

                if (value.getPhoneNumber() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPhoneNumber());
                }

                if (value.getLargeImage() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLargeImage());
                }

                if (value.getPreviewImage() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPreviewImage());
                }

                // isCreated is stored as 1 or 0, which is what the isCreated = 1 filter in
                // getCallers relies on.
                stmt.bindLong(6, value.isCreated() ? 1 : 0);
                stmt.bindLong(7, value.getCallType());
                // Field and column names differ: timestamp goes to timeSettedAt, callerId to pk,
                // userName to name and previewImage to imgPreviewUrl.
                stmt.bindLong(8, value.getTimestamp());
                stmt.bindLong(9, value.getMinutes());
                stmt.bindLong(10, value.getSeconds());
            }
        };
        this.__insertionAdapterOfCaller_1 = new EntityInsertionAdapter<Caller>(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `FakeCaller`(`pk`,`name`,`phoneNumber`,`largeImage`,`imgPreviewUrl`,`isCreated`,`callType`,`timeSettedAt`,`minutes`,`seconds`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds exactly as the IGNORE adapter does; only the conflict clause in the query
            // differs.
            public void bind(SupportSQLiteStatement stmt, Caller value) {
                if (value.getCallerId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCallerId());
                }

                if (value.getUserName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUserName());
                }

                if (value.getPhoneNumber() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPhoneNumber());
                }

                if (value.getLargeImage() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLargeImage());
                }

                if (value.getPreviewImage() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPreviewImage());
                }

                stmt.bindLong(6, value.isCreated() ? 1 : 0);
                stmt.bindLong(7, value.getCallType());
                stmt.bindLong(8, value.getTimestamp());
                stmt.bindLong(9, value.getMinutes());
                stmt.bindLong(10, value.getSeconds());
            }
        };
        this.__updateAdapterOfCaller = new EntityDeletionOrUpdateAdapter<Caller>(__db) {
            public String createQuery() {
                // pk appears in both SET and WHERE, so the key is rewritten with the same value. A
                // Caller whose pk has no row changes nothing.
                return "UPDATE OR ABORT `FakeCaller` SET `pk` = ?,`name` = ?,`phoneNumber` = ?,`largeImage` = ?,`imgPreviewUrl` = ?,`isCreated` = ?,`callType` = ?,`timeSettedAt` = ?,`minutes` = ?,`seconds` = ? WHERE `pk` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, Caller value) {
                if (value.getCallerId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCallerId());
                }

                if (value.getUserName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUserName());
                }

                if (value.getPhoneNumber() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPhoneNumber());
                }

                if (value.getLargeImage() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLargeImage());
                }

                if (value.getPreviewImage() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPreviewImage());
                }

                stmt.bindLong(6, value.isCreated() ? 1 : 0);
                stmt.bindLong(7, value.getCallType());
                stmt.bindLong(8, value.getTimestamp());
                stmt.bindLong(9, value.getMinutes());
                stmt.bindLong(10, value.getSeconds());
                // Parameter 11 is the WHERE value, bound from the same caller id as parameter 1.
                if (value.getCallerId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getCallerId());
                }

            }
        };
        this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM FakeCaller WHERE pk=?";
            }
        };
    }

    public Single<List<Caller>> getCallers() {
        // The statement is acquired when getCallers is called, but the query only runs on
        // subscription. It takes no arguments, hence 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM FakeCaller WHERE isCreated = 1", 0);
        return Single.fromCallable(new Callable<List<Caller>>() {
            public List<Caller> call() throws Exception {
                // Runs on the subscribing thread. Room refuses queries on the main thread unless
                // the builder allows them, and FakeCallDb's builder does not, so subscribe on a
                // background scheduler.
                Cursor _cursor = CallerDaoImpl.this.__db.query(_statement);
                List<Caller> _result;
                try {
                    // Column indices are looked up by name once, before the loop. A missing column
                    // throws IllegalArgumentException.
                    int _cursorIndexOfPk = _cursor.getColumnIndexOrThrow("pk");
                    int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("name");
                    int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phoneNumber");
                    int _cursorIndexOfLargeImage = _cursor.getColumnIndexOrThrow("largeImage");
                    int _cursorIndexOfPreviewImage = _cursor.getColumnIndexOrThrow("imgPreviewUrl");
                    int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("isCreated");
                    int _cursorIndexOfCallType = _cursor.getColumnIndexOrThrow("callType");
                    int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timeSettedAt");
                    int _cursorIndexOfMinutes = _cursor.getColumnIndexOrThrow("minutes");
                    int _cursorIndexOfSeconds = _cursor.getColumnIndexOrThrow("seconds");
                    // The list is presized to the cursor's row count. No matching rows gives an
                    // empty list, not an error.
                    _result = new ArrayList(_cursor.getCount());

                    while(_cursor.moveToNext()) {
                        Caller _item = new Caller();
                        _item.setCallerId(_cursor.getString(_cursorIndexOfPk));
                        _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
                        _item.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
                        _item.setLargeImage(_cursor.getString(_cursorIndexOfLargeImage));
                        _item.setPreviewImage(_cursor.getString(_cursorIndexOfPreviewImage));
                        // Any non-zero integer reads back as true.
                        _item.setCreated(_cursor.getInt(_cursorIndexOfCreated) != 0);
                        _item.setCallType(_cursor.getInt(_cursorIndexOfCallType));
                        _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
                        _item.setMinutes(_cursor.getInt(_cursorIndexOfMinutes));
                        _item.setSeconds(_cursor.getInt(_cursorIndexOfSeconds));
                        _result.add(_item);
                    }

                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                } finally {
                    // The cursor is closed and the statement returned to Room's pool even when
                    // mapping throws.
                    _cursor.close();
                    _statement.release();
                }

                return _result;
            }
        });
    }

    public Single<Caller> findByPk(String pk) {
        // One argument is bound at index 1. A null pk binds NULL, and pk=NULL is never true in
        // SQL, so that lookup always ends in EmptyResultSetException.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM FakeCaller WHERE pk=?", 1);
        int _argIndex = 1;
        if (pk == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pk);
        }

        return Single.fromCallable(new Callable<Caller>() {
            public Caller call() throws Exception {
                Cursor _cursor = CallerDaoImpl.this.__db.query(_statement);

                Caller _result;
                try {
                    int _cursorIndexOfPk = _cursor.getColumnIndexOrThrow("pk");
                    int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("name");
                    int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phoneNumber");
                    int _cursorIndexOfLargeImage = _cursor.getColumnIndexOrThrow("largeImage");
                    int _cursorIndexOfPreviewImage = _cursor.getColumnIndexOrThrow("imgPreviewUrl");
                    int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("isCreated");
                    int _cursorIndexOfCallType = _cursor.getColumnIndexOrThrow("callType");
                    int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timeSettedAt");
                    int _cursorIndexOfMinutes = _cursor.getColumnIndexOrThrow("minutes");
                    int _cursorIndexOfSeconds = _cursor.getColumnIndexOrThrow("seconds");
                    // Only the first row is mapped; pk is the primary key, so at most one row can
                    // match.
                    if (_cursor.moveToFirst()) {
                        _result = new Caller();
                        _result.setCallerId(_cursor.getString(_cursorIndexOfPk));
                        _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
                        _result.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
                        _result.setLargeImage(_cursor.getString(_cursorIndexOfLargeImage));
                        _result.setPreviewImage(_cursor.getString(_cursorIndexOfPreviewImage));
                        _result.setCreated(_cursor.getInt(_cursorIndexOfCreated) != 0);
                        _result.setCallType(_cursor.getInt(_cursorIndexOfCallType));
                        _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
                        _result.setMinutes(_cursor.getInt(_cursorIndexOfMinutes));
                        _result.setSeconds(_cursor.getInt(_cursorIndexOfSeconds));
                    } else {
                        _result = null;
                    }

                    // A missing row becomes an EmptyResultSetException error on the Single rather
                    // than a null value, which an RxJava 2 Single cannot emit.
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                } finally {
                    _cursor.close();
                    _statement.release();
                }

                return _result;
            }
        });
    }

    public void insert(Caller caller) {
        // If the adapter throws, endTransaction runs without setTransactionSuccessful having been
        // called, so the write rolls back.
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfCaller.insert(caller);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public void insertAll(List<Caller> callers) {
        this.__db.beginTransaction();

        try {
            // The whole list is written in one transaction, so either every row is stored or none
            // is. An empty list writes nothing.
            this.__insertionAdapterOfCaller_1.insert(callers);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public void update(Caller caller) {
        this.__db.beginTransaction();

        try {
            // handle returns the number of changed rows, which is dropped here, so the caller
            // cannot tell whether any row matched.
            this.__updateAdapterOfCaller.handle(caller);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }
}
