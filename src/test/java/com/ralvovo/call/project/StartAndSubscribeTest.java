package com.ralvovo.call.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;
import com.ralvovo.call.project.view.activities.MainFakeFakeCallActivity;
import com.ralvovo.call.project.view.sheets.VendingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartAndSubscribeTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    private static Fragment offer(MainFakeFakeCallActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.vending_container);
    }

    private static int appBarOffset(MainFakeFakeCallActivity main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppBarLayout bar = main.findViewById(R.id.app_bar);
        return ((AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) bar.getLayoutParams()).getBehavior()).getTopAndBottomOffset();
    }

    @Test
    public void unpaidStartShowsTheTabsUnderTheOffer() throws Exception {
        MainFakeFakeCallActivity main = AppHost.launch();

        assertFalse(main.getIntent().getBooleanExtra("subscription", true));
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Default callers", tabs.getTabAt(0).getText());
        assertEquals("Created callers", tabs.getTabAt(1).getText());
        assertTrue(offer(main) instanceof VendingFragment);
        assertTrue(main.findViewById(R.id.gif_container).isShown());
    }

    @Test
    public void subscribedStartHasNoOfferAndMainRemovesOneThatIsUp() throws Exception {
        BillingClient.recordPurchaseForTest("com.alisusasaali");
        MainFakeFakeCallActivity main = AppHost.launch();

        assertTrue(main.getIntent().getBooleanExtra("subscription", false));
        assertNull(offer(main));

        MainFakeFakeCallActivity stale = AppHost.start(new Intent(main, MainFakeFakeCallActivity.class).putExtra("subscription", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(offer(stale));
    }

    @Test
    public void tappingTheOfferSubscribesOnlyOnceBought() throws Exception {
        MainFakeFakeCallActivity main = AppHost.launch();
        assertTrue(appBarOffset(main) < 0);

        main.findViewById(R.id.gif_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offer(main) instanceof VendingFragment);

        BillingClient.recordPurchaseForTest("com.alisusasaali");
        main.findViewById(R.id.gif_container).performClick();
        assertEquals(0, appBarOffset(main));
        assertNull(offer(main));
    }

    @Test
    public void closingTheOfferFinishesTheMainScreen() throws Exception {
        MainFakeFakeCallActivity main = AppHost.launch();

        main.findViewById(R.id.close).performClick();

        assertTrue(main.isFinishing());
    }
}
