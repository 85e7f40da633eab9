/*
 * Shows the comments of one Graph API object in a paged list and lets the signed-in user post a
 * comment or delete one of their own. initView wires the views and listeners, reads the object id
 * and nesting flag from the intent extras, and starts the first LoadComments call. The endless
 * scroll listener then calls LoadComments for each further page, which follows the stored next
 * URL. The paging fields (first_page_flag, nextPage, isMoreComments) are shared by the loader,
 * restart and the request callbacks, and restart resets them so that a post or delete is followed
 * by a fresh first page.
 */
package com.galvinor.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.RequestParams;
import com.galvinor.adapters.CommentsAdapter;
import com.galvinor.customs.EndlessScrollListener;
import com.galvinor.models.Comments;
import com.galvinor.services.RequestHandler;
import com.galvinor.services.RequestListener;
import com.galvinor.youlike.R;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends AppCompatActivity {

    CommentsAdapter commentsAdapter;
    /**
     * True until a first page has been parsed. While true, LoadComments requests the object URL
     * with the field list and the success path builds a new adapter; once false, it follows
     * nextPage and appends to the existing adapter.
     */
    private boolean first_page_flag = true;
    /**
     * Returned by onLoadMore to the scroll listener right after LoadComments is called, so it
     * holds whatever the callbacks have set by then. It is false after a parse error, a failed
     * request, or once no pages remain.
     */
    private boolean isLoadSuccess = true;
    /**
     * Keeps the "no more comments" snackbar to one showing per activity; restart does not reset
     * it.
     */
    private boolean isMessageShowed = false;
    /**
     * Full URL from the last page's paging.next. When it is used, the request params stay empty
     * because that URL already carries its query.
     */
    private String nextPage = "";
    /**
     * Cleared when a page has no paging.next. While it is false, LoadComments sends no request and
     * takes the end-of-list branch.
     */
    private boolean  isMoreComments = true;
    /**
     * Static, so it is shared by every instance of this activity. It is set true at the start of
     * each LoadComments call and false in each callback and in the end-of-list branch.
     */
    public static boolean isLoading = false;
    private ListView listView;
    private View footerView;
    private ProgressBar loadingCircle;
    private ProgressBar loadingCircle2;
    /**
     * Makes the combined parent_child id fallback run at most once until restart clears it.
     */
    private Boolean isTriedParentPlusChildIdYet = false;
    /**
     * Allows one silent retry for a failure whose body has no "error"; each successfully parsed
     * page resets it.
     */
    private boolean isRetriedYet = false;
    EditText comment_text;
    Button submit_message;
    Button loginForPermission;
    /**
     * parent_and_child holds the raw "vid" extra. For a top-level thread it is split at '_', so
     * "123_456" gives parent_id "123" and child_id "456". For a nested thread, child_id is the
     * whole extra.
     */
    Boolean is_nested_comment;
    String parent_and_child;
    String parent_id;
    String child_id;

    /**
     * Resets paging so the next success builds a new adapter from the first page, which replaces
     * the old list. It passes true so the spinner shows. isRetriedYet and isMessageShowed are left
     * as they are.
     */
    void restart(){
        nextPage = "";
        isMoreComments = true;
        isTriedParentPlusChildIdYet = false;
        first_page_flag = true;
        LoadComments(child_id,true);
    }


    /**
     * Repeats the permission check from initView. Called after a login result so the comment box
     * appears once publish_actions has been granted.
     */
    void reload_comment_box(){

        final Set<String> permission = AccessToken.getCurrentAccessToken().getPermissions();
        StringBuilder permission_string = new StringBuilder();

        for(String permission_name:permission){
            permission_string.append(permission_name);
            Log.i("permission_granted : ",permission_name);
        }

        // This is a substring test on all granted names joined without separators, so it matches
        // any name containing publish_actions.
        if(permission_string.toString().contains("publish_actions")){
            submit_message.setVisibility(View.VISIBLE);
            comment_text.setVisibility(View.VISIBLE);
            loginForPermission.setVisibility(View.GONE);
        }
        else{
            submit_message.setVisibility(View.GONE);
            comment_text.setVisibility(View.GONE);
            loginForPermission.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Requests one page of comments and turns it into Comments items. id is used only while
     * first_page_flag is true; later pages come from nextPage. isClickedFromButton only decides
     * whether the spinner is shown.
     */
    void LoadComments(String id, Boolean isClickedFromButton){

        RequestParams params = new RequestParams();
        String graph_path;
        isLoading = true;

        // The field expansion asks for each comment's text, time, id, sender with a large picture,
        // the like and reply counts (limit(0) returns only the summary totals) and the attachment.
        if(first_page_flag){
            graph_path = "https://graph.facebook.com/" + id;
            params.put("fields", "comments{message,created_time,id,from{id,name,picture.type(large)},likes.summary(true).limit(0),comments.summary(true).limit(0),attachment}");
            params.put("access_token",AccessToken.getCurrentAccessToken().getToken());
        }
        else{
            // params stays empty here, and the id argument is ignored.
            graph_path = nextPage;
        }

        if(isMoreComments){

            // Only the first load and restart pass true. Scroll loads and retries pass false and
            // show no spinner.
            if(isClickedFromButton) loadingCircle.setVisibility(View.VISIBLE);

            RequestHandler requestHandler = RequestHandler.getInstance();
            requestHandler.makeRequest(CommentsActivity.this, graph_path, params, new RequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    isLoading = false;

                    try {

                        JSONObject comments;
                        // A first-page response wraps the list under "comments". A next-page URL
                        // returns the list itself with "data" and "paging", so the response is
                        // used directly.
                        if(response.has("comments")){
                            comments = response.getJSONObject("comments");
                        } else {
                            comments = response;
                        }

                        JSONArray commentsData = comments.getJSONArray("data");
                        ArrayList<Comments> myComments = new ArrayList<>();

                        // A missing "paging" object throws here, so the whole page goes to the
                        // catch and is marked as failed.
                        JSONObject paging = comments.getJSONObject("paging");
                        if(paging.has("next")) nextPage = paging.getString("next");
                        else isMoreComments = false;

                        // Each missing field falls back to the undefined string resource, so every
                        // Comments item gets all nine values as strings.
                        for(int i=0;i<commentsData.length();i++) {
                            JSONObject obj = commentsData.getJSONObject(i);

                            String message;
                            if(obj.has("message")) message = obj.getString("message");
                            else message = getResources().getString(R.string.undefined);

                            String created_time;
                            if(obj.has("created_time")) created_time = obj.getString("created_time");
                            else created_time = getResources().getString(R.string.undefined);

                            String comment_id;
                            if(obj.has("id")) comment_id = obj.getString("id");
                            else comment_id = getResources().getString(R.string.undefined);

                            String commentator_name;
                            String commentator_id;
                            String commentator_profile_pic;

                            if(obj.has("from")){

                                JSONObject from = obj.getJSONObject("from");
                                if(from.has("name")) commentator_name = from.getString("name");
                                else commentator_name = getResources().getString(R.string.undefined);
                                if(from.has("id")) commentator_id = from.getString("id");
                                else commentator_id = getResources().getString(R.string.undefined);
                                // Reads picture.data.url. If "picture" is present but "data" or
                                // "url" is missing, the JSONException aborts the whole page, not
                                // just this item.
                                if(from.has("picture")){
                                    JSONObject picture = from.getJSONObject("picture");
                                    commentator_profile_pic = picture.getJSONObject("data").getString("url");
                                }
                                else commentator_profile_pic = getResources().getString(R.string.undefined);

                            }
                            else{
                                commentator_name = getResources().getString(R.string.undefined);
                                commentator_id = getResources().getString(R.string.undefined);
                                commentator_profile_pic = getResources().getString(R.string.undefined);
                            }


                            String total_likes_count;
                            // The like total is read as a string from likes.summary.total_count,
                            // for example "12".
                            if(obj.has("likes")){
                                JSONObject likes = obj.getJSONObject("likes");
                                total_likes_count = likes.getJSONObject("summary").getString("total_count");
                            }
                            else{
                                total_likes_count = getResources().getString(R.string.undefined);
                            }


                            String total_comments_count;
                            // The reply total comes from the nested comments summary, which is why
                            // the query asks for comments.summary(true).
                            if(obj.has("comments")){
                                JSONObject replies = obj.getJSONObject("comments");
                                total_comments_count = replies.getJSONObject("summary").getString("total_count");
                            }
                            else{
                                total_comments_count = getResources().getString(R.string.undefined);
                            }


                            String attachment_picture;
                            // Only attachments with media.image.src give a picture URL; an
                            // attachment without "media" counts as undefined.
                            if(obj.has("attachment")){
                                JSONObject attachment = obj.getJSONObject("attachment");
                                if(attachment.has("media")){
                                    attachment_picture = attachment.getJSONObject("media").getJSONObject("image").getString("src");
                                }
                                else{
                                    attachment_picture = getResources().getString(R.string.undefined);
                                }

                            }
                            else{
                                attachment_picture = getResources().getString(R.string.undefined);
                            }

                            // Argument order matters: message, attachment picture, comment id,
                            // time, sender id, sender name, sender picture, likes, replies.
                            myComments.add(new Comments(message,attachment_picture,comment_id,created_time,
                                    commentator_id,commentator_name,commentator_profile_pic,total_likes_count,total_comments_count));

                        }

                        isLoadSuccess = true;
                        isRetriedYet = false;

                        // On the first page, the new adapter replaces any previous one, which is
                        // how restart clears the old list.
                        if(first_page_flag){

                            commentsAdapter = new CommentsAdapter(myComments,is_nested_comment);

                            // The footer is added only once and only for a non-empty page, and
                            // before setAdapter. Passing false makes the footer row unselectable.
                            if(listView.getFooterViewsCount()==0 && myComments.size()>0)
                                listView.addFooterView(footerView,null,false);

                            listView.setAdapter(commentsAdapter);
                            commentsAdapter.notifyDataSetChanged();

                            // A single-page thread has no next link, so the footer that was just
                            // added is removed at once.
                            if(!isMoreComments && listView.getFooterViewsCount()>0){
                                listView.removeFooterView(footerView);
                            }

                            first_page_flag = false;
                        }

                        else{

                            // Later pages are appended to the existing list instead of replacing
                            // it.
                            commentsAdapter.addItem(myComments);
                            commentsAdapter.notifyDataSetChanged();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // After a parse failure, onLoadMore reports false, and the spinner is
                        // still hidden below.
                        isLoadSuccess = false;
                    }

                    setOutSpinner();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, final JSONObject res) {
                    // The spinner is hidden first, whatever branch follows.
                    setOutSpinner();
                    isLoadSuccess = false;
                    isLoading = false;
                    try {
                        // Offline failures go straight to the retry dialog. Online failures are
                        // split by whether the body carries "error".
                        if(isConnected()) {
                            if(res.has("error")){
                                // A nested thread already uses its whole comment id and has no
                                // parent id to combine.
                                if(isTriedParentPlusChildIdYet || is_nested_comment) cannot_read_comment();
                                else{
                                    isTriedParentPlusChildIdYet = true;
                                    // For example, with the extra "123_456", the first request
                                    // uses "456" and this retry uses "123_456". The id only
                                    // matters while first_page_flag is still true.
                                    LoadComments(parent_id + "_" + child_id,false);
                                }
                            }
                            // A body without "error", as on a timeout, is retried once; a second such
                            // failure in a row offers the retry dialog.
                            else if(!isRetriedYet){
                                isRetriedYet = true;
                                // Retries with the plain child id and the current paging state.
                                LoadComments(child_id,false);
                            }
                            else show_internet_error_dialog();
                        }
                        else{
                            show_internet_error_dialog();
                        }
                    }
                    catch (InterruptedException | IOException e){
                        e.printStackTrace();
                    }
                }
            });
        }
        else{
            // End of list: no request is made, and the user is told once by snackbar.
            isLoading = false;
            if(!isMessageShowed) {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.main_comments_view), getResources().getString(R.string.no_more_comments), Snackbar.LENGTH_LONG);
                View view = snackbar.getView();
                TextView tv = (TextView) view.findViewById(android.support.design.R.id.snackbar_text);
                tv.setGravity( Gravity.CENTER_HORIZONTAL);
                // The snackbar is centred with a green background.
                view.setBackgroundColor(Color.parseColor("#4caf50"));
                snackbar.show();
                isMessageShowed = true;
            }
            // The loading footer is removed since nothing more will load.
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
            setOutSpinner();
            // Reporting false tells the scroll listener the load did not succeed.
            isLoadSuccess = false;
        }
    }

    /**
     * The dialog cannot be cancelled, so Retry is its only button. Retry calls LoadComments with
     * the current paging state, so past the first page it resumes at nextPage.
     */
    public void show_internet_error_dialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(CommentsActivity.this);
        dialog.setTitle(getResources().getString(R.string.error));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.check_your_internet));

        dialog.setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoadComments(child_id,false);
            }
        });
        dialog.show();
    }

    /**
     * The dialog cannot be cancelled, and its OK button closes the activity, since the thread
     * cannot be loaded by either id.
     */
    public void cannot_read_comment(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(CommentsActivity.this);
        dialog.setTitle(getResources().getString(R.string.error));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.cannot_read_comment));

        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                close_activity();
            }
        });
        dialog.show();
    }

    private  void close_activity(){
        finish();
    }

    /**
     * Blocks the calling thread for one ping to the Graph host, a second at most. A reply means
     * connected; anything else counts as offline.
     */
    public boolean isConnected() throws InterruptedException, IOException
    {
        return RequestHandler.ping();
    }

    /**
     * Only the list spinner is hidden. INVISIBLE keeps its layout space, and loadingCircle2 is
     * handled separately by posting.
     */
    public void setOutSpinner(){
        loadingCircle.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads a banner ad into the adView2 view with a default request.
     */
    private void show_BannerAd(){
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        AdRequest adRequest = adBuilder.build();
        AdView adView= (AdView) findViewById(R.id.adView2);
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        setTheme(R.style.MyMaterialTheme);
        super.onCreate(savedInstanceState);
        // Slide-in animation on entry. onBackPressed plays the matching slide-out.
        overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
    }

    /**
     * Order matters: the views must be found before the listeners use them, and the extras must be
     * read before the final LoadComments call, which needs child_id.
     */
    private void initView(){

        setContentView(R.layout.activity_comments);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        loadingCircle = (ProgressBar) findViewById(R.id.LoadingCircle);
        loadingCircle2 = (ProgressBar) findViewById(R.id.LoadingCircle2);
        listView = (ListView) findViewById(R.id.commentsListView);
        // The footer is inflated once and reused by every add and remove call.
        footerView = getLayoutInflater().inflate(R.layout.footerbar,null);
        show_BannerAd();

        // A tap does something only on the user's own comments, found by comparing the token's
        // user id with the commentator id. Taps on other comments do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {

                final Comments item = commentsAdapter.getItem(position);

                if(AccessToken.getCurrentAccessToken().getUserId().equals(item.getCommentator_id())){
                    AlertDialog.Builder onClickDiaglog = new AlertDialog.Builder(CommentsActivity.this);
                    onClickDiaglog.setIcon(R.drawable.ic_delete_black_48dp);
                    onClickDiaglog.setTitle(getResources().getString(R.string.delete_comments));
                    onClickDiaglog.setMessage(getResources().getString(R.string.would_you_like_to));
                    onClickDiaglog.setPositiveButton(getResources().getString(R.string.delete_this_comment), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Deletes through the comment's own id with the current token.
                            String path = "https://graph.facebook.com/"+item.getComment_id();
                            RequestHandler requestHandler = RequestHandler.getInstance();
                            RequestParams requestParams = new RequestParams();
                            requestParams.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                            requestHandler.makeDeleteRequest(path, requestParams, new RequestListener() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                                    try {
                                        // "success" is compared as the string "true". Any other
                                        // value shows the error message from the response.
                                        if(response.getString("success").equals("true")){
                                            Toast.makeText(CommentsActivity.this, getResources().getString(R.string.delete_successful),Toast.LENGTH_SHORT).show();
                                            // After a delete, the list reloads from the first page
                                            // so the removed comment disappears.
                                            restart();
                                        }
                                        else{
                                            Toast.makeText(CommentsActivity.this, "Error, "+response.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                                    try {
                                        // When online, the Graph error message is shown. When
                                        // offline, a cancellable dialog appears without a retry
                                        // button, unlike the loader's.
                                        if(isConnected()) {
                                            Toast.makeText(CommentsActivity.this, "Error, "+res.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
                                        }
                                        else{
                                            AlertDialog.Builder dialog = new AlertDialog.Builder(CommentsActivity.this);
                                            dialog.setTitle(getResources().getString(R.string.error));
                                            dialog.setIcon(R.mipmap.ic_launcher);
                                            dialog.setCancelable(true);
                                            dialog.setMessage(getResources().getString(R.string.check_your_internet));
                                            dialog.show();
                                        }
                                    } catch (JSONException | InterruptedException | IOException e) {
                                        // A failure body without error.message is only logged, so
                                        // no toast appears.
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    });
                    onClickDiaglog.show();
                }
            }
        });

        submit_message=(Button) findViewById(R.id.submit_comment);
        loginForPermission=(Button) findViewById(R.id.loginForPublishPermission);
        comment_text = (EditText) findViewById(R.id.comment_text);

        // Same permission test as reload_comment_box, applied when the activity is created.
        Set<String> permission = AccessToken.getCurrentAccessToken().getPermissions();
        StringBuilder permission_string = new StringBuilder();

        assert loginForPermission != null;
        loginForPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for publish_actions. The result comes back through onActivityResult, which
                // rechecks the permissions.
                LoginManager.getInstance().logInWithPublishPermissions(
                        CommentsActivity.this,
                        Arrays.asList("publish_actions"));
            }
        });


        for(String permission_name:permission){
            permission_string.append(permission_name);
            Log.i("permission_granted : ",permission_name);
        }

        if(permission_string.toString().contains("publish_actions")){
            submit_message.setVisibility(View.VISIBLE);
            comment_text.setVisibility(View.VISIBLE);
            loginForPermission.setVisibility(View.GONE);
        }
        else{
            submit_message.setVisibility(View.GONE);
            comment_text.setVisibility(View.GONE);
            loginForPermission.setVisibility(View.VISIBLE);
        }

        // This is the same view as comment_text, held in a final local so the listeners can use
        // it.
        final EditText editText = (EditText) findViewById(R.id.comment_text);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Enter key or the Done action submits by clicking the button, so both paths
                // share one handler. Returning false lets the default editor handling go on.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                    submit_message.performClick();
                }
                return false;
            }
        });

        submit_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Posting goes to the comments edge of the full "vid" extra, not of child_id as
                // loading does.
                String path = "https://graph.facebook.com/"+parent_and_child+"/comments";
                RequestHandler requestHandler = RequestHandler.getInstance();
                RequestParams requestParams = new RequestParams();

                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the empty-text check, so even an empty submit
                // closes it.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                // Empty text sends no request, and the comment box stays.
                if(editText != null && !editText.getText().toString().equals("")){
                    // While the post is in flight, the box and button are hidden and the second
                    // spinner shows.
                    loadingCircle2 = (ProgressBar) findViewById(R.id.LoadingCircle2);
                    loadingCircle2.setVisibility(View.VISIBLE);
                    submit_message.setVisibility(View.GONE);
                    comment_text.setVisibility(View.GONE);
                    String message = editText.getText().toString();
                    requestParams.put("message",message);
                    requestParams.put("access_token",AccessToken.getCurrentAccessToken().getToken());
                    requestHandler.makePostRequest(path, requestParams, new RequestListener() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                            // On success, the box comes back empty and restart reloads the thread
                            // so the new comment appears.
                            Toast.makeText(CommentsActivity.this, getResources().getString(R.string.post_successful),Toast.LENGTH_SHORT).show();
                            loadingCircle2.setVisibility(View.GONE);
                            submit_message.setVisibility(View.VISIBLE);
                            comment_text.setVisibility(View.VISIBLE);
                            editText.setText("");
                            editText.clearFocus();
                            restart();

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                            // On failure, the box comes back with the typed text kept so it can be
                            // sent again.
                            loadingCircle2.setVisibility(View.GONE);
                            submit_message.setVisibility(View.VISIBLE);
                            comment_text.setVisibility(View.VISIBLE);

                            try {
                                if(isConnected()) {
                                    Toast.makeText(CommentsActivity.this, "Error, "+res.getJSONObject("error").getString("message"), Toast.LENGTH_LONG).show();
                                }
                                else{
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(CommentsActivity.this);
                                    dialog.setTitle(getResources().getString(R.string.error));
                                    dialog.setIcon(R.mipmap.ic_launcher);
                                    dialog.setCancelable(true);
                                    dialog.setMessage(getResources().getString(R.string.check_your_internet));
                                    dialog.show();
                                }
                            } catch (JSONException | InterruptedException | IOException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        });

        // Without extras, no title, ids or scroll listener are set, and only the first load below
        // runs.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            setTitle(getResources().getString(R.string.comment_title));
            parent_and_child = extras.getString("vid");
            is_nested_comment = extras.getBoolean("nested_comments_flag");

            // A nested thread uses the extra as is. A top-level one is split, for example
            // "123_456" into "123" and "456".
            if(is_nested_comment){
                child_id = parent_and_child;
            }
            else {
                final String[] temp = parent_and_child.split("_");
                if (temp[0] != null) parent_id = temp[0];
                else parent_id = "";
                if (temp[1] != null) child_id = temp[1];
                else child_id = "";
            }

            // Each scroll request for more loads the next page. The returned flag tells the
            // listener whether the load it started succeeded.
            listView.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    LoadComments(child_id,false);
                    return isLoadSuccess;
                }
            });

        }

        // The first load shows the spinner and uses the object URL because first_page_flag is
        // still true.
        LoadComments(child_id,true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainActivity.callbackManager.onActivityResult(requestCode, resultCode, data);
        reload_comment_box();
    }
}
