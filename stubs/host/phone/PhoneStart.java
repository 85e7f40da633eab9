/*
 * PhoneStart: the start command (mvn -B test -Dtest=PhoneStart). It starts the Graph API stand-in,
 * runs MainActivity under Robolectric as a phone would, through the sign-in stand-in, and prints
 * what the screen then shows.
 */
package phone;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galvinor.activities.MainActivity;
import com.galvinor.youlike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import graph.GraphServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

    @Test
    public void start() throws Exception {
        GraphServer graph = Phone.startGraph();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            Phone.signIn(main);
            RecyclerView feed = main.findViewById(R.id.FeedsRecyclerView);
            Phone.waitUntil(() -> feed.getAdapter() != null && feed.getChildCount() > 0);
            System.out.println("Toolbar: " + main.getTitle());
            TabLayout tabs = main.findViewById(R.id.tabs);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("Tab " + i + ": " + tabs.getTabAt(i).getText());
            }
            System.out.println("Feed: " + feed.getAdapter().getItemCount() + " rows loaded; on screen:");
            for (int i = 0; i < feed.getChildCount(); i++) {
                View row = feed.getChildAt(i);
                System.out.println("  " + text(row, R.id.title) + " | " + text(row, R.id.like_count_for_videos) + " likes | "
                        + text(row, R.id.posted_time) + " | " + text(row, R.id.view_comment_button));
            }
        } finally {
            graph.stop();
        }
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view == null ? "(ad slot)" : view.getText().toString();
    }
}
