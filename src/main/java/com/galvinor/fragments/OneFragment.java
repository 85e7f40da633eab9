/*
 * Shows a scrolling list of video or post entries fetched from one Facebook Graph page, with
 * pull-to-refresh, endless loading and a saved default page. onViewCreated wires the views, reads
 * the saved page id and name from a private file and calls LoadSelectedPage, which resets the
 * paging state and calls LoadDataViaHttp. The first request builds a Graph URL from page_id, and
 * each later one follows the "next" URL kept in nextPage. Each response is parsed into Feed rows
 * that either replace the adapter or are appended to it. A failure leads to one silent retry, a
 * re-login dialog or a retry dialog, and onPause writes the default page back to the file.
 */
package com.galvinor.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.RequestParams;
import com.galvinor.activities.MainActivity;
import com.galvinor.adapters.FeedsAdapter;
import com.galvinor.customs.EndlessRecyclerViewScrollListener;
import com.galvinor.models.Feed;
import com.galvinor.services.RequestHandler;
import com.galvinor.services.RequestListener;
import com.galvinor.youlike.R;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneFragment extends Fragment {


    public static InterstitialAd intAd;
    private ProgressBar spinner;
    private SpinKitView spinKitView;
    /**
     * Static, so the flag is shared by every instance of this fragment. It turns false when a
     * response has no "next" link, and LoadSelectedPage, refresh and pull-to-refresh set it back
     * to true.
     */
    private static boolean isMoreVideos = true;
    /**
     * While true, the next load builds the request from page_id and replaces the adapter. The
     * first parsed response clears it, so later loads append instead.
     */
    private boolean first_page_flag = true;
    private boolean isLoadSuccess = true;
    /**
     * Limits the "no more videos" snackbar to one showing per selected page. Only LoadSelectedPage
     * resets it; refresh and pull-to-refresh leave it as it is.
     */
    private boolean isShowedMessage = false;
    /**
     * Allows one automatic retry after a failed request. Any successful response resets it.
     */
    private boolean isRetriedYet = false;
    public static String page_id;
    public static String page_name;
    public static String default_page_id;
    public static String default_page_name;
    /**
     * Holds the full URL of the next result page, taken from paging.next. It is empty until the
     * first response arrives and after each reset.
     */
    private String nextPage = "";
    public static boolean isHDThumbnails = true;
    /**
     * Set to true when a load starts and back to false in every outcome: success, failure, or no
     * more pages.
     */
    public static boolean isLoading = false;

    public static final String FILENAME = "default_page.txt";

    public ListView listView;
    public RecyclerView recyclerView;
    public FeedsAdapter feedsAdapter;
    LinearLayoutManager linearLayoutManager;

    private View footerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Page ids in this array are fetched from the /posts edge with a limit of 60; every other id
     * uses /videos with a limit of 15. The fallback id set in onViewCreated is one of them.
     */
    private String[] black_listed = {"221317851322226", "784046145005746", "102308909857388", "118526656660", "172753116192710", "603024626445710",
            "457915230951438", "1583464981906223"};


    /**
     * Item id used for the single share entry added to the context menu.
     */
    final int CONTEXT_MENU_SHARE = 1;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, CONTEXT_MENU_SHARE, Menu.NONE, getResources().getString(R.string.share));

    }

    /**
     * Linear scan using String.equals. A null targetValue matches nothing and gives false, and an
     * empty array also gives false.
     */
    public static boolean CheckIfBlacklisted(String[] arr, String targetValue) {
        boolean result = false;
        for (String s : arr) {
            if (s.equals(targetValue)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void removeFragment() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.remove(this).commit();
    }

    /**
     * Loads one page of results. The state fields decide whether this is a first page (build the
     * URL and replace the list) or a follow-up page (use nextPage and append). The flag says
     * whether the center spinner may be shown.
     */
    public void LoadDataViaHttp(Boolean isClickedFromPagesList) {
        String graph_path;
        final RequestParams params = new RequestParams();

        isLoading = true;

        if (first_page_flag) {
            graph_path = "https://graph.facebook.com/";
            // Posts and videos name their fields differently (name/title, message/description,
            // full_picture/picture/thumbnails), and the parser below accepts either set.
            if (CheckIfBlacklisted(black_listed, page_id)) {
                graph_path = graph_path + page_id + "/posts";
                params.put("fields", "name,source,message,full_picture,id,parent_id,created_time,comments.summary(true).limit(0),likes.summary(true).limit(0)");
                params.put("limit", "60");

            } else {
                graph_path = graph_path + page_id + "/videos";
                // The preference is read again on every first-page load and defaults to false.
                // When it is on, the thumbnails object is requested instead of picture, which also
                // brings back width and height.
                isHDThumbnails = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("HDThumbnails", false);

                if (isHDThumbnails) {
                    params.put("fields", "title,source,description,thumbnails,id,parent_id,created_time,comments.summary(true).limit(0),likes.summary(true).limit(0)");
                } else {
                    params.put("fields", "title,source,description,picture,id,parent_id,created_time,comments.summary(true).limit(0),likes.summary(true).limit(0)");
                }

                params.put("limit", "15");
            }

            // Only first-page requests put the token into params explicitly.
            params.put("access_token", AccessToken.getCurrentAccessToken().getToken());

        } else {
            // Follow-up pages send the stored next URL with params left empty, so everything the
            // request needs has to be in that URL.
            graph_path = nextPage;
        }


        if (isMoreVideos) {
            // The center spinner is skipped during a pull-to-refresh, which has its own indicator,
            // and when the caller passed false, such as refresh, the retry dialog and endless
            // scrolling.
            if (!swipeRefreshLayout.isRefreshing() && isClickedFromPagesList) {
                spinner.setVisibility(View.VISIBLE);
            }
            RequestHandler requestHandler = RequestHandler.getInstance();
            requestHandler.makeRequest(getContext(), graph_path, params, new RequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    isLoading = false;
                    // A fragment the user has left has no context to show the answer in.
                    if (!isAdded()) return;
                    isRetriedYet = false;
                    try {

                        ArrayList<Feed> myData = new ArrayList<>();
                        JSONArray videosArray = response.getJSONArray("data");
                        JSONObject paging;

                        if (response.has("paging")) {
                            paging = response.getJSONObject("paging");
                        } else {
                            paging = new JSONObject();
                        }

                        // Without a "next" link, nextPage keeps its old value; only isMoreVideos
                        // stops further requests.
                        if (paging.has("next")) {
                            nextPage = paging.getString("next");
                        } else {
                            isMoreVideos = false;
                        }

                        for (int i = 0; i < videosArray.length(); i++) {
                            JSONObject item = videosArray.getJSONObject(i);
                            // Items without a source, or whose source lacks "fbcdn", are skipped
                            // silently. A batch can therefore yield fewer rows than the API
                            // returned, or none at all.
                            if (item.has("source") && item.getString("source").contains("fbcdn")) {
                                String source = item.getString("source");
                                String created_time = item.getString("created_time");
                                String title;
                                if (item.has("name")) {
                                    title = item.getString("name");
                                } else if (item.has("title")) {
                                    title = item.getString("title");
                                } else {
                                    title = getResources().getString(R.string.untitled);
                                }
                                // Width and height are filled only from the thumbnails branch and
                                // stay empty strings for full_picture and picture. If none of the
                                // three keys is present, getJSONObject throws and the whole batch
                                // is dropped.
                                String picture, width, height;
                                if (item.has("full_picture")) {
                                    picture = item.getString("full_picture");
                                    width = height = "";
                                } else if (item.has("picture")) {
                                    picture = item.getString("picture");
                                    width = height = "";
                                } else {
                                    picture = item.getJSONObject("thumbnails").getJSONArray("data").getJSONObject(0).getString("uri");
                                    width = item.getJSONObject("thumbnails").getJSONArray("data").getJSONObject(0).getString("width");
                                    height = item.getJSONObject("thumbnails").getJSONArray("data").getJSONObject(0).getString("height");
                                }

                                String description;
                                if (item.has("message")) {
                                    description = item.getString("message");
                                } else if (item.has("description")) {
                                    description = item.getString("description");
                                } else {
                                    description = getResources().getString(R.string.no_description);
                                }

                                String parent_id;
                                if (item.has("parent_id")) {
                                    parent_id = item.getString("parent_id");
                                } else {
                                    parent_id = "";
                                }

                                String id;
                                // Ids that already contain an underscore are kept as they are.
                                // Others are prefixed with the page: item id "123" on page "456"
                                // becomes "456_123".
                                if (item.getString("id").contains("_")) {
                                    id = item.getString("id");
                                } else {
                                    id = page_id + "_" + item.getString("id");
                                }

                                String comments_count;
                                // The comments and likes objects are required: a missing one
                                // throws JSONException, which discards every row built so far for
                                // this batch. Only a missing total_count falls back to "0".
                                JSONObject summary = item.getJSONObject("comments").getJSONObject("summary");
                                if (summary.has("total_count")) {
                                    comments_count = summary.getString("total_count");
                                } else {
                                    comments_count = "0";
                                }


                                String likes_count;
                                JSONObject summary_like = item.getJSONObject("likes").getJSONObject("summary");
                                if (summary_like.has("total_count")) {
                                    likes_count = summary_like.getString("total_count");
                                } else {
                                    likes_count = "0";
                                }


                                Feed temp = new Feed(title, source, picture, description, id, parent_id, created_time, comments_count, likes_count, width, height);
                                // View type 1 marks a normal entry row; type 2 is the placeholder
                                // row inserted below.
                                temp.setViewType(1);
                                myData.add(temp);
                            }
                        }
                        isLoadSuccess = true;


                        // Both the placeholder and the adapter replacement happen only for the
                        // first page of a page id.
                        if (first_page_flag) {
                            if (myData.size() > 2) {
                                float dpWidth = 0;
                                final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                                if (displayMetrics != null) {
                                    // Converts the screen width to dp. For example, 1080 px at
                                    // density 3.0 gives 360 dp, which passes the check below,
                                    // while 720 px at density 2.0 gives 360 dp as well. A screen
                                    // of 1080 px at density 3.5 gives about 308 dp and gets no
                                    // placeholder.
                                    dpWidth = displayMetrics.widthPixels / displayMetrics.density;
                                }

                                // empty placeholder row of the second view type, only on wide screens
                                if (dpWidth >= 360) {
                                    Feed temp = new Feed("", "", "", "", "", "", "", "", "", "", "");
                                    temp.setViewType(2);
                                    // Inserted at index 1, between the first and second entries,
                                    // which is why more than two entries are required.
                                    myData.add(1, temp);
                                }
                            }
                            // A fresh adapter is created for each first page, so the feedsAdapter
                            // field changes on every page switch or refresh.
                            feedsAdapter = new FeedsAdapter(myData);
                            recyclerView.setAdapter(feedsAdapter);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            first_page_flag = false;

                            // Checked after filtering, so a page whose items all lack an fbcdn
                            // source also shows this toast.
                            if (myData.size() == 0) {
                                Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.no_videos), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } else {
                            int size_before = feedsAdapter.getItemCount();
                            feedsAdapter.addItem(myData);
                            // The insert range starts at the old count. With 16 rows shown and 15
                            // new ones, rows 16 to 30 are announced.
                            feedsAdapter.notifyItemRangeInserted(size_before, myData.size());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Rows parsed before the exception are not added to the adapter.
                        isLoadSuccess = false;
                    }

                    // Runs after both a parsed response and a JSON error, hiding both spinners and
                    // ending any pull-to-refresh.
                    setOutSpinner();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                    setOutSpinner();
                    isLoading = false;
                    isLoadSuccess = false;
                    // The spinners are hidden and the flags are reset even when the fragment is no
                    // longer attached; only the dialogs and toasts below need it to be attached.
                    if (!isAdded()) return;
                    try {
                        if (isConnected()) {
                            // retry unless the token is invalid (code 190)
                            try {
                                // The error code is compared as the string "190". Any other code
                                // retries once; when the retry fails as well, the Graph's message is
                                // shown. A body without an error code offers the retry dialog.
                                if (!res.getJSONObject("error").getString("code").equals("190")) {
                                    if (!isRetriedYet) {
                                        isRetriedYet = true;
                                        // The retry passes false, so the center spinner stays
                                        // hidden and the same first page or nextPage is requested
                                        // again.
                                        LoadDataViaHttp(false);
                                    } else {
                                        Toast.makeText(getActivity(), "Error, " + res.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    show_re_login_dialog();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                show_internet_error_dialog();
                            }

                        } else {
                            // show no internet message
                            show_internet_error_dialog();
                        }
                    } catch (InterruptedException | IOException e) {
                        e.printStackTrace();
                        show_internet_error_dialog();
                    }
                }
            });
        } else {
            // No more pages are available: no request is sent, and the indicators are cleared at
            // once.
            isLoading = false;
            if (!isShowedMessage) {
                Snackbar snackbar = Snackbar
                        .make(getActivity().findViewById(R.id.main_view), getResources().getString(R.string.no_more_videos), Snackbar.LENGTH_LONG);
                View view = snackbar.getView();
                TextView tv = (TextView) view.findViewById(android.support.design.R.id.snackbar_text);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                view.setBackgroundColor(Color.parseColor("#4caf50"));
                snackbar.show();
                isShowedMessage = true;
            }
            setOutSpinner();
            isLoadSuccess = false;
        }
    }

    /**
     * A non-cancelable error dialog asking the user to log in again. Its OK button only closes it.
     */
    public void show_re_login_dialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getResources().getString(R.string.error));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.please_re_login));
        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        dialog.show();
    }


    /**
     * A non-cancelable dialog whose Retry button calls LoadDataViaHttp(false). The current
     * first_page_flag and nextPage decide which page is requested again.
     */
    public void show_internet_error_dialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getResources().getString(R.string.error));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.check_your_internet));
        dialog.setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoadDataViaHttp(false);
            }

        });
        dialog.show();
    }

    /**
     * Hides the center ProgressBar used for page loads and the SpinKitView shown for endless
     * scrolling, and stops the pull-to-refresh indicator if it is running.
     */
    public void setOutSpinner() {
        spinner.setVisibility(View.INVISIBLE);
        spinKitView.setVisibility(View.INVISIBLE);
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Runs one ping and waits for its reply, a second at most. A reply counts as connected.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        return RequestHandler.ping();
    }

    /**
     * Returns a new instance with an empty argument Bundle; nothing here reads those arguments.
     */
    public static OneFragment newInstance() {
        Bundle args = new Bundle();

        OneFragment fragment = new OneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resets every paging field, clears the current rows and loads the first page of the given id
     * with the center spinner allowed. It also resets the "no more videos" snackbar so it can
     * appear for the new page.
     */
    public void LoadSelectedPage(String id, String name) {
        getActivity().setTitle(name);
        isShowedMessage = false;
        first_page_flag = true;
        isMoreVideos = true;
        nextPage = "";
        page_id = id;
        if (feedsAdapter != null) {
            feedsAdapter.clearData();
            feedsAdapter.notifyDataSetChanged();
        }
        LoadDataViaHttp(true);
    }

    public OneFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_one, container, false);
        // Registers this fragment with MainActivity through its static setRefreshListener before
        // the view is returned.
        MainActivity.setRefreshListener(this);
        return rootView;
    }


    /**
     * Restarts the current page from its first batch. The spinner is shown here directly, and
     * false is passed so LoadDataViaHttp does not show it a second time.
     */
    public void refresh() {
        spinner.setVisibility(View.VISIBLE);
        first_page_flag = true;
        isMoreVideos = true;
        nextPage = "";
        if (feedsAdapter != null) {
            feedsAdapter.clearData();
            feedsAdapter.notifyDataSetChanged();
        }
        LoadDataViaHttp(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These views are looked up on the activity, not on this fragment's root view. They must
        // be assigned before LoadSelectedPage runs below, because LoadDataViaHttp and
        // setOutSpinner use them.
        spinner = (ProgressBar) getActivity().findViewById(R.id.progressBar1);
        spinKitView = (SpinKitView) getActivity().findViewById(R.id.spin_kit);
        swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset as refresh but without the center spinner, since the swipe indicator
                // is already showing.
                first_page_flag = true;
                isMoreVideos = true;
                nextPage = "";
                if (feedsAdapter != null) {
                    feedsAdapter.clearData();
                    feedsAdapter.notifyDataSetChanged();
                }
                LoadDataViaHttp(false);
            }
        });
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.FeedsRecyclerView);
        // Each time the scroll listener asks for more, the SpinKitView is shown and the page
        // behind nextPage is appended. The request is skipped when isMoreVideos is false.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                                             @Override
                                             public void onLoadMore(int page, int totalItemsCount) {
                                                 spinKitView.setVisibility(View.VISIBLE);
                                                 LoadDataViaHttp(false);
                                             }
                                         }
        );


        String[] data = readFromFile(FILENAME);
        // Only a file holding exactly two values is used. A missing file returns an empty array
        // and an empty file gives one value, so both cases fall back to the fixed page.
        if (data.length == 2) {
            page_id = data[0];
            page_name = data[1];
        } else {
            page_id = "221317851322226";
            page_name = "YouLike (คลิปเด็ด)";

        }

        // The saved defaults are the ones onPause writes back. LoadSelectedPage changes page_id
        // only, so a page picked later is not saved by this class.
        default_page_id = page_id;
        default_page_name = page_name;

        // Loads the first page on every view creation, including after returning to this fragment.
        LoadSelectedPage(page_id, page_name);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Writes the two default values in id, name order, which is the order readFromFile
        // expects.
        String[] default_page_data = {default_page_id, default_page_name};
        writeToFile(default_page_data);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Writes {"123", "Name"} as "123,Name,". A value that itself contains a comma would split into
     * extra fields when read back. Write errors are only logged.
     */
    private void writeToFile(String[] data) {
        try {
            // The private mode replaces any existing file. Each value is followed by a comma,
            // including the last one.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getContext().openFileOutput(FILENAME, Context.MODE_PRIVATE));
            for (String page_id : data) {
                outputStreamWriter.write(page_id);
                outputStreamWriter.write(",");
            }
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    private String[] readFromFile(String filename) {

        // Stays empty when the file cannot be opened or read, so the caller falls back to its
        // defaults.
        String[] ret = {};

        try {
            InputStream inputStream = getActivity().openFileInput(filename);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    // Lines are joined with no separator, so any line breaks in the file disappear
                    // before splitting.
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                // String.split drops trailing empty strings, so the trailing comma written by
                // writeToFile does not add a field: "123,Name," gives two values.
                ret = stringBuilder.toString().split(",");
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;

    }


}
