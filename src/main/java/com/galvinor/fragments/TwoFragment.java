/*
 * Shows the signed-in user's liked Facebook pages in a RecyclerView, fetched one page at a time
 * from the Graph API through RequestHandler. onViewCreated resets the paging state and loads the
 * first page. After that, an endless scroll listener requests the URL the previous response gave
 * as paging.next, until a response lacks one. The first successful response builds the
 * LikedPagesAdapter and wires in the listener from setListener and the static fragment from
 * setRefreshListener, so both must be set before it arrives; later responses append to that
 * adapter. Failures check connectivity with a ping, retry once, or show a re-login or retry
 * dialog.
 */
package com.galvinor.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.github.ybq.android.spinkit.SpinKitView;
import com.loopj.android.http.RequestParams;
import com.galvinor.activities.MainActivity;
import com.galvinor.adapters.LikedPagesAdapter;
import com.galvinor.customs.EndlessRecyclerViewScrollListener;
import com.galvinor.models.Pages;
import com.galvinor.services.RequestHandler;
import com.galvinor.services.RequestListener;
import com.galvinor.youlike.R;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwoFragment extends Fragment {

    private ListView listView;
    /**
     * True until the first page arrives. It selects the base likes URL with its query fields, and
     * makes the success handler build a new adapter instead of appending.
     */
    private boolean first_page_flag = true;
    LikedPagesAdapter likedPagesAdapter;
    private RecyclerView recyclerView;

    /**
     * Static, so it is shared by every instance: true from the start of LoadLikedPages until a
     * response arrives or no request is made.
     */
    public static boolean isLoading = false;

    /**
     * Records whether the latest load parsed and displayed its page; false after a failed request,
     * a parse error, or when there is nothing left to load.
     */
    private boolean isLoadSuccess = true;
    /**
     * Limits the end-of-list snackbar to one showing per instance; resetConfig leaves it set.
     */
    private boolean isMessageShowed = false;
    /**
     * Allows one automatic repeat of a failed request; a successful response clears it, so each
     * later failure gets its own repeat.
     */
    private boolean isRetriedYet = false;
    /**
     * The full paging.next URL from the last response. It is requested with no added parameters,
     * so it must carry its own query and token.
     */
    private String nextPage = "";
    /**
     * Cleared when a response's paging has no next link; from then on LoadLikedPages sends nothing
     * and shows the end-of-list message instead.
     */
    private boolean isMorePages = true;
    private View footerView;
    private SpinKitView spinKitView;
    LinearLayoutManager linearLayoutManager;
    LikedPageListener likedPageListener;
    /**
     * Handed to the adapter only when the first page builds it, so setting it later does not reach
     * the current list.
     */
    private LikedPageListener myListener;
    /**
     * Static and shared by all instances; like myListener, it is copied into the adapter only when
     * the first page arrives.
     */
    public static ThreeFragment addFavorite_Listener_fragment;

    public TwoFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is empty, and nothing in this class reads it.
     */
    public static TwoFragment newInstance() {
        TwoFragment fragment = new TwoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public interface LikedPageListener {
        public void sendPageId(String pageId, String link);
    }

    public void setListener(LikedPageListener listener) {
        myListener = listener;
    }

    /**
     * Needs the fragment to be attached, since it goes through getActivity(); commit() schedules
     * the removal rather than running it at once.
     */
    public void removeFragment(){
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Requests one page of liked pages and feeds the result into the list. It is called at view
     * creation, on scroll, from the retry dialog, and recursively for the single automatic retry.
     */
    void LoadLikedPages() {
        RequestParams requestParams = new RequestParams();
        isLoading = true;
        String path;
        Log.i("Two Fragment", "LoadLikedPages");
        // After the first page, the stored next URL is used with empty parameters. Only the first
        // request adds the field list and the current access token, which must exist at that
        // point.
        if (!first_page_flag) {
            path = nextPage;
            Log.i("Two Fragment", "first_page_flag = false");

        } else {
            Log.i("Two Fragment", "first_page_flag = true");
            path = "https://graph.facebook.com/me/likes";
            requestParams.put("fields", "id,name,about,category,picture.type(large)");
            requestParams.put("access_token", AccessToken.getCurrentAccessToken().getToken());
        }

        // When the last response had no next link, the else branch makes no network call.
        if (isMorePages) {
            RequestHandler requestHandler = RequestHandler.getInstance();

            requestHandler.makeRequest(getContext(), path, requestParams, new RequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                    // Cleared before the isAdded check so a detached fragment does not keep
                    // reporting a load in progress.
                    isLoading = false;
                    // A fragment the user has left has no resources or activity for the answer.
                    if (!isAdded()) return;
                    isRetriedYet = false;
                    try {
                        JSONArray data = response.getJSONArray("data");
                        ArrayList<Pages> pages = new ArrayList<Pages>();
                        String imgUrl;
                        String category;
                        String about;
                        String name;
                        String id;
                        // A response without a paging object throws here, before any item is
                        // built, and lands in the catch below with the list unchanged.
                        JSONObject paging = response.getJSONObject("paging");
                        if (paging.has("next")) {
                            nextPage = paging.getString("next");
                        } else {
                            isMorePages = false;
                        }


                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);

                            // Each absent field is replaced by the localized undefined string, so
                            // an item is always built; the picture URL is read from
                            // picture.data.url.
                            if (obj.has("id"))
                                id = obj.getString("id");
                            else
                                id = getResources().getString(R.string.undefined);
                            if (obj.has("name"))
                                name = obj.getString("name");
                            else
                                name = getResources().getString(R.string.undefined);
                            if (obj.has("about"))
                                about = obj.getString("about");
                            else
                                about = getResources().getString(R.string.undefined);
                            if (obj.has("category"))
                                category = obj.getString("category");
                            else
                                category = getResources().getString(R.string.undefined);
                            if (obj.has("picture"))
                                imgUrl = obj.getJSONObject("picture").getJSONObject("data").getString("url");
                            else
                                imgUrl = getResources().getString(R.string.undefined);


                            Pages pages_item = new Pages(id, name, about, category, imgUrl);
                            pages.add(pages_item);
                        }
                        isLoadSuccess = true;
                        // First page: for example, 25 items become the new adapter and
                        // first_page_flag turns false. Later pages: with 25 rows shown and 25 new
                        // ones, addItem appends them and notifyItemRangeInserted(25, 25) refreshes
                        // only the new rows.
                        if (first_page_flag) {
                            likedPagesAdapter = new LikedPagesAdapter(pages);
                            likedPagesAdapter.listener = myListener;
                            likedPagesAdapter.addFavorite_Listener_fragment = addFavorite_Listener_fragment;
                            likedPagesAdapter.mainActivity = (MainActivity) getActivity();
                            recyclerView.setLayoutManager(linearLayoutManager);
                            recyclerView.setAdapter(likedPagesAdapter);
                            first_page_flag = false;
                        } else {
                            int size_before = likedPagesAdapter.getItemCount();
                            likedPagesAdapter.addItem(pages);
                            likedPagesAdapter.notifyItemRangeInserted(size_before, pages.size());
                        }


                    } catch (JSONException e) {
                        // Parse errors are only logged and flagged; the spinner is still hidden
                        // below.
                        e.printStackTrace();
                        isLoadSuccess = false;

                    }
                    spinKitView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                    // The spinner and flags are reset even for a detached fragment; only the
                    // dialogs and the retry are skipped.
                    spinKitView.setVisibility(View.INVISIBLE);
                    isLoadSuccess = false;
                    isLoading = false;
                    if (!isAdded()) return;
                    try {
                        // When the ping succeeds, error code 190 asks the user to log in again.
                        // Any other code re-runs the same request once; when that fails as well,
                        // the Graph's message is shown. A body without an error code offers the
                        // retry dialog.
                        if (isConnected())
                            try {
                                if (!errorResponse.getJSONObject("error").getString("code").equals("190")) {
                                    if (!isRetriedYet) {
                                        isRetriedYet = true;
                                        // The retry repeats the same request, since the failure
                                        // changed neither first_page_flag nor nextPage.
                                        LoadLikedPages();
                                    } else {
                                        // Reached when the repeated request fails again with a
                                        // code other than 190, because isRetriedYet is still true.
                                        Toast.makeText(getActivity(), "Error, " + errorResponse.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                } else {

                                    show_re_login_dialog();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                show_internet_error_dialog();
                            }
                        else {
                            show_internet_error_dialog();
                        }
                    } catch (InterruptedException | IOException e) {
                        e.printStackTrace();
                        show_internet_error_dialog();
                    }
                }
            });
        } else {
            // No request is made: the spinner is hidden, and the end-of-list snackbar is shown
            // once, on the activity's main_view.
            isLoading = false;
            spinKitView.setVisibility(View.INVISIBLE);
            if (!isMessageShowed) {
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.main_view), getResources().getString(R.string.no_more_pages), Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);

                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                sbView.setBackgroundColor(Color.parseColor("#4caf50"));
                snackbar.show();
                isMessageShowed = true;
            }
            isLoadSuccess = false;
        }

    }

    /**
     * Static setter; adapters already built keep the previous value.
     */
    public static void setRefreshListener(ThreeFragment threeFragment) {
        addFavorite_Listener_fragment = threeFragment;
    }

    /**
     * The dialog is not cancelable, so only the OK button closes it; the button runs no action,
     * and the click just dismisses the dialog.
     */
    public void show_re_login_dialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getResources().getString(R.string.error));
        alert.setIcon(R.mipmap.ic_launcher);
        alert.setCancelable(false);

        alert.setMessage(getResources().getString(R.string.please_re_login));
        alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        alert.show();
    }

    /**
     * Retry calls LoadLikedPages with the paging state unchanged, so it asks again for the page
     * that failed.
     */
    public void show_internet_error_dialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getResources().getString(R.string.error));
        alert.setIcon(R.mipmap.ic_launcher);
        alert.setCancelable(false);

        alert.setMessage(getResources().getString(R.string.check_your_internet));
        alert.setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoadLikedPages();
            }
        });
        alert.show();
    }


    /**
     * Starts one ping process and blocks the calling thread for its reply, a second at most; a
     * reply counts as connected.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        return RequestHandler.ping();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the list and spinner are looked up in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_two, container, false);
        return view;
    }

    /**
     * Puts the paging state back to the first page; isMessageShowed and isRetriedYet keep their
     * values.
     */
    void resetConfig() {
        first_page_flag = true;
        isLoadSuccess = true;
        nextPage = "";
        isMorePages = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both views are found through the activity's view hierarchy, not through the view passed
        // in.
        spinKitView = (SpinKitView) getActivity().findViewById(R.id.spin_kit2);

        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.likedPagesRecyclerView);
        // Each load-more event shows the spinner and calls LoadLikedPages; once isMorePages is
        // false, this only reaches the snackbar path.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                spinKitView.setVisibility(View.VISIBLE);
                LoadLikedPages();
            }
        });
        // Resetting first means a recreated view starts from the first page and builds a fresh
        // adapter for the new RecyclerView.
        resetConfig();
        LoadLikedPages();
    }



}
