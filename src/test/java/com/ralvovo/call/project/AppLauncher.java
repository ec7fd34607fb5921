package com.ralvovo.call.project;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvovo.call.project.view.activities.MainFakeFakeCallActivity;
import com.ralvovo.call.project.view.sheets.CallerGridFragment;
import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as a phone's launcher does and prints what the main screen shows.
 * Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        AppHost.reset();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        launch.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        System.out.println("launching " + info.activityInfo.name);
        AppHost.start(launch);

        Intent[] next = new Intent[1];
        AppHost.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        MainFakeFakeCallActivity main = AppHost.start(next[0]);
        System.out.println("main screen, subscription=" + next[0].getBooleanExtra("subscription", false));

        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab: " + tabs.getTabAt(i).getText());
        }
        RecyclerView grid = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CallerGridFragment) {
                grid = fragment.getView().findViewById(R.id.recycler);
            }
        }
        RecyclerView catalog = grid;
        AppHost.await(() -> catalog.getAdapter() != null);
        RecyclerView.Adapter adapter = catalog.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(catalog, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            System.out.println("caller: " + ((TextView) holder.itemView.findViewById(R.id.user_name)).getText());
        }
        View offer = main.findViewById(R.id.subscribe_btn);
        System.out.println("subscription offer up: " + (offer != null && offer.isShown()));
    }
}
