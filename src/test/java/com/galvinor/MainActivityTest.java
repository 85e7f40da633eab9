/*
 * Runs the app through the inherited startApp and checks what a user meets first. The sign-in must
 * leave a Facebook token that holds the user_likes permission, with the Videos, Favorite pages and
 * Liked pages tabs in that order. The settings screen, opened from the menu, must store each row
 * the user ticks in the default shared preferences.
 */
package com.galvinor;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.galvinor.activities.SettingsActivity;
import com.galvinor.youlike.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    @Test
    public void settingsScreenStoresWhatIsChecked() {
        startApp();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = next(main, SettingsActivity.class);
        ListView list = settings.getListView();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        String[] keys = {"PlayInHD", "AutoFitScreen", "HDThumbnails"};
        for (int i = 0; i < keys.length; i++) {
            // The read uses a default of true, so it passes only if the key is already stored as
            // false, not merely absent.
            assertFalse(preferences.getBoolean(keys[i], true));
            // Clicking row i takes that row to be the one for keys[i]; the read-back with a
            // default of false then passes only on a stored true.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            assertTrue(preferences.getBoolean(keys[i], false));
        }
    }
}
