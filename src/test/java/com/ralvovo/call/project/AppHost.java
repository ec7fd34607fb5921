package com.ralvovo.call.project;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;
import com.ralvovo.call.project.model.fakecallApi.RetrofitClient;
import com.ralvovo.call.project.model.fakecallDatabase.dao.CallerDao;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.ralvovo.call.project.model.fakecallDatabase.FakeCallDb;
import com.ralvovo.call.project.view.activities.MainFakeFakeCallActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app in Robolectric: media info for the ringtone, fresh static
 * singletons for each run, and waiting for the io threads while the main looper is idled.
 */
public final class AppHost {

    private AppHost() {
    }

    public static void reset() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        BillingClient.resetForTest();
        clear(FakeCallDb.class, "instance");
        clear(CallerRepository.class, "instance");
        clear(RetrofitClient.class, "retrofit");
    }

    /** reset() for the call screens, which animate forever: subscribed, frames paused, timers on the clock. */
    public static void frames(Scheduler clock) throws Exception {
        resetSubscribed();
        ShadowChoreographer.setPaused(true);
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    /** reset(), then the test's own record of the subscription, for the jobs behind the offer. */
    public static void resetSubscribed() throws Exception {
        reset();
        BillingClient.recordPurchaseForTest("com.alisusasaali");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Starts the app from the manifest's launcher intent, lets billing connect and follows the
     * splash screen's hand-over to the main screen, which it returns.
     */
    public static MainFakeFakeCallActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        launch.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        start(launch);
        return start(nextStartedActivity());
    }

    /** Waits for the next activity that the app starts and returns its intent. */
    public static Intent nextStartedActivity() throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that an intent names, as the framework would, and shows it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The fragment of that type that a screen holds, or null. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The callers recycler of a tab's fragment, once its adapter is set. */
    public static RecyclerView recycler(Fragment tab) throws InterruptedException {
        RecyclerView recycler = tab.getView().findViewById(R.id.recycler);
        await(() -> recycler.getAdapter() != null);
        return recycler;
    }

    /** Binds position i of the recycler's adapter to a new cell and returns the cell. */
    public static View cell(RecyclerView recycler, int i) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** The names the recycler's cells show. */
    public static List<String> names(RecyclerView recycler) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            names.add(((TextView) cell(recycler, i).findViewById(R.id.user_name)).getText().toString());
        }
        return names;
    }

    public static Caller caller(String id, String name, boolean created) {
        Caller caller = new Caller();
        caller.setCallerId(id);
        caller.setUserName(name);
        caller.setPhoneNumber("555");
        caller.setCreated(created);
        return caller;
    }

    /** Stores callers through the app's insertAll, off the main thread as Room requires. */
    public static void store(Caller... callers) {
        Completable.fromAction(() -> FakeCallDb.getInstance().getCallerDao().insertAll(Arrays.asList(callers)))
                .subscribeOn(Schedulers.io()).blockingAwait();
    }

    /** Runs a database query off the main thread and returns its result. */
    public static <T> T query(Function<CallerDao, Single<T>> query) {
        return query.apply(FakeCallDb.getInstance().getCallerDao()).subscribeOn(Schedulers.io()).blockingGet();
    }
}
