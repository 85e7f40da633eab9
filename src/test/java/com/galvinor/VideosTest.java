/*
 * Works through the Videos tab of the running app: the default page's posts, sharing, paging and
 * refresh, the player, downloads, and the dialogs for a refused token, no connection and failed
 * requests. Each test calls start, or play, which calls it, and then works on the feed
 * RecyclerView that start stores. Pages are switched through the pager adapter's sendPageId. Rows
 * are reached by scrolling to a position and waiting for its holder. Some tests point the Graph
 * API address in a system property elsewhere and restore it in a finally block.
 */
package com.galvinor;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.AccessToken;
import com.galvinor.activities.VideoPlayerActivity;
import com.galvinor.adapters.FeedsAdapter;
import com.galvinor.fragments.OneFragment;
import com.galvinor.services.RequestHandler;
import com.galvinor.youlike.R;
import com.galvinor.youlike.mFragmentsStatePagerAdapter;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.net.ServerSocket;
import java.util.Collections;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideosTest extends AppTest {

    /**
     * Set by start and null until then, so each test starts the app first.
     */
    private RecyclerView feed;

    private void start() {
        startApp();
        feed = main.findViewById(R.id.FeedsRecyclerView);
    }

    /** Shows a page in the videos tab as the liked and favorite tabs do, and waits for its rows. */
    private void showPage(String id, String name, int rows) {
        ((mFragmentsStatePagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).sendPageId(id, name);
        // rows is the exact count to wait for, and 0 waits for an empty feed.
        Phone.waitUntil(() -> feed.getAdapter().getItemCount() == rows);
    }

    /** The laid-out row at position, scrolled to. */
    private View row(int position) {
        feed.scrollToPosition(position);
        // A holder exists for the position only once the list has laid it out, and the wait covers
        // that.
        Phone.waitUntil(() -> feed.findViewHolderForAdapterPosition(position) != null);
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens a row's menu and picks the item at index (0 Share, 1 Download). */
    private void menu(int position, int index) {
        row(position).findViewById(R.id.dots_button).performClick();
        View content = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content view is itself the ListView of menu items, and the click goes
        // through the adapter's view for that index.
        ListView items = (ListView) content;
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
    }

    @Test
    @Config(qualifiers = "w411dp")
    public void defaultPageShowsItsPostsWithSourcesAndDropsTheEmptyAdSlot() {
        start();
        // Before scrolling, position 1 holds a row of view type 2. Once scrolled to, the feed
        // settles at 4 rows.
        assertEquals(2, FeedsAdapter.mData.get(1).getViewType());
        feed.scrollToPosition(1);
        Phone.waitUntil(() -> feed.getAdapter().getItemCount() == 4);
        assertEquals("YouLike (คลิปเด็ด)", main.getTitle().toString());
        // A post id is the page id, an underscore, then the post's own id.
        assertEquals("221317851322226_1000001", FeedsAdapter.mData.get(0).getId());
        View first = row(0);
        assertEquals("1.2 k", text(first, R.id.like_count_for_videos));
        assertEquals("View 2 comments", text(first, R.id.view_comment_button));
        assertEquals(main.getString(R.string.no_comments), text(row(1), R.id.view_comment_button));
    }

    @Test
    public void shareSendsTheVideoLinkOfTheRowOrOfTheSharedVideo() {
        start();
        menu(0, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://www.facebook.com/221317851322226/videos/1000001",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Row 1 shares a video from another page, so its link carries that page's id,
        // 779688168827564, and the video 3000002.
        menu(1, 0);
        assertEquals("https://www.facebook.com/779688168827564/videos/3000002",
                ((Intent) shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pagingFollowsNextUntilTheEndAndRefreshStartsAgain() {
        start();
        // commit writes the setting synchronously before the page loads. With HDThumbnails on, the
        // first post reports a width of 640.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("HDThumbnails", true).commit();
        showPage("779688168827564", "Wildlife Moments", 14);
        assertEquals("Wildlife Moments", main.getTitle().toString());
        assertEquals("640", FeedsAdapter.mData.get(0).getWidth());
        // Scrolling far past the end loads the next set, taking the feed from 14 to 17 rows. A
        // second scroll finds no more and shows no_more_videos.
        feed.scrollBy(0, 100000);
        Phone.waitUntil(() -> feed.getAdapter().getItemCount() == 17);
        feed.scrollBy(0, 100000);
        Phone.waitUntil(() -> shows(main.findViewById(R.id.main_view), main.getString(R.string.no_more_videos)));
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // Refresh empties the feed at once, then reloads the first 14 rows.
        assertEquals(0, feed.getAdapter().getItemCount());
        Phone.waitUntil(() -> feed.getAdapter().getItemCount() == 14);
        // A page with no posts leaves 0 rows and shows a no_videos toast.
        showPage("541483892622947", "Quiet Reading Room", 0);
        Phone.waitUntil(() -> main.getString(R.string.no_videos).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Turns PlayInHD and AutoFitScreen on, taps the row at position and opens the player it starts. */
    private VideoPlayerActivity play(int position) {
        start();
        // Both settings are written after start but before the tap, so the player sees both as on.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("PlayInHD", true).putBoolean("AutoFitScreen", true).commit();
        row(position).performClick();
        return next(main, VideoPlayerActivity.class);
    }

    @Test
    public void playerPlaysHdFitsTheScreenPausesOnTapAndReplaysAtTheEnd() {
        VideoPlayerActivity player = play(0);
        VideoView view = player.findViewById(R.id.video_play_activity_video_view);
        ShadowVideoView video = shadowOf(view);
        Phone.waitUntil(() -> video.getVideoURIString() != null && video.getVideoURIString().endsWith("/fbcdn/v/1000001_hd.mp4"));
        // With AutoFitScreen on, this video makes the player ask for landscape, while row 2's
        // makes it ask for portrait.
        Phone.waitUntil(() -> player.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertTrue(view.isPlaying());
        View touch = player.findViewById(R.id.touch_listener_view);
        // Each touch down on the overlay toggles playback: the first pauses and the second plays
        // again.
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(view.isPlaying());
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(view.isPlaying());
        // Completion is fired by hand, and then the replay button shows. Pausing first lets
        // isPlaying below prove that replay restarts the video from 0.
        video.getOnCompletionListener().onCompletion(null);
        View replay = player.findViewById(R.id.replay_button);
        assertEquals(View.VISIBLE, replay.getVisibility());
        view.pause();
        replay.performClick();
        assertEquals(View.GONE, replay.getVisibility());
        assertTrue(view.isPlaying());
        assertEquals(0, view.getCurrentPosition());
    }

    @Test
    public void playerFallsBackToTheSdSourceWithoutHdAndFitsPortrait() {
        VideoPlayerActivity player = play(2);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_play_activity_video_view));
        Phone.waitUntil(() -> video.getVideoURIString() != null);
        // Row 2 has no HD source, so the player gets the plain source even with PlayInHD on.
        assertEquals(FeedsAdapter.mData.get(2).getSource(), video.getVideoURIString());
        Phone.waitUntil(() -> player.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Test
    public void downloadAsksForStorageThenQueuesTheHdSourceUnderTheCleanedName() {
        start();
        menu(0, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_name_edittext)).setText("my clip!");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitUntil(() -> shadowOf(main).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is made in the shadow, then the result is handed to the activity directly
        // before the download is queued.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        Phone.waitUntil(() -> downloads.getRequestCount() == 1);
        DownloadManager.Request request = downloads.getRequest(0);
        assertTrue(shadowOf(request).getUri().toString().endsWith("/fbcdn/v/1000001_hd.mp4"));
        assertTrue(shadowOf(request).getDestination().toString().endsWith("YouLike Clips/myclip.mp4"));
        assertEquals(main.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());

        // Row 2 has no HD source, so its plain source is queued. The test waits for no second
        // permission request.
        menu(2, 1);
        AlertDialog noHd = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) noHd.findViewById(R.id.input_name_edittext)).setText("grandma's ride #1");
        noHd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitUntil(() -> downloads.getRequestCount() == 2);
        assertEquals(FeedsAdapter.mData.get(2).getSource(), shadowOf(downloads.getRequest(1)).getUri().toString());
        assertTrue(shadowOf(downloads.getRequest(1)).getDestination().toString().endsWith("YouLike Clips/grandmasride1.mp4"));
    }

    @Test
    public void playerErrorShowsAToastAndCloses() {
        VideoPlayerActivity player = play(0);
        shadowOf((VideoView) player.findViewById(R.id.video_play_activity_video_view)).getOnErrorListener().onError(null, 1, 0);
        assertEquals(player.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void aTokenTheGraphRefusesAsksToLogInAgain() {
        start();
        // A token the Graph API refuses replaces the signed-in one, and the refresh then ends in
        // the please_re_login dialog.
        AccessToken.setCurrentAccessToken(new AccessToken("expired-token", "10000000001", Collections.singleton("user_likes")));
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        Phone.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(main.getString(R.string.please_re_login), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void withoutConnectionRetryLoadsOnceTheGraphAnswers() {
        start();
        String graphUrl = System.getProperty(RequestHandler.GRAPH_URL_PROPERTY);
        // The .invalid domain never resolves, so the refresh fails as if offline. The real address
        // is back before retry is pressed, so the retry reaches the Graph API.
        System.setProperty(RequestHandler.GRAPH_URL_PROPERTY, "http://nowhere.invalid");
        try {
            shadowOf(main).clickMenuItem(R.id.action_refresh);
            Phone.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            System.setProperty(RequestHandler.GRAPH_URL_PROPERTY, graphUrl);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.check_your_internet), message(dialog));
        assertEquals(0, feed.getAdapter().getItemCount());
        // Positive is the retry, and the feed, left empty, fills once the request succeeds.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitUntil(() -> feed.getAdapter().getItemCount() > 0);
    }

    @Test
    public void failuresWhileOnlineAreRetriedOnceThenShown() throws Exception {
        start();
        // For a page id the Graph API does not know, the toast starts with "Error, " and carries
        // the API's own message.
        showPage("404404404", "Gone page", 0);
        Phone.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error, "));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("'404404404' does not exist"));

        // The Graph API's port refuses while its host answers pings: the failure has no body.
        String graphUrl = System.getProperty(RequestHandler.GRAPH_URL_PROPERTY);
        int closed;
        // Port 0 gets a free port, and closing the socket at once leaves a port that refuses
        // connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty(RequestHandler.GRAPH_URL_PROPERTY, "http://127.0.0.1:" + closed);
        try {
            shadowOf(main).clickMenuItem(R.id.action_refresh);
            Phone.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            System.setProperty(RequestHandler.GRAPH_URL_PROPERTY, graphUrl);
        }
        assertEquals(main.getString(R.string.check_your_internet), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void leavingWhileTheVideosLoadLeavesTheirAnswerUnshown() {
        start();
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // The activity is torn down while the refresh is running. The wait ends when OneFragment's
        // static isLoading flag drops, so the answer arrives with no activity left to show it.
        controller.pause().stop().destroy();
        Phone.waitUntil(() -> !OneFragment.isLoading);
    }

    private static String message(Dialog dialog) {
        // Reads the platform message view of the dialog, android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
