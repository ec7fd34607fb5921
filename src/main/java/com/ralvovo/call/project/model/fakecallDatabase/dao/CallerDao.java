/*
 * Room query contract for the FakeCaller table. Reads return Singles that fail when no row is
 * found, while writes are blocking calls that differ in how they handle an existing pk.
 */
package com.ralvovo.call.project.model.fakecallDatabase.dao;

import io.reactivex.Single;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;

import java.util.List;

@Dao
public interface CallerDao {

    /**
     * Only rows with isCreated set to 1 are listed.
     */
    @Query("SELECT * FROM FakeCaller WHERE isCreated = 1")
    Single<List<Caller>> getCallers();

    /**
     * IGNORE keeps an existing row with the same pk and drops the new one, whereas insertAll below
     * replaces it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(Caller caller);

    @Query("SELECT * FROM FakeCaller WHERE pk=:pk")
    Single<Caller> findByPk(String pk);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Caller> callers);

    @Update
    void update(Caller caller);
}
