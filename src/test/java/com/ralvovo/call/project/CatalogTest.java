package com.ralvovo.call.project;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fakecall.alien.prank.video.call.ufo.fake.phone.R;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;
import com.ralvovo.call.project.view.activities.MainFakeFakeCallActivity;
import com.ralvovo.call.project.view.sheets.CallerGridFragment;
import com.ralvovo.call.project.view.sheets.CallerListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        AppHost.resetSubscribed();
        System.setProperty("fakecall.api.url", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("fakecall.api.url");
        server.shutdown();
    }

    private RecyclerView catalog() throws Exception {
        MainFakeFakeCallActivity main = AppHost.launch();
        return AppHost.recycler(AppHost.fragment(main, CallerGridFragment.class));
    }

    @Test
    public void catalogFromTheApiIsShownAndCached() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"content\": ["
                + "{\"id\": \"n1\", \"user_name\": \"Nova\", \"phone_number\": \"1\", \"preview_image\": \"p1\"},"
                + "{\"id\": \"n2\", \"user_name\": \"Orbit\", \"phone_number\": \"2\", \"large_image\": \"l2\"}]}"));

        RecyclerView grid = catalog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("/files/fakecall/alien/example.json", server.takeRequest().getPath());
        assertEquals(View.GONE, ((View) grid.getParent()).findViewById(R.id.progress).getVisibility());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Nova", "Orbit"), AppHost.names(grid));
        Caller row = AppHost.query(dao -> dao.findByPk("n1"));
        assertEquals("Nova", row.getUserName());
        assertEquals("p1", row.getPreviewImage());
        assertEquals("l2", AppHost.query(dao -> dao.findByPk("n2")).getLargeImage());
    }

    @Test
    public void apiFailureFallsBackToTheBundledCatalog() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));

        RecyclerView grid = catalog();

        assertEquals(Arrays.asList("Green Alien", "UFO Captain", "Grey Visitor", "Martian Pilot"), AppHost.names(grid));
    }

    @Test
    public void withoutNetworkTheBundledCatalogIsShownUnasked() throws Exception {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        RecyclerView grid = catalog();

        assertEquals(Arrays.asList("Green Alien", "UFO Captain", "Grey Visitor", "Martian Pilot"), AppHost.names(grid));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void createdTabListsOnlyCreatedCallers() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        AppHost.store(AppHost.caller("c1", "Made By Me", true), AppHost.caller("c2", "From Catalog", false));

        MainFakeFakeCallActivity main = AppHost.launch();
        RecyclerView list = AppHost.recycler(AppHost.fragment(main, CallerListFragment.class));

        assertEquals(Arrays.asList("Made By Me", "Add caller"), AppHost.names(list));
    }
}
