/*
 * Drives the page screens of the running app. Before each test, a wrapped RequestHandler is put
 * into its static instance field, and it is cleared after. It records every request url with its
 * parameters and counts each answer once the app's own listener has handled it. The tests select
 * tabs, tap, long-press and type into the search dialog, then wait on the adapters and toasts the
 * app produces. They read the app's static state directly: ThreeFragment.pages_id holds the
 * favorite ids, with a newly added one at index 0, and OneFragment.default_page_id holds the
 * default page. Pausing the controller makes the app write its files, which the tests read back.
 */
package com.galvinor;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.galvinor.fragments.OneFragment;
import com.galvinor.fragments.ThreeFragment;
import com.galvinor.services.RequestHandler;
import com.galvinor.services.RequestListener;
import com.galvinor.youlike.R;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import phone.Phone;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The liked, favorite and searched pages, and the default page, as a user reaches them. */
public class PagesTest extends AppTest {

    /**
     * These are the six favorite ids the app keeps out of the 21 it asks for at start, in the
     * order pages_id holds them.
     */
    private static final List<String> KNOWN_FAVORITES = asList("221317851322226", "784046145005746",
            "603024626445710", "779688168827564", "1059991714011077", "541483892622947");

    private final List<String> sent = new ArrayList<>();
    private int answered;

