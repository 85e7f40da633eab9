/*
 * Checks the rules behind the screens on their own, without starting the app. The two
 * endless-scroll listeners get made-up scroll positions and record the pages they ask for.
 * FeedsAdapter's time-ago text and its UTC parsing are checked against fixed inputs. Three video
 * rows are bound directly to check the likes text, the comment button and the title band. A bare
 * Activity set up by Robolectric gives each of these its Context.
 */
package com.galvinor;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galvinor.adapters.FeedsAdapter;
import com.galvinor.customs.EndlessRecyclerViewScrollListener;
import com.galvinor.customs.EndlessScrollListener;
import com.galvinor.models.Feed;
import com.galvinor.youlike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/**
 * The rules that the screens rest on: endless scrolling, time ago, the likes form and the title band.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = Robolectric.buildActivity(Activity.class).setup().get();

    /** A layout manager whose item count and last visible row the test sets. */
    private class Rows extends LinearLayoutManager {
        /**
         * The listener reads the item count and the last visible row through the overrides below,
         * so setting these fields drives it without laying out any rows.
         */
        int total, last;

        Rows() {
            super(context);
        }

        @Override
        public int getItemCount() {
            return total;
        }

        @Override
        public int findLastVisibleItemPosition() {
            return last;
        }
    }

    @Test
    public void recyclerAsksAtTheThresholdOnceForEachSizeAndStartsOverAfterAShrink() {
        Rows rows = new Rows();
        List<Integer> asked = new ArrayList<>();
        EndlessRecyclerViewScrollListener listener = new EndlessRecyclerViewScrollListener(rows) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                asked.add(page);
            }
        };
        // Each pair is the item count, then the last visible row. The test expects page 1 while
        // the list holds 20 and page 2 at 30, with no second ask at the same size. Page 1 comes
        // again once the count falls to 10.
        int[][] scrolls = {{20, 10}, {20, 15}, {20, 19}, {30, 19}, {30, 25}, {10, 2}, {10, 5}};
        for (int[] scroll : scrolls) {
            rows.total = scroll[0];
            rows.last = scroll[1];
            // Each step is a 1-pixel downward scroll with a null view.
            listener.onScrolled(null, 0, 1);
        }
        assertEquals(Arrays.asList(1, 2, 1), asked);
    }

    @Test
    public void listAsksNoMoreAfterAFalseAnswerUntilTheListStartsOver() {
        List<Integer> asked = new ArrayList<>();
        boolean[] more = {true};
        EndlessScrollListener listener = new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                asked.add(page);
                return more[0];
            }
        };
        // The arguments are the first visible row, the visible count and the total count.
        listener.onScroll(null, 0, 10, 20);
        listener.onScroll(null, 6, 10, 20);
        listener.onScroll(null, 10, 10, 20);
        listener.onScroll(null, 16, 10, 30);
        // From here onLoadMore answers false. The expected list allows only one more ask, then
        // none until the total drops to 12, which restarts at page 1.
        more[0] = false;
        listener.onScroll(null, 20, 10, 30);
        listener.onScroll(null, 25, 5, 31);
        listener.onScroll(null, 2, 10, 12);
        assertEquals(Arrays.asList(1, 2, 3, 1), asked);
    }

    @Test
    public void timeAgoFallsInItsBands() {
        long now = System.currentTimeMillis();
        long minute = 60000;
        // Ages are in minutes, and these pairs sit on each side of a band's edge: 114 and 115,
        // 1439 and 1440, 2529 and 2530.
        long[] ago = {0, 5, 60, 114, 115, 1439, 1440, 2529, 2530, 30 * 1440, 60 * 1440, 100 * 1440, 800 * 1440};
        String[] words = {"just now", "about 5 minutes ago", "about 1 hour ago", "about 1 hour ago", "about 1 hours ago",
                "about 23 hours ago", "1 day ago", "1 day ago", "about 1 days ago", "about 1 month ago",
                "about 2 months ago", "about 3 months ago", "about 2 years ago"};
        for (int i = 0; i < ago.length; i++) {
            // One more second is taken off each date, so its age is never a few milliseconds short
            // of the whole minutes.
            assertEquals(words[i], FeedsAdapter.timeAgoInWords(new Date(now - ago[i] * minute - 1000), context));
        }
    }

    @Test
    public void utcTimesAreReadAsUtc() {
        // Bangkok is seven hours ahead of UTC, so reading the string as local time would give
        // another instant. 1462104000000 ms is 12:00 UTC on 2016-05-01.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Bangkok"));
        Date date = new FeedsAdapter(new ArrayList<Feed>()).GetLocalDateStringFromUTCString("2016-05-01T12:00:00+0000");
        assertEquals(1462104000000L, date.getTime());
    }

    @Test
    public void rowsShowLikesInThousandsAndHideAnEmptyTitle() {
        ArrayList<Feed> feeds = new ArrayList<>();
        String[][] rows = {{"Title", "999", "3"}, {"", "1000", "0"}, {"Title", "2550", "12"}};
        for (String[] row : rows) {
            // row[0] fills the title, row[1] the likes and row[2] the comments. View type 1
            // matches the holders created below.
            Feed feed = new Feed(row[0], "", "http://127.0.0.1/pic.png", "", "1_2", "", "2016-05-01T12:00:00+0000", row[2], row[1], "", "");
            feed.setViewType(1);
            feeds.add(feed);
        }
        FeedsAdapter adapter = new FeedsAdapter(feeds);
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        // 999 stays plain, while 1000 shows as 1.0 k and 2550 as 2.5 k. Zero comments reads No
        // comments, and only the row with the empty title hides the band.
        String[] likes = {"999", "1.0 k", "2.5 k"};
        String[] comments = {"View 3 comments", "No comments", "View 12 comments"};
        int[] band = {View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < rows.length; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 1);
            adapter.bindViewHolder(holder, i);
            assertEquals(likes[i], ((TextView) holder.itemView.findViewById(R.id.like_count_for_videos)).getText().toString());
            assertEquals(comments[i], ((TextView) holder.itemView.findViewById(R.id.view_comment_button)).getText().toString());
            assertEquals(band[i], holder.itemView.findViewById(R.id.title_background).getVisibility());
        }
    }
}
