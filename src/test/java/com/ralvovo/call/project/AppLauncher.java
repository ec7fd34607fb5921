/*
 * Goes through AppHost's launch. It then prints the subscription flag in the main screen's intent,
 * each tab title, the name in every cell of the catalog grid, and whether the subscribe button is
 * shown. Nothing is asserted, so the output only reports what the screen holds.
 */
package com.ralvovo.call.project;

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

/**
 * Starts the app in Robolectric as a phone's launcher does and prints what the main screen shows.
 * Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Uses plain reset, so no purchase is recorded, unlike the tests that use resetSubscribed.
        AppHost.reset();
        MainFakeFakeCallActivity main = AppHost.launch();
        System.out.println("main screen, subscription=" + main.getIntent().getBooleanExtra("subscription", false));

        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab: " + tabs.getTabAt(i).getText());
        }
        RecyclerView grid = null;
        // The last CallerGridFragment found wins. If none is found, grid stays null and the await
        // below fails with a NullPointerException.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CallerGridFragment) {
                grid = fragment.getView().findViewById(R.id.recycler);
            }
        }
        // An effectively final copy, so the lambda can read it.
        RecyclerView catalog = grid;
        AppHost.await(() -> catalog.getAdapter() != null);
        RecyclerView.Adapter adapter = catalog.getAdapter();
        // Each position is created and bound directly, so every cell is read, including any add
        // cell, and not only those the RecyclerView has laid out.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(catalog, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            System.out.println("caller: " + ((TextView) holder.itemView.findViewById(R.id.user_name)).getText());
        }
        View offer = main.findViewById(R.id.subscribe_btn);
        // The null check covers a layout without the button. isShown is true only if the button
        // and all its ancestors are visible.
        System.out.println("subscription offer up: " + (offer != null && offer.isShown()));
    }
}
