package com.galvinor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.galvinor.activities.CommentsActivity;
import com.galvinor.adapters.CommentsAdapter;
import com.galvinor.adapters.FeedsAdapter;
import com.galvinor.youlike.R;
import com.galvinor.youlike.mFragmentsStatePagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentsTest extends AppTest {

    private static final String WILDLIFE = "779688168827564";
    /** The text of the "View N comments" button that openComments tapped. */
    private String tapped;

    @Test
    public void readsCommentsPageByPage() {
        CommentsActivity c = openComments("3000001");
        assertEquals("View 12 comments", tapped);
        assertEquals(10, rows(c).getCount());
        View first = row(c, 0);
        assertEquals("Anna Berg", text(first, R.id.commentator_profile_name));
        assertEquals("So cute, the little one keeps sliding back in!", text(first, R.id.commentator_message));
        assertEquals("14", text(first, R.id.like_count));
        assertEquals("0", text(first, R.id.comment_count));
        assertEquals("2", text(row(c, 2), R.id.comment_count));

        scrollToEnd(c);
        Phone.waitUntil(() -> rows(c).getCount() == 12);
        assertEquals("More otter videos please!", text(row(c, 11), R.id.commentator_message));

        scrollToEnd(c);
        Phone.waitUntil(() -> shows(c.getWindow().getDecorView(), "No more comments"));
        assertEquals(12, rows(c).getCount());
        assertEquals(0, ((ListView) c.findViewById(R.id.commentsListView)).getFooterViewsCount());
    }

    @Test
    public void readsTheCommentsOfAPostOnceTheBareIdIsRefused() {
        startApp();
        CommentsActivity c = tapComments("221317851322226_1000001");
        assertEquals("View 2 comments", tapped);
        assertEquals(2, rows(c).getCount());
        assertEquals("Ha, the ending!", text(row(c, 0), R.id.commentator_message));
    }

    @Test
    public void readsTheRepliesOfAComment() {
        CommentsActivity c = openComments("3000001");
        row(c, 2).findViewById(R.id.likes_and_comments).performClick();
        Intent intent = shadowOf(c).peekNextStartedActivity();
        assertEquals("3000001_9003", intent.getStringExtra("vid"));
        assertTrue(intent.getBooleanExtra("nested_comments_flag", false));

        CommentsActivity replies = next(c, CommentsActivity.class);
        Phone.waitUntil(() -> rows(replies) != null);
        assertEquals(2, rows(replies).getCount());
        assertEquals("Looks like the Scottish coast to me.", text(row(replies, 0), R.id.commentator_message));
        assertEquals("Mei Chen", text(row(replies, 1), R.id.commentator_profile_name));
        assertFalse(row(replies, 0).findViewById(R.id.likes_and_comments).isClickable());
    }

    @Test
    public void opensACommentatorOrAnAttachment() {
        CommentsActivity c = openComments("3000001");
        View row = row(c, 1);
        row.findViewById(R.id.commentator_profile_pic).performClick();
        assertViewed(c, "https://facebook.com/20000000002");
        row.findViewById(R.id.commentator_profile_name).performClick();
        assertViewed(c, "https://facebook.com/20000000002");
        row.findViewById(R.id.commentator_attachment_pic).performClick();
        assertViewed(c, graph.url() + "/pic/480x360/c3000001_9002.png");
    }

    @Test
    public void postsACommentOnceAllowed() throws Exception {
        CommentsActivity c = openComments("3000002");
        assertEquals(View.GONE, c.findViewById(R.id.comment_text).getVisibility());
        assertEquals(View.VISIBLE, c.findViewById(R.id.loginForPublishPermission).getVisibility());
        allowPublishing(c);
        assertEquals(View.VISIBLE, c.findViewById(R.id.comment_text).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.loginForPublishPermission).getVisibility());

        int shown = rows(c).getCount();
        List<String> before = standIn("3000002");
        String id = post(c, "Great shot!");
        assertEquals("Comment posted", ShadowToast.getTextOfLatestToast());
        assertEquals(before.size() + 1, standIn("3000002").size());
        assertTrue(standIn("3000002").contains(id));
        assertEquals(shown + 1, rows(c).getCount());
        assertEquals("Great shot!", text(row(c, shown), R.id.commentator_message));
        assertEquals("Local User", text(row(c, shown), R.id.commentator_profile_name));

        List<String> after = standIn("3000002");
        submit(c, "");
        assertEquals(after, standIn("3000002"));
        assertEquals(shown + 1, rows(c).getCount());
        assertEquals(View.VISIBLE, c.findViewById(R.id.comment_text).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.LoadingCircle2).getVisibility());
    }

    @Test
    public void deletesOnlyOnesOwnComment() throws Exception {
        CommentsActivity c = openComments("3000002");
        ListView list = c.findViewById(R.id.commentsListView);
        list.performItemClick(row(c, 0), 0, 0);
        assertNull(ShadowDialog.getLatestDialog());

        allowPublishing(c);
        String id = post(c, "Delete me");
        int shown = rows(c).getCount();
        list.performItemClick(row(c, shown - 1), shown - 1, 0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        Button delete = ask.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
        Phone.waitUntil(() -> rows(c).getCount() == shown - 1);
        assertEquals("Comment deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(standIn("3000002").contains(id));
        assertFalse(id.equals(rows(c).getItem(shown - 2).getComment_id()));
    }

    /** Starts the app, picks the wildlife page and taps "View N comments" on this video's row. */
    private CommentsActivity openComments(String video) {
        startApp();
        ViewPager pager = main.findViewById(R.id.viewpager);
        ((mFragmentsStatePagerAdapter) pager.getAdapter()).sendPageId(WILDLIFE, "Wildlife Moments");
        return tapComments(WILDLIFE + "_" + video);
    }

    /** Taps "View N comments" on the row of this item once the videos tab lists it. */
    private CommentsActivity tapComments(String item) {
        RecyclerView feed = main.findViewById(R.id.FeedsRecyclerView);
        Phone.waitUntil(() -> position(item) >= 0);
        int at = position(item);
        feed.scrollToPosition(at);
        Phone.waitUntil(() -> feed.findViewHolderForAdapterPosition(at) != null);
        TextView button = feed.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.view_comment_button);
        tapped = button.getText().toString();
        button.performClick();
        CommentsActivity c = next(main, CommentsActivity.class);
        Phone.waitUntil(() -> rows(c) != null);
        return c;
    }

    private static int position(String id) {
        for (int i = 0; FeedsAdapter.mData != null && i < FeedsAdapter.mData.size(); i++) {
            if (id.equals(FeedsAdapter.mData.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /** The comment rows the list shows, without its footer; null before the first page. */
    private static CommentsAdapter rows(CommentsActivity c) {
        ListAdapter a = ((ListView) c.findViewById(R.id.commentsListView)).getAdapter();
        return (CommentsAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    private static View row(CommentsActivity c, int i) {
        ListView list = c.findViewById(R.id.commentsListView);
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void scrollToEnd(CommentsActivity c) {
        ListView list = c.findViewById(R.id.commentsListView);
        list.setSelection(rows(c).getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertViewed(CommentsActivity c, String url) {
        Intent intent = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /** Taps "login for permission" and signs in for publish_actions. */
    private static void allowPublishing(CommentsActivity c) {
        c.findViewById(R.id.loginForPublishPermission).performClick();
        Phone.signIn(c);
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));
    }

    /** Types into the comment box (the user's tap focuses it) and taps send. */
    private static void submit(CommentsActivity c, String message) {
        EditText box = c.findViewById(R.id.comment_text);
        box.requestFocus();
        shadowOf(c).setCurrentFocus(box);
        box.setText(message);
        c.findViewById(R.id.submit_comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a comment and waits until the list has reloaded with it; answers its id. */
    private static String post(CommentsActivity c, String message) {
        int shown = rows(c).getCount();
        submit(c, message);
        Phone.waitUntil(() -> rows(c).getCount() == shown + 1);
        return rows(c).getItem(shown).getComment_id();
    }

    /** The ids of the comments that the Graph stand-in lists for target now. */
    private static List<String> standIn(String target) throws Exception {
        URL url = new URL(graph.url() + "/" + target + "/comments?limit=100&access_token="
                + AccessToken.getCurrentAccessToken().getToken());
        try (InputStream in = url.openStream()) {
            JSONArray data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("data");
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                ids.add(data.getJSONObject(i).getString("id"));
            }
            return ids;
        }
    }
}
