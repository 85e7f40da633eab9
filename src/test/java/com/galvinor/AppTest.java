package com.galvinor;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.galvinor.activities.MainActivity;
import com.galvinor.youlike.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import graph.GraphServer;
import phone.Phone;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does: MainActivity, signed in through the stand-in, against a Graph
 * API stand-in of its own for each test class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static GraphServer graph;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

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

    /** Starts the app, signs in, and waits until the videos tab has its first rows. */
    protected MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Phone.signIn(main);
        RecyclerView feed = main.findViewById(R.id.FeedsRecyclerView);
        Phone.waitUntil(() -> feed.getAdapter() != null && feed.getChildCount() > 0);
        return main;
    }

    /** Starts the activity that from started last, with the intent it was given. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Whether root's view tree shows a text view with this text (a snackbar, say). */
    protected static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
