/*
 * Shows the user's favorite pages from the Facebook Graph API in a list, and offers a search
 * dialog whose results can be opened or added to the favorites. The favorite ids live in the
 * static pages_id list: onResume rebuilds it from a private file (or the built-in ids) and starts
 * a load, and onPause writes it back. LoadSuggestedPages is the single loader for both uses; its
 * mode flag decides whether the parsed pages fill the favorites RecyclerView or the search
 * dialog's ListView. Loads, failed-id handling and "add to favorite" all edit pages_id, so the
 * next onPause saves those changes.
 */
package com.galvinor.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.loopj.android.http.RequestParams;
import com.galvinor.activities.MainActivity;
import com.galvinor.adapters.FavoritePagesAdapter;
import com.galvinor.adapters.SearchedPagesAdapter;
import com.galvinor.models.Pages;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreeFragment extends Fragment{

    /**
     * Looked up in onViewCreated and given a new adapter on every favorites load.
     */
    RecyclerView recyclerView;
    ArrayList<Pages> myPages;

    ArrayList<Pages> mySearchedPages;
    /**
     * Belongs to the dialog built by the latest search() call; search results are shown here.
     */
    ListView listView ;
    SearchedPagesAdapter searchedPagesAdapter;
    AlertDialog alertDialog;
    /**
     * Ids from the latest search answer, replaced by a new list on each answer.
     */
    ArrayList<String> searched_pages_id;
    /**
     * Static and replaced by a new adapter each time a favorites load succeeds.
     */
    public static FavoritePagesAdapter favoritePagesAdapter;

    /**
     * Receives the id and name of a search result when the user picks "watch videos".
     */
    private SuggestedPageListener myListener;
    /**
     * App-private file holding the favorite ids, each followed by a comma.
     */
    public final String FILENAME  = "data.txt";
    public interface SuggestedPageListener
    {
        void sendPageId(String id,String name);
    }
    /**
     * Mode flags for LoadSuggestedPages: NORMAL fills the favorites list, SEARCH fills the search
     * dialog.
     */
    public static final String NORMAL = "NORMAL";
    public static final String SEARCH = "SEARCH";
    public static FloatingActionButton fabBtn;
    /**
     * Reloads the favorites from the current pages_id; onResume registers this fragment with
     * TwoFragment for it.
     */
    public void refresh()
    {
        LoadSuggestedPages(NORMAL,pages_id);
    }
    public void setListener(SuggestedPageListener listener) {
        this.myListener = listener;
    }
    /**
     * Default favorites, used by onResume only when the saved file yields no ids.
     */
    String[] pages_id_backup = {
                    "221317851322226", "784046145005746", "603024626445710", "779688168827564",
                    "1059991714011077", "541483892622947", "563768323673527", "286129434916705",
                    "100706176800164", "751309515001310", "726275300792755", "648818605260993",
                    "102308909857388", "366827403332071", "430723203647915", "112905748806596",
                    "118526656660", "710343432441411", "333488176665703", "587019288101298",
                    "271915499553486"
    };
    /**
     * Static, so it is shared by every instance; onResume replaces it with a new list before any
     * load, and loads may remove ids from it.
     */
    public static ArrayList<String> pages_id;
    public static ThreeFragment newInstance() {
        ThreeFragment fragment = new ThreeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ThreeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Asks the Graph API for every id in one request and turns each returned object into a Pages
     * entry. In NORMAL mode the list passed in is pages_id itself, so ids the answer lacks are
     * removed from the saved favorites as well. The answer arrives later through the
     * RequestListener.
     */
    void LoadSuggestedPages(final String callFrom_flags ,final ArrayList<String> pages_id_list)
    {

        RequestParams params = new RequestParams();
        // Each call fills lists of its own, so the answers of calls that overlap do not mix and a
        // favorites reload leaves the searched pages shown alone.
        final ArrayList<Pages> myPages = new ArrayList<>();
        final ArrayList<Pages> mySearchedPages = new ArrayList<>();
        // Joins the ids with commas and no trailing comma, e.g. ["a","b","c"] gives "a,b,c"; an
        // empty list gives "".
        String page_list = "";
        for (int i = 0; i < pages_id_list.size(); i++) {
            if (i < pages_id_list.size() - 1)
                page_list += pages_id_list.get(i) + ",";
            else
                page_list += pages_id_list.get(i);
        }
        String graph_path = "https://graph.facebook.com/";
        params.put("ids", page_list);
        params.put("fields", "id,name,about,category,picture.type(large),likes.summary(true).limit(0)");
        // Needs a current access token; getCurrentAccessToken() is dereferenced without a check.
        params.put("access_token", AccessToken.getCurrentAccessToken().getToken());
        RequestHandler requestHandler = RequestHandler.getInstance();
        requestHandler.makeRequest(getContext(),graph_path, params, new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A fragment the user has left has no resources or activity for the answer.
                if (!isAdded()) return;
                // Walks the requested ids in order, so the pages keep the order of pages_id_list.
                for (int i = 0;i< pages_id_list.size();i++){

                    try {
                        // An id that is absent from the answer or mapped to null is dropped from
                        // the list, and i steps back so the id that moves into its place is not
                        // skipped.
                        if (response.isNull(pages_id_list.get(i))) {
                            pages_id_list.remove(i);
                            i--;
                        } else {
                            JSONObject obj = response.getJSONObject(pages_id_list.get(i));
                            String id;
                            // Each missing field falls back to the "undefined" string resource, so
                            // a page is still listed with partial data.
                            if (obj.has("id"))
                                id = obj.getString("id");
                            else
                                id = getResources().getString(R.string.undefined);
                            String name;
                            if (obj.has("name"))
                                name = obj.getString("name");
                            else
                                name = getResources().getString(R.string.undefined);
                            String about;
                            if (obj.has("about"))
                                about = obj.getString("about");
                            else
                                about = getResources().getString(R.string.undefined);
                            String category;
                            if (obj.has("category"))
                                category = obj.getString("category");
                            else
                                category = getResources().getString(R.string.undefined);

                            String picture;
                            // The large picture's address sits at picture.data.url.
                            if (obj.has("picture"))
                                picture = obj.getJSONObject("picture").getJSONObject("data").getString("url");
                            else
                                picture = getResources().getString(R.string.undefined);


                            String likes;
                            if (obj.has("likes")) {
                                // Asked for as likes.summary(true).limit(0), so the count is the
                                // summary's total_count.
                                likes = obj.getJSONObject("likes").getJSONObject("summary").getString("total_count");
                                // Formats the count with US grouping, e.g. "1234567" becomes
                                // "1,234,567".
                                likes = NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(likes));
                            } else
                                likes = getResources().getString(R.string.undefined);
                            // Any other flag value parses the page but keeps nothing.
                            if (callFrom_flags.equals(NORMAL))
                                myPages.add(new Pages(id, name, about, category, picture, likes));
                            else if (callFrom_flags.equals(SEARCH))

                                mySearchedPages.add(new Pages(id, name, about, category, picture, likes));
                        }
                    } catch (JSONException e) {
                            // A malformed entry is logged and skipped; the rest of the answer is
                            // still used.
                            e.printStackTrace();
                    }

                }
                // A fresh adapter is built each time; the adapter's static listener and activity
                // are set here so its rows can call back.
                if (callFrom_flags.equals(NORMAL)) {
                    favoritePagesAdapter = new FavoritePagesAdapter(myPages);
                    FavoritePagesAdapter.listener = myListener;
                    FavoritePagesAdapter.mainActivity = (MainActivity) getActivity();
                    recyclerView.setAdapter(favoritePagesAdapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                } else if (callFrom_flags.equals(SEARCH)) {
                    // The field is what the search dialog's item clicks read, so it is set before
                    // the adapter is given the same list.
                    ThreeFragment.this.mySearchedPages = mySearchedPages;
                    searchedPagesAdapter = new SearchedPagesAdapter(mySearchedPages);
                    listView.setAdapter(searchedPagesAdapter);
                    searchedPagesAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                // Only Graph error code 21 is acted on; other errors while connected are ignored.
                if (!isAdded()) return;
                try {
                    // isConnected pings and may block for up to a second; without a reply the
                    // retry dialog is shown instead.
                    if (isConnected()) {
                        JSONObject error = res.getJSONObject("error");
                        String error_code = error.getString("code");
                        if (error_code.equals("21")) {
                            String error_message = error.getString("message");
                            // Takes the third whitespace-separated word of the error message as
                            // the failing page id, e.g. "a b c d" gives "c".
                            String[] message_words = error_message.split("\\s+");
                            Log.i("error_page_id", message_words[2]);
                            // Removes it from the favorites, not from pages_id_list, and then
                            // reloads the favorites in full.
                            pages_id.remove(message_words[2]);
                            LoadSuggestedPages(NORMAL, pages_id);
                        }
                    } else
                        show_internet_error_dialog();
                }
                catch (    JSONException|InterruptedException|IOException e){

                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Cannot be dismissed by tapping outside; its only button starts a new favorites load.
     */
    public void show_internet_error_dialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getResources().getString(R.string.error));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.check_your_internet));
        dialog.setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoadSuggestedPages(NORMAL,pages_id);
            }
        });
        dialog.show();

    }

    
    /**
     * Runs a single system ping and blocks for its reply, a second at most. True means a reply
     * was received.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        return RequestHandler.ping();
    }



    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_three, container, false);
        // Registers this fragment with the activity as the handler for its search action.
        MainActivity.setSearchListener(this);
        return view;

    }


    /**
     * Removes this fragment from the activity's support fragment manager.
     */
    public void removeFragment(){

        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
    
    @Override
    public void onViewCreated(View view,Bundle saveInstanceBundle){
        super.onViewCreated(view,saveInstanceBundle);
        // Looked up in the activity's view tree rather than in the fragment's inflated view.
        recyclerView = (RecyclerView)getActivity().findViewById(R.id.favoritePagesRecyclerView);
        recyclerView.setItemAnimator(new SlideInUpAnimator());
    }
    /**
     * Builds and shows a new search dialog each time. Every non-empty text change sends a Graph
     * page search, whose ids are then loaded in SEARCH mode into the dialog's list. Tapping a
     * result opens a second dialog offering to watch its videos or add it to the favorites.
     */
    public void search(){
        alertDialog = new AlertDialog.Builder(getContext()).create();
        searched_pages_id = new ArrayList<>();
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        final View convertView = layoutInflater.inflate(R.layout.dialog_searched_view, null);
        alertDialog.setView(convertView);
        alertDialog.setTitle(getResources().getString(R.string.search_pages));
        alertDialog.setIcon(R.drawable.ic_search_black_48dp);
        alertDialog.setCancelable(true);
        listView  = (ListView)convertView.findViewById(R.id.searched_pages_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Guards against an empty result list before the position is used.
                if (!mySearchedPages.isEmpty()) {
                    final AlertDialog.Builder onClickDiaglog = new AlertDialog.Builder(getContext());
                    onClickDiaglog.setTitle(mySearchedPages.get(position).getName());
                    onClickDiaglog.setMessage(R.string.would_you_like_to);
                    onClickDiaglog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Hides the keyboard when the choice dialog closes, using the window
                            // of the view that currently holds focus.
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                    });
                    onClickDiaglog.setPositiveButton(getResources().getString(R.string.watch_videos), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The search dialog is closed before the chosen page is handed to the
                            // listener.
                            alertDialog.dismiss();
                            myListener.sendPageId(mySearchedPages.get(position).getId(),mySearchedPages.get(position).getName());
                            ((MainActivity)getActivity()).tabLayout.getTabAt(0).select();
                        }
                    });
                    onClickDiaglog.setNegativeButton(getResources().getString(R.string.add_to_favorite), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            // Adds the page at the front of the favorites only when it is not
                            // there yet, so picking it twice does not duplicate it; the list is
                            // reloaded either way.
                            if (!pages_id.contains(mySearchedPages.get(position).getId()))
                                pages_id.add(0, mySearchedPages.get(position).getId());
                            LoadSuggestedPages(NORMAL, pages_id);
                        }
                    });
                    onClickDiaglog.show();
                }
            }
            });
            // The query field; its text is also checked to drop stale answers.
            final EditText input = (EditText) convertView.findViewById(R.id.searchView);
            input.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clearing the field sends nothing, so the previous results stay in the list.
                    if (s.length() != 0)
                        search_pages(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }

                public void search_pages(final String query) {
                    RequestParams params = new RequestParams();
                    Log.i("query", query);
                    // The query is URL-encoded into the path, e.g. "a b" becomes "a%20b"; only the
                    // token goes in params.
                    String graph_path = "https://graph.facebook.com/search?q=" + Uri.encode(query) + "&type=page";
                    params.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                    RequestHandler requestHandler = RequestHandler.getInstance();
                    requestHandler.makeRequest(getContext(),graph_path, params, new RequestListener() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // The answer to a text the user has typed on from is dropped.
                            if (!query.equals(input.getText().toString())) return;
                            int length = 0;
                            try {
                                // If "data" is missing, length stays 0, so an empty id list is
                                // loaded and the list is emptied.
                                length = response.getJSONArray("data").length();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Results from each keystroke replace the previous ones instead of
                            // adding to them. A new list, so a detail load still running keeps its
                            // own ids.
                            searched_pages_id = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                try {
                                    JSONObject obj = response.getJSONArray("data").getJSONObject(i);
                                    String id;
                                    if (obj.has("id"))
                                        id = obj.getString("id");
                                    else
                                        id = getResources().getString(R.string.undefined);
                                    // An entry with no id adds the "undefined" string, which then
                                    // goes into the detail request as an id.
                                    searched_pages_id.add(id);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            // Starts the SEARCH-mode detail load that fills listView.
                            load_searched_pages_by_id(searched_pages_id);
                        }

                        // Failed searches are ignored; the list keeps its previous results.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {

                        }
                    });

                }
                public void load_searched_pages_by_id(ArrayList<String> id){
                    LoadSuggestedPages(SEARCH,id);
                }

            });
            // The dialog is shown before the field takes focus and the keyboard is forced open, so
            // typing can start at once.
            alertDialog.show();
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }
    /**
     * Overwrites the file on each call, writing every id followed by a comma, e.g. ["a","b"] gives
     * "a,b,". A write error is only logged.
     */
    private void writeToFile(String[] data) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getContext().openFileOutput(FILENAME,Context.MODE_PRIVATE));
            for(String page_id : data){
                outputStreamWriter.write(page_id);
                outputStreamWriter.write(",");
            }
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes an open search dialog when the fragment pauses.
        if(alertDialog!=null) {
            if (alertDialog.isShowing())
                alertDialog.dismiss();
        }
        // Saves the current favorites, including any edits made by loads, failures or "add to
        // favorite".
        String[] pages_id_data = new String[pages_id.size()];
        pages_id_data = pages_id.toArray(pages_id_data);
        writeToFile(pages_id_data);
    }
    @Override
    public void onResume() {
        super.onResume();
        TwoFragment.setRefreshListener(this);
        // A new list per resume, so a load still running keeps editing the list it was given, not
        // this one.
        pages_id = new ArrayList<>();
        String[] data = readFromFile(FILENAME);
        // The saved file takes priority. The built-in ids are used only when nothing was read; an
        // empty file reads as one empty id.
        if( data.length>0 && !data[0].equals("")){
            for(String page_id : data){
                pages_id.add(page_id);
            }
        }
        else {
            for(String page_id : pages_id_backup){
                pages_id.add(page_id);
            }
        }
        // Shows the favorites as soon as the fragment resumes.
        LoadSuggestedPages(ThreeFragment.NORMAL,pages_id);
    }

    /**
     * Returns the file's ids, or an empty array when the file is missing or cannot be read.
     */
    private String[] readFromFile(String filename) {
        String[] ret = {};

        try {
            InputStream inputStream = getActivity().openFileInput(filename);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // Lines are joined with no separator, so any line break in the file is dropped.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                // split drops trailing empty strings, so "a,b," gives ["a","b"], while an empty
                // file gives [""].
                ret = stringBuilder.toString().split(",");
            }
        }
        catch (FileNotFoundException e) {
            // A missing file (as on the first run) is logged, and the empty array makes onResume
            // use the built-in ids.
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }
}
