/*
 * Supplies the three tabs of a state-saving pager: position 0 is OneFragment, 1 is ThreeFragment
 * and 2 is TwoFragment. getItem builds a fresh instance each time and keeps the latest one in a
 * field. The adapter registers itself as the listener of the suggested and liked page fragments,
 * and forwards each chosen page id and link to the stored OneFragment so it loads that page.
 * removeFragments takes the stored fragments out of the fragment manager.
 */
package com.galvinor.youlike;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.galvinor.fragments.OneFragment;
import com.galvinor.fragments.ThreeFragment;
import com.galvinor.fragments.TwoFragment;

public class mFragmentsStatePagerAdapter extends FragmentStatePagerAdapter implements ThreeFragment.SuggestedPageListener, TwoFragment.LikedPageListener {


    /**
     * Each field holds the latest instance getItem built for its tab, or null until that tab is
     * first created.
     */
    OneFragment oneFragment;
    ThreeFragment threeFragment;
    TwoFragment twoFragment;
    public final static int PAGE_NUM = 3;
    public Context context;

    public mFragmentsStatePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Each fragment removes itself in its own transaction; tabs never created are skipped.
     */
    public void removeFragments(){
        if(oneFragment != null){
            oneFragment.removeFragment();
        }
        if(twoFragment != null){
            twoFragment.removeFragment();
        }
        if(threeFragment != null){
            threeFragment.removeFragment();
        }


    }

    /**
     * A new fragment is built on every call and replaces the stored one; positions outside 0 to 2
     * return null.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (position == 0) {
            Log.i("position", "0");
            oneFragment = OneFragment.newInstance();
            fragment = oneFragment;
        } else if (position == 1) {
            Log.i("position", "1");
            threeFragment = ThreeFragment.newInstance();
            threeFragment.setListener(this);
            fragment = threeFragment;
        } else if (position == 2) {
            Log.i("position", "2");
            twoFragment = TwoFragment.newInstance();
            twoFragment.setListener(this);
            fragment = twoFragment;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gets the videos title, 1 the favorite pages title, and any other position the
        // liked pages title.
        return position == 0 ? context.getResources().getString(R.string.videos_tab_title) : position == 1?
                context.getResources().getString(R.string.favorite_pages_title) : context.getResources().getString(R.string.liked_pages_title);
    }

    @Override
    public int getCount() {
        return PAGE_NUM;
    }

    @Override
    public void sendPageId(String pageId, String link) {
        // Relies on getItem(0) having stored oneFragment; the call goes to the most recently built
        // OneFragment.
        oneFragment.LoadSelectedPage(pageId, link);
    }
}
