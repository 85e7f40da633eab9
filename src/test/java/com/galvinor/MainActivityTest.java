package com.galvinor;

import android.support.design.widget.TabLayout;

import com.facebook.AccessToken;
import com.galvinor.youlike.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void startSignsInAndShowsThreeTabs() {
        startApp();
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_likes"));
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Videos", tabs.getTabAt(0).getText());
        assertEquals("Favorite pages", tabs.getTabAt(1).getText());
        assertEquals("Liked pages", tabs.getTabAt(2).getText());
    }
}
