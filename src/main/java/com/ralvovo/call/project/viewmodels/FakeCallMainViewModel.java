/*
 * Supplies two caller lists to the UI as LiveData. The first is a catalogue fetched from the
 * remote API and saved through the repository, or read from a bundled raw JSON file when offline
 * or when the request fails. The second is the list stored in the local database. Each LiveData is
 * created on the first getter call, and that call starts its only load. Results are delivered with
 * postValue from background threads. Insert and update are passed straight to the CallerRepository
 * singleton.
 */
package com.ralvovo.call.project.viewmodels;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.ralvovo.call.project.CallerRepository;
import com.ralvovo.call.project.helpers.AppUtils;
import com.ralvovo.call.project.model.fakecallApi.FakeCallerApi;
import com.ralvovo.call.project.model.fakecallApi.RetrofitClient;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.ralvovo.call.project.model.response.CallerResponse;
import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;
import com.google.gson.GsonBuilder;

import timber.log.Timber;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@SuppressLint("CheckResult")
public class FakeCallMainViewModel extends AndroidViewModel {

    /**
     * The application context is held rather than an activity context, because this ViewModel
     * lives longer than any single activity.
     */
    private Context appContext;
    private MutableLiveData<List<Caller>> callersLiveData;
    private MutableLiveData<List<Caller>> databaseCallersLiveData;
    private CallerRepository repository = CallerRepository.getInstance();

    public FakeCallMainViewModel(Application application) {
        super(application);

        appContext = application.getApplicationContext();
    }

    /*
     * Parse callers json string
     * */
    private CallerResponse parseCaller(String json) {
        // The whole JSON document must match the shape of CallerResponse; its caller list is read
        // afterwards with getCallers.
        return new GsonBuilder()
                .create()
                .fromJson(json, CallerResponse.class);
    }

    /*
     * Read the stream of the raw json file into a string
     * */
    private String readStream(InputStream inputStream) {
        // Reads the stream with one read call into a buffer sized by available(). On IOException
        // the stack trace is printed and an empty string is returned.
        try {
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, "UTF-8");
        } catch (IOException err) {
            err.printStackTrace();
        }
        return "";
    }
    
    private void loadCallersFromApi() {

        // Fetches the callers on an io thread and unwraps the list from the response. On any error
        // it logs and falls back to the raw file, so callersLiveData still gets a value.
        RetrofitClient.getRetrofit()
                .create(FakeCallerApi.class)
                .getCallers()
                .subscribeOn(Schedulers.io())
                .map(CallerResponse::getCallers)
                .subscribe(callers -> {

                    // The callers are saved to the repository before they are posted to observers.
                    saveCallers(callers);
                    // postValue is used because this subscriber runs on the io thread and no
                    // observeOn is applied.
                    callersLiveData.postValue(callers);
                }, err -> {

                    Timber.e(err);
                    loadCallersFromRaw();
                });
    }

    private void loadCallersFromRaw() {

        // Single.just opens the raw resource stream on the calling thread. Only the reading and
        // parsing run on the io scheduler.
        Single.just(appContext.getResources().openRawResource(R.raw.example))
                .subscribeOn(Schedulers.io())
                .map(this::readStream)
                .map(callersJson -> parseCaller(callersJson).getCallers())
                .subscribe(
                        callers -> callersLiveData.postValue(callers), Timber::e);
    }

    private void saveCallers(List<Caller> callers) {
        repository.save(callers);
    }

    private void loadDatabaseCallers() {

        CallerRepository.getInstance().getAllCallers()
                .subscribeOn(Schedulers.io())
                .subscribe(
                        callers -> databaseCallersLiveData.postValue(callers), Timber::e);
    }

    /*
     * Returns the callers loaded from the api when the network is
     * available, otherwise from the bundled raw json file
     * */
    public MutableLiveData<List<Caller>> getCallers() {

        // Only the first call starts a load; later calls return the same LiveData. The network
        // check decides once whether the API or the raw file is the source.
        if (callersLiveData == null) {

            callersLiveData = new MutableLiveData<>();

            if (AppUtils.isNetworkAvailable())
                loadCallersFromApi();
            else
                loadCallersFromRaw();
        }

        return callersLiveData;
    }

    /*
     * @param caller The entity to be updated
     * */
    public void updateCaller(Caller caller) {
        repository.update(caller);
    }

    /*
     * Returns the callers saved in the database.
     * */
    public MutableLiveData<List<Caller>> getDatabaseCallers() {

        // Same one-time pattern: the database list is loaded once per ViewModel instance.
        if (databaseCallersLiveData == null) {

            databaseCallersLiveData = new MutableLiveData<>();

            loadDatabaseCallers();
        }

        return databaseCallersLiveData;
    }

    /*
     * @param caller the Entity object needed to be inserted
     * */
    public void insertCaller(Caller caller) {
        CallerRepository.getInstance().insert(caller);
    }

}
