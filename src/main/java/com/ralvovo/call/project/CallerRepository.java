package com.ralvovo.call.project;

import android.annotation.SuppressLint;

import com.ralvovo.call.project.model.fakecallDatabase.FakeCallDb;
import com.ralvovo.call.project.model.fakecallDatabase.dao.CallerDao;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import timber.log.Timber;

/**
 * One access point to the callers stored in the database, and the caller that waits for its call.
 */
@SuppressLint("CheckResult")
public class CallerRepository {

    private static CallerRepository instance;
    private final CallerDao dao;
    private Caller currentCaller;

    private CallerRepository(CallerDao dao) {
        this.dao = dao;
    }

    public static synchronized CallerRepository getInstance() {
        if (instance == null) {
            instance = new CallerRepository(FakeCallDb.getInstance().getCallerDao());
        }
        return instance;
    }

    public Single<List<Caller>> getAllCallers() {
        return dao.getCallers();
    }

    public Single<Caller> getCaller(String id) {
        return dao.findByPk(id);
    }

    /*
     * Runs on the calling thread; the view model calls it on the io thread already.
     * */
    public void save(List<Caller> callers) {
        dao.insertAll(callers);
    }

    @SuppressWarnings("unchecked")
    public void insert(Caller caller) {
        Single.just(caller)
                .subscribeOn(Schedulers.io())
                .subscribe(CallerConsumer.create(dao), Timber::e);
    }

    /*
     * Writes the caller's edited fields and its schedule to its row, adding the row first when the
     * caller has none (a caller of the bundled catalog); an existing row is left to the update.
     * */
    public void update(Caller caller) {
        Completable.fromAction(() -> {
            dao.insert(caller);
            dao.update(caller);
        })
                .subscribeOn(Schedulers.io())
                .subscribe(() -> Timber.d("caller updated"), Timber::e);
    }

    public void setCurrentCaller(Caller caller) {
        currentCaller = caller;
    }

    public Caller getCurrentCaller() {
        return currentCaller;
    }
}
