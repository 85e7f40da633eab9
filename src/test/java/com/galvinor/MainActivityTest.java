package com.galvinor;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.facebook.AccessToken;
import com.galvinor.activities.MainActivity;
import com.galvinor.youlike.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import graph.GraphServer;
import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static GraphServer graph;

    @BeforeClass
    public static void startGraph() throws Exception {
        graph = Phone.startGraph();
    }

    @AfterClass
    public static void stopGraph() {
        graph.stop();
    }

    @Before
    public void signOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void startSignsInAndShowsThreeTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.signIn(main);
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_likes"));
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Videos", tabs.getTabAt(0).getText());
        assertEquals("Favorite pages", tabs.getTabAt(1).getText());
        assertEquals("Liked pages", tabs.getTabAt(2).getText());
        RecyclerView feed = main.findViewById(R.id.FeedsRecyclerView);
        Phone.waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
    }
}