    /**
     * Makes the app's RequestHandler note in sent each url, with its parameters, that it asks for,
     * and count in answered the answers the app has taken in.
     */
    @Before
    public void recordRequests() throws Exception {
        // The field is static, so set takes null as its target. The subclass still calls
        // super.makeRequest, so real requests go out and only the listener is wrapped.
        requestHandler().set(null, new RequestHandler() {
            @Override
            public void makeRequest(Context context, String url, RequestParams params, final RequestListener listener) {
                sent.add(url + " " + params);
                // answered is raised only after the app's listener returns, so answered ==
                // sent.size() means every answer has been taken in, not just received.
                super.makeRequest(context, url, params, new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                        listener.onSuccess(statusCode, headers, res);
                        answered++;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        listener.onFailure(statusCode, headers, throwable, errorResponse);
                        answered++;
                    }
                });
            }
        });
    }

    @After
    public void stopRecording() throws Exception {
        // Takes the recording handler out of the static field so it does not carry into the next
        // test.
        requestHandler().set(null, null);
    }

    @Test
    public void likedPagesLoadAsTheyScrollAndOpenOrKeepAPage() {
        start();
        main.tabLayout.getTabAt(2).select();
        RecyclerView liked = main.findViewById(R.id.likedPagesRecyclerView);
        // The first load shows 10 liked pages. Scrolling to the last of them brings the total to
        // 12, and scrolling to the 12th finds no more and shows "No more pages".
        assertEquals(10, liked.getAdapter().getItemCount());
        liked.scrollToPosition(9);
        Phone.waitUntil(() -> liked.getAdapter().getItemCount() == 12);
        liked.scrollToPosition(11);
        Phone.waitUntil(() -> shows(main.findViewById(R.id.main_view), "No more pages"));

        liked.scrollToPosition(0);
        // The rows must be laid out again at the top, because row looks only at laid-out children
        // and would return null otherwise.
        idle();
        row(liked, "Wildlife Moments").performClick();
        showsPage("Wildlife Moments", "Otter family learns to swim");

        row(liked, "Cats Daily").performLongClick();
        assertTrue(shows(dialog().getWindow().getDecorView(), "Cats Daily"));
        // In the liked tab's long-press dialog, positive adds the page to favorites at index 0 of
        // pages_id, and negative makes it the default page.
        press(BUTTON_POSITIVE);
        assertEquals("900000000000101", ThreeFragment.pages_id.get(0));
        assertEquals("Added to favorite", ShadowToast.getTextOfLatestToast());
        RecyclerView favorites = main.findViewById(R.id.favoritePagesRecyclerView);
        Phone.waitUntil(() -> favorites.getAdapter().getItemCount() == 7 && row(favorites, "Cats Daily") != null);
        // Keeps the current adapter so the wait below can tell that adding the same page twice
        // still reloads the favorites. The frequency check shows the id is not stored twice.
        Object reloaded = favorites.getAdapter();
        row(liked, "Cats Daily").performLongClick();
        press(BUTTON_POSITIVE);
        assertEquals(1, Collections.frequency(ThreeFragment.pages_id, "900000000000101"));
        Phone.waitUntil(() -> favorites.getAdapter() != reloaded);

        row(liked, "Funny Cats").performLongClick();
        press(BUTTON_NEGATIVE);
        assertEquals("900000000000102", OneFragment.default_page_id);
        assertEquals("Funny Cats is set as default page", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favoritePagesDropUnknownIdsAndAreSavedOnPause() throws Exception {
        start();
        // The first request with an ids parameter is the favorites lookup. Splitting from "&ids="
        // on commas counts 21 ids, and pages_id keeps only the six known ones, so 6 rows show.
        String asked = sent.stream().filter(request -> request.contains("&ids=")).findFirst().get();
        assertEquals(21, asked.substring(asked.indexOf("&ids=")).split(",").length);
        assertEquals(KNOWN_FAVORITES, ThreeFragment.pages_id);
        RecyclerView favorites = main.findViewById(R.id.favoritePagesRecyclerView);
        assertEquals(6, favorites.getAdapter().getItemCount());

        main.tabLayout.getTabAt(1).select();
        row(favorites, "Street Food World").performClick();
        showsPage("Street Food World", "Noodles pulled by hand");

        row(favorites, "Football Skills Daily").performLongClick();
        // Positive in the favorites dialog removes the page, here 603024626445710, which leaves
        // five ids in their old order.
        press(BUTTON_POSITIVE);
        List<String> left = new ArrayList<>(KNOWN_FAVORITES);
        left.remove("603024626445710");
        assertEquals(left, ThreeFragment.pages_id);
        assertEquals(5, favorites.getAdapter().getItemCount());

        // Pausing writes the ids to data.txt, each followed by a comma. Resuming reloads the same
        // five pages into a new adapter.
        controller.pause();
        File saved = new File(main.getFilesDir(), "data.txt");
        assertEquals(String.join(",", left) + ",", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        RecyclerView.Adapter<?> before = favorites.getAdapter();
        controller.resume();
        Phone.waitUntil(() -> favorites.getAdapter() != before && row(favorites, "Wildlife Moments") != null);
        assertEquals(left, ThreeFragment.pages_id);
        assertEquals(5, favorites.getAdapter().getItemCount());
    }

    @Test
    public void searchListsPagesByNameAsTheUserTypes() throws Exception {
        start();
        main.tabLayout.getTabAt(1).select();
        ListView results = search("cat");
        // Each key sends one page search, and its url holds the whole text typed so far.
        assertEquals(asList("search?q=c&type=page", "search?q=ca&type=page", "search?q=cat&type=page"), searches());
        assertEquals(3, results.getAdapter().getCount());
        View shown = dialog().getWindow().getDecorView();
        for (String text : asList("Cats Daily", "A new cat video every day.", "Funny Cats", "Cats being cats.",
                "Cat Lovers United", "For everyone who loves cats.")) {
            assertTrue(text, shows(shown, text));
        }
        // Clearing the field must send no request and keep the same adapter object, so the last
        // results stay listed.
        Object listed = results.getAdapter();
        ((EditText) shown.findViewById(R.id.searchView)).setText("");
        idle();
        assertEquals(3, searches().size());
        assertSame(listed, results.getAdapter());

        // In the search dialog, positive opens the page and negative adds it to favorites, the
        // reverse of the liked tab's dialog. Funny Cats has no videos, so showsPage waits for no
        // row and a No videos toast follows.
        results.performItemClick(results.getChildAt(1), 1, 1);
        press(BUTTON_POSITIVE);
        showsPage("Funny Cats", null);
        Phone.waitUntil(() -> "No videos".equals(ShadowToast.getTextOfLatestToast()));

        results = search("cat");
        results.performItemClick(results.getChildAt(2), 2, 2);
        press(BUTTON_NEGATIVE);
        assertEquals("900000000000104", ThreeFragment.pages_id.get(0));
        RecyclerView favorites = main.findViewById(R.id.favoritePagesRecyclerView);
        Phone.waitUntil(() -> favorites.getAdapter().getItemCount() == 7 && row(favorites, "Cat Lovers United") != null);
    }

    @Test
    public void searchShowsOnlyTheLastTextsPagesWhenTypingOutrunsTheAnswers() throws Exception {
        start();
        main.tabLayout.getTabAt(1).select();
        shadowOf(main).clickMenuItem(R.id.action_search);
        EditText input = dialog().findViewById(R.id.searchView);
        ListView results = dialog().findViewById(R.id.searched_pages_listview);
        shadowOf(main).setCurrentFocus(input);
        // The keys are appended back to back without waiting, unlike search, so later keys are
        // typed before earlier searches are answered.
        for (char key : "cat".toCharArray()) {
            input.append(String.valueOf(key));
        }
        // All three searches are answered before the app takes any answer in.
        Thread.sleep(500);
        // sent and answered count every request since start, not only searches, so equality means
        // nothing is pending. The list must then show the three pages for the final text.
        Phone.waitUntil(() -> answered == sent.size());
        assertEquals(3, results.getAdapter().getCount());
    }

    @Test
    public void aLongPressOffersAPagesChoicesWithoutOpeningIt() {
        start();
        main.tabLayout.getTabAt(1).select();
        idle();
        // longPress sends real touch events rather than calling performLongClick, so the tap
        // handling gets its chance too. The selected tab must stay put instead of moving to Videos
        // at 0.
        longPress(row(main.findViewById(R.id.favoritePagesRecyclerView), "Wildlife Moments"));
        assertTrue(shows(dialog().getWindow().getDecorView(), "Wildlife Moments"));
        assertEquals(1, main.tabLayout.getSelectedTabPosition());
        dialog().dismiss();

        main.tabLayout.getTabAt(2).select();
        idle();
        longPress(row(main.findViewById(R.id.likedPagesRecyclerView), "Cats Daily"));
        assertTrue(shows(dialog().getWindow().getDecorView(), "Cats Daily"));
        assertEquals(2, main.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void theDefaultPageIsSavedOnPauseAndOpensOnTheNextStart() throws Exception {
        start();
        RecyclerView favorites = main.findViewById(R.id.favoritePagesRecyclerView);
        row(favorites, "Wildlife Moments").performLongClick();
        // Negative in the favorites dialog sets the default page. Pausing writes it to
        // OneFragment.FILENAME as the id and the name, each followed by a comma.
        press(BUTTON_NEGATIVE);
        assertEquals("Wildlife Moments is set as default page", ShadowToast.getTextOfLatestToast());
        controller.pause();
        File saved = new File(main.getFilesDir(), OneFragment.FILENAME);
        assertEquals("779688168827564,Wildlife Moments,", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        controller.stop().destroy();

        // After a full stop and a sign-out, the fresh start must read the saved default back and
        // open that page's videos.
        signOut();
        start();
        assertEquals("Wildlife Moments", title());
        assertTrue(shows(main.findViewById(R.id.FeedsRecyclerView), "Otter family learns to swim"));
    }

    /** Starts the app and waits until the liked and favorite pages have their first rows. */
    private void start() {
        startApp();
        RecyclerView liked = main.findViewById(R.id.likedPagesRecyclerView);
        RecyclerView favorites = main.findViewById(R.id.favoritePagesRecyclerView);
        // getChildCount counts laid-out rows, so this waits for both lists to be drawn, not merely
        // filled.
        Phone.waitUntil(() -> liked.getChildCount() > 0 && favorites.getChildCount() > 0);
    }

    private static void idle() {
        // Runs everything posted to the main looper, so clicks and dialog actions take effect
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The laid-out row of list that shows this page name, or null. */
    private static View row(RecyclerView list, String name) {
        // A page scrolled off screen has no child here, so callers scroll to it first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Presses row as a finger does: down, held past the long-press time, then up. */
    private static void longPress(View row) {
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the main looper past the long-press timeout, with 200 ms of slack, lets the
        // callback posted on the down event run before the up arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        // The up keeps the down's start time, as the events of one gesture do.
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private String title() {
        // String.valueOf turns a missing title into "null" instead of throwing, so a wait can
        // compare it safely on every check.
        return String.valueOf(((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
    }

    private static AlertDialog dialog() {
        // Returns the latest dialog shown; both the search dialog and the long-press dialogs are
        // read through it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        // The idle after the click lets the work the button posts run before the caller checks
        // pages_id or toasts.
        dialog().getButton(button).performClick();
        idle();
    }

    /** Waits until the Videos tab is selected, titled with the page's name and showing firstRow. */
    private void showsPage(String name, String firstRow) {
        RecyclerView feed = main.findViewById(R.id.FeedsRecyclerView);
        Phone.waitUntil(() -> main.tabLayout.getSelectedTabPosition() == 0 && name.equals(title())
                && (firstRow == null || shows(feed, firstRow)));
    }

    /** Opens the search dialog and types text into it a key at a time, each answer listed. */
    private ListView search(String text) {
        shadowOf(main).clickMenuItem(R.id.action_search);
        EditText input = dialog().findViewById(R.id.searchView);
        ListView results = dialog().findViewById(R.id.searched_pages_listview);
        // The user's typing focuses the field; Robolectric reports focus only when told.
        shadowOf(main).setCurrentFocus(input);
        for (char key : text.toCharArray()) {
            Object before = results.getAdapter();
            input.append(String.valueOf(key));
            // Waiting for a new adapter after each key makes every search answer appear before the
            // next key is typed.
            Phone.waitUntil(() -> results.getAdapter() != before);
        }
        return results;
    }

    private List<String> searches() {
        List<String> searches = new ArrayList<>();
        for (String url : sent) {
            if (url.contains("/search?")) {
                // Each entry is the url, a space, then the params. Keeping from "search?" up to
                // that space turns ".../search?q=ca&type=page params" into
                // "search?q=ca&type=page".
                searches.add(url.substring(url.indexOf("search?"), url.indexOf(' ')));
            }
        }
        return searches;
    }

    private static Field requestHandler() throws Exception {
        // RequestHandler's private static instance is made accessible so the tests can swap the
        // handler in and out.
        Field instance = RequestHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance;
    }
}
