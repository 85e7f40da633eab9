/*
 * Binds a mixed list of video feed rows and native ad rows into a RecyclerView, and runs the
 * actions a video row offers: playing, viewing comments, sharing a page link and downloading.
 * Every part reads the one static list mData, so the adapter, both holder types and the click
 * handlers all see the same items by adapter position. A download runs through DownloadVideo,
 * which gets storage permission where needed, then Download, which checks free space and fetches
 * the video page to look for an HD address, then DownloadLink, which queues the file with the
 * system DownloadManager. Helpers at the end format like counts, byte sizes and post times.
 */
package com.galvinor.adapters;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.galvinor.activities.CommentsActivity;
import com.galvinor.activities.MainActivity;
import com.galvinor.activities.VideoPlayerActivity;
import com.galvinor.customs.ExpandableTextView;
import com.galvinor.models.Feed;
import com.galvinor.services.RequestHandler;
import com.galvinor.youlike.R;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FeedsAdapter extends RecyclerView.Adapter{

    /**
     * Static, so it is shared by every adapter instance and both holder classes; each constructor
     * call replaces it with a fresh list, and everything looks items up in it by adapter position.
     */
    public static ArrayList<Feed> mData;

     public FeedsAdapter(ArrayList<Feed> data) {
        // A new list is made so later adds and removes here leave the caller's list alone, though
        // the Feed objects themselves are shared.
        mData = new ArrayList<Feed>();
         mData.addAll(data);
    }

    /**
     * These three methods change the list without telling the RecyclerView, so the caller has to
     * follow with notifyDataSetChanged or a narrower notify call to keep the shown rows in step.
     */
    public void clearData() {
        mData.clear();
    }

    public void removeItem(int position) {
        mData.remove(position);
    }

    public void addItem(ArrayList<Feed> data)  {
       mData.addAll(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // View type 1 gives a video row holder and type 2 a native ad holder; the type comes from
        // getItemViewType, and any other value leaves the holder null.
        switch(viewType){
            case 1:{
                View FeedsView = inflater.inflate(R.layout.videos_row, parent, false);
                // The parent is kept so the holder can later reach resources, the context for
                // starting activities, and its window token.
                viewHolder = new ViewHolder(FeedsView,parent);
                break;
            }
            case 2:{
                View v = inflater.inflate(R.layout.native_ads, parent, false);
                viewHolder = new ViewHolderAdMob(v);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Feed item = mData.get(position);

        // Only video rows are bound here; an ad holder loads its ad once, when it is created.
        switch(holder.getItemViewType()){
            case 1:{
                TextView view_comments = (((ViewHolder) holder).view_comments);

                String total_comments = ((ViewHolder)holder)
                        .parent.getResources().getString(R.string.view)
                        +" "+mData.get(position).getComments_count()
                        +" "+((ViewHolder)holder)
                        .parent.getResources().getString(R.string.comments);

                view_comments.setText(total_comments);

                // The count is a string, so "0" is matched literally and shows the no_comments
                // text in place of the view N comments text.
                if (mData.get(position).getComments_count().equals("0")) {
                    view_comments.setText(((ViewHolder)holder).parent.getResources().getString(R.string.no_comments));
                } else {
                    view_comments.setText(total_comments);
                }

                // Picasso fetches the thumbnail in the background and cancels any earlier load
                // into the same recycled ImageView.
                Picasso.with(((ViewHolder)holder).parent.getContext())
                        .load(item.getPicture())
                        .into(((ViewHolder)holder).thumbnail_picture);

                // An empty title hides the whole title strip rather than showing a blank bar.
                if(!item.getTitle().equals("")) {
                    ((ViewHolder)holder).title.setText(item.getTitle());
                    ((ViewHolder)holder).title_background.setVisibility(View.VISIBLE);
                } else {
                    ((ViewHolder)holder).title_background.setVisibility(View.GONE);
                }


                // Counts of 1000 or more are shown in thousands with one decimal: "1530" becomes
                // 1.53 and is formatted as "1.5 k". The count must be a whole-number string, since
                // parseFloat and parseInt throw NumberFormatException on anything else.
                String likes_count = roundOffTo1DecPlaces(Float.parseFloat(item.getLike_count()))+" k";

                if(Integer.parseInt(item.getLike_count())>=1000) {
                    ((ViewHolder)holder).likes_count.setText(likes_count);
                } else {
                    ((ViewHolder)holder).likes_count.setText(item.getLike_count());
                }

                ((ViewHolder)holder).description.setText(item.getDescription());
                ((ViewHolder)holder).posted_time.setText(timeAgoInWords(GetLocalDateStringFromUTCString(item.getCreated_time()),((ViewHolder)holder).parent.getContext()));

                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public int getItemViewType(int position) {
        // Each Feed carries its own view type, 1 for a video and 2 for an ad slot, matching the
        // cases in onCreateViewHolder.
        return mData.get(position).getViewType();
    }

    /**
     * Holds the views of one video row and wires its three actions; each handler looks its Feed up
     * again with getAdapterPosition at click time, so it acts on whatever item the recycled row
     * shows now.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail_picture;
        ExpandableTextView description;
        TextView title;
        TextView likes_count;
        TextView posted_time;
        TextView view_comments;
        ImageButton menu_button;
        RelativeLayout title_background;

        ViewGroup parent;

        public ViewHolder(View itemView,ViewGroup parent) {
            super(itemView);
            this.parent = parent;

            thumbnail_picture = (ImageView) itemView.findViewById(R.id.thumbnail);
            title = (TextView) itemView.findViewById(R.id.title);
            title_background = (RelativeLayout) itemView.findViewById(R.id.title_background);
            likes_count = (TextView) itemView.findViewById(R.id.like_count_for_videos);
            description = (ExpandableTextView) itemView.findViewById(R.id.description);
            posted_time = (TextView) itemView.findViewById(R.id.posted_time);
            view_comments = (TextView) itemView.findViewById(R.id.view_comment_button);
            menu_button = (ImageButton) itemView.findViewById(R.id.dots_button);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The tap fades the row from 30% to full opacity over one second as feedback,
                    // then opens the player with the feed's source URL, ids, picture and size as
                    // string extras.
                    Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                    animation1.setDuration(1000);
                    view.startAnimation(animation1);

                    String url = mData.get(getAdapterPosition()).getSource();
                    String parent_id = mData.get(getAdapterPosition()).getParent_id();
                    String child_id = mData.get(getAdapterPosition()).getId();
                    String pic = mData.get(getAdapterPosition()).getPicture();
                    String width = mData.get(getAdapterPosition()).getWidth();
                    String height = mData.get(getAdapterPosition()).getHeight();

                    Intent videoPlaybackActivity = new Intent(parent.getContext(), VideoPlayerActivity.class);
                    videoPlaybackActivity.putExtra("url", url);
                    videoPlaybackActivity.putExtra("parent_id", parent_id);
                    videoPlaybackActivity.putExtra("child_id", child_id);
                    videoPlaybackActivity.putExtra("width", width);
                    videoPlaybackActivity.putExtra("height", height);
                    videoPlaybackActivity.putExtra("pic",pic);

                    parent.getContext().startActivity(videoPlaybackActivity);

                }
            });

            menu_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                    animation1.setDuration(300);
                    v.startAnimation(animation1);

                    // The menu is anchored to the dots button; the chosen action is found by
                    // comparing the item's title with the share and download strings, and every
                    // click is reported as handled by returning true.
                    PopupMenu popup = new PopupMenu(parent.getContext(), menu_button);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.item_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getTitle().equals(parent.getResources().getString(R.string.share))) {

                                // Ids are split at "_" into an owner part and a video part, so
                                // "123_456" gives a link ending in /123/videos/456. An empty
                                // parent id splits into one empty string, which selects the item's
                                // own id; otherwise the parent's id is used.
                                String[] temp = mData.get(getAdapterPosition()).getId().split("_");
                                String[] temp2 = mData.get(getAdapterPosition()).getParent_id().split("_");

                                if(temp2[0].equals("")) {
                                    sendLink("https://www.facebook.com/"+temp[0]+"/videos/"+temp[1], parent.getContext());
                                } else {
                                    sendLink("https://www.facebook.com/"+temp2[0]+"/videos/"+temp2[1], parent.getContext());
                                }

                            } else if(item.getTitle().equals(parent.getResources().getString(R.string.download))) {

                                // The dialog asks for a file name and shows the feed id as the
                                // hint, which is also the name used when the field is left empty.
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(parent.getContext());
                                View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_layout, null);
                                alertDialog.setView(convertView);
                                alertDialog.setTitle(parent.getResources().getString(R.string.download));
                                alertDialog.setIcon(R.drawable.ic_file_download_black_48dp);
                                alertDialog.setCancelable(true);

                                final EditText input = (EditText) convertView.findViewById(R.id.input_name_edittext);
                                input.setHint(mData.get(getAdapterPosition()).getId());

                                input.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Asks the input method to show the keyboard, using the
                                        // parent view's window token.
                                        InputMethodManager imm = (InputMethodManager) parent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.showSoftInputFromInputMethod(parent.getWindowToken(), 0);
                                    }
                                });

                                alertDialog.setPositiveButton(parent.getResources().getString(R.string.download), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // An empty field falls back to the feed id, which is also
                                        // written into the field; a typed name is used as is and
                                        // cleaned later in DownloadLink.
                                        String filename = mData.get(getAdapterPosition()).getId();

                                        if (!input.getText().toString().equals("")) {
                                            filename = input.getText().toString();
                                        } else {
                                            input.setText(filename);
                                        }

                                        DownloadVideo(parent.getContext(), mData.get(getAdapterPosition()), filename);

                                    }
                                });

                                alertDialog.show();

                            }

                            return true;
                        }
                    });
                    popup.show();
                }
            });

            view_comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                    animation1.setDuration(300);
                    v.startAnimation(animation1);

                    // The comments screen gets only the feed id, under the extra "vid".
                    Intent viewComment = new Intent(parent.getContext(), CommentsActivity.class);
                    viewComment.putExtra("vid", mData.get(getAdapterPosition()).getId());
                    parent.getContext().startActivity(viewComment);

                }
            });

        }
    }

    /**
     * Holds one native ad view; a default ad request is built and loaded as soon as the holder is
     * created, so each new ad holder makes its own request.
     */
    public class ViewHolderAdMob extends RecyclerView.ViewHolder {

        public NativeExpressAdView mAdView;
        public AdRequest.Builder adBuilder;
        public AdRequest mAdRequest;

        public ViewHolderAdMob(View view) {
            super(view);
            mAdView = (NativeExpressAdView) view.findViewById(R.id.NativeAdView);
            adBuilder = new AdRequest.Builder();
            mAdRequest = adBuilder.build();
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    mData.remove(1);
                    notifyItemRemoved(1);
                }
            });
            mAdView.loadAd(mAdRequest);
        }
    }

    public void Download(final Context context, final Feed item, final String filename) {

        // Needs at least 50 MiB (52,428,800 bytes) free on external storage plus DownloadManager
        // support; otherwise only the cannot_download toast is shown.
        long least_memory_size_needed = 50 * 1024 * 1024;

        if(FreeMemory() >= least_memory_size_needed && isDownloadManagerAvailable()) {

            String id;

            // The parent id, when present, is preferred for finding the video page; the chosen id
            // must contain "_" or temp[1] throws ArrayIndexOutOfBoundsException.
            if(!item.getParent_id().equals("")) {
                id = item.getParent_id();
            } else {
                id = item.getId();
            }

            String[] temp = id.split("_");
            String owner_id = temp[0];
            String video_id = temp[1];
            String link = "https://facebook.com/" + owner_id + "/videos/" + video_id;

            Log.i("videoLink", link);
            // The page request goes through the shared RequestHandler instance; whether it
            // succeeds or fails, a download is still queued.
            RequestHandler requestHandler = RequestHandler.getInstance();
            requestHandler.makeRequest(link, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The page bytes are decoded with the platform default charset.
                    String s = new String(responseBody);
                    // Takes the text from "hd_src": up to ,"sd_src". A page without both markers in
                    // that order reads as "hd_src":null.
                    int start = s.indexOf("\"hd_src\":");
                    int end = s.indexOf(",\"sd_src\"");
                    String temp = start >= 0 && end > start ? s.substring(start, end) : "\"hd_src\":null";
                    // The first 9 characters are the marker "hd_src": itself. The backslash
                    // escapes and quotes are then stripped to leave a bare URL; "null" means no HD
                    // source, so the feed's own source is downloaded.
                    String downloadLink = temp.substring(9, temp.length()).replaceAll("\\\\","").replaceAll("\"","");
                    DownloadLink(context, downloadLink.equalsIgnoreCase("null") ? item.getSource() : downloadLink, filename);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed page fetch downloads the feed's own source instead.
                    DownloadLink(context, item.getSource(), filename);
                }

            });

        } else {
            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.cannot_download), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public void DownloadLink(Context context,String src,String filename) {

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(src));
        request.setDescription("Download in progress");

        String filename_final = filename.replaceAll("[^\\w.-]", ""); // remove symbols except dot and hyphen

        // For example, a name typed as "my clip!" is titled "myclip" and saved as myclip.mp4 in
        // the clips folder.
        request.setTitle(filename_final);
        // From Android 10 on, only a standard directory may be named here, so the folder goes under Movies.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, "YouLike Clips/"+filename_final+".mp4");
        request.setMimeType("video/mp4");

        // Media scanning and a notification that stays after completion are set only on Honeycomb
        // and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue hands the transfer to the system service, which carries on after this call
        // returns; the toast only confirms that it was queued.
        manager.enqueue(request);

        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.downloading), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void DownloadVideo(final Context context, final Feed item, final String filename) {

        // From Marshmallow on, WRITE_EXTERNAL_STORAGE must be granted at run time. If it is
        // missing, a callback that starts Download is registered with MainActivity and the request
        // is made with code 0, so the context must then be a MainActivity or the cast throws
        // ClassCastException. Older versions or an existing grant go straight to Download.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Boolean isRequire = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            if(isRequire) {
                MainActivity.setOnRequestPermissionlistener(new MainActivity.OnRequestPermissionSuccess() {
                    @Override
                    public void onSuccess() {
                        Download(context,item,filename);
                    }
                });
                ((MainActivity)context).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            } else {
                Download(context,item,filename);
            }
        } else {
            Download(context,item,filename);
        }
    }

    public long FreeMemory() {
        File external = Environment.getExternalStorageDirectory();
        return external.getFreeSpace(); // return value in byte
    }

    public String floatForm(double d)
    {
        // Keeps up to two decimals and drops trailing zeros: 1.5 gives "1.5", 2.0 gives "2" and
        // 1.236 gives "1.24".
        return new DecimalFormat("#.##").format(d);
    }

    public  String bytesToHuman (long size)
    {
        // Picks the largest binary unit not above the size: 1536 lies between Kb and Mb and gives
        // 1536/1024 = "1.5 Kb", while 999 stays in bytes as "999 byte".
        long Kb = 1  * 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;
        long Tb = Gb * 1024;
        long Pb = Tb * 1024;
        long Eb = Pb * 1024;

        if (size <  Kb)                 return floatForm(        size     ) + " byte";
        if (size >= Kb && size < Mb)    return floatForm((double)size / Kb) + " Kb";
        if (size >= Mb && size < Gb)    return floatForm((double)size / Mb) + " Mb";
        if (size >= Gb && size < Tb)    return floatForm((double)size / Gb) + " Gb";
        if (size >= Tb && size < Pb)    return floatForm((double)size / Tb) + " Tb";
        if (size >= Pb && size < Eb)    return floatForm((double)size / Pb) + " Pb";
        if (size >= Eb)                 return floatForm((double)size / Eb) + " Eb";

        return "???";
    }

    public static boolean isDownloadManagerAvailable() {
        // DownloadManager exists from Gingerbread (API 9) on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public String roundOffTo1DecPlaces(float val) {
        // Divides by 1000 and keeps one decimal in the default locale's format, so 1530 gives
        // "1.5", or "1,5" in locales that use a decimal comma.
        return String.format("%.1f", (val / 1000));
    }

    void sendLink(String path,Context context) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Shares the link as plain text through the system chooser, titled with the share string.
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, path);
        context.startActivity(Intent.createChooser(sharingIntent,context.getResources().getString(R.string.share)));
    }

    public Date GetLocalDateStringFromUTCString(String utcLongDateTime) {
        // Parses the post time as "yyyy-MM-dd'T'HH:mm:ss", and parse ignores any text after the
        // seconds. If parsing fails, when stays 0, so the result is the epoch plus the offset and
        // shows as many years ago. The default zone's raw offset is added, plus its DST savings
        // when the current moment, not the post time, falls in daylight time.
        SimpleDateFormat fb_dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        long when = 0;
        try {
            when = fb_dateFormat.parse(utcLongDateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date(when + TimeZone.getDefault().getRawOffset() + (TimeZone.getDefault().inDaylightTime(new Date()) ? TimeZone.getDefault().getDSTSavings() : 0));
    }

    public static String timeAgoInWords(Date from,Context context) {

        String value = null;
        Date now = new Date();

        // Each unit is the whole-number quotient of the one below, so 119 minutes count as 1 hour.
        long distanceInMin = (now.getTime() - from.getTime()) / 60000;
        long distanceInHours = distanceInMin / 60;
        long distanceInDays = distanceInHours / 24;
        long distanceInYears = distanceInDays / 365;

        // Buckets by minutes: under 1 gives just_now, 1 to 59 about N minutes, 60 to 114
        // about_1_hour, 115 to under 1440 about N hours (200 minutes gives 3), 1440 to under 2530
        // one_day, then about N days up to 30 days, about_1_month up to 60 days, N months counted
        // in 30-day months up to 365 days (100 days gives 3), and whole years beyond that.
        if (0 <= distanceInMin && distanceInMin < 1) {
            value = context.getResources().getString(R.string.just_now);
        }
        else if (1 <= distanceInMin && distanceInMin < 60) {
            value = context.getResources().getString(R.string.about)+" "+distanceInMin+" "+context.getResources().getString(R.string.minutes_ago);
        }
        else if (60 <= distanceInMin && distanceInMin < 60 + 55){
            value = context.getResources().getString(R.string.about_1_hour);
        }
        else if (60 + 55 <= distanceInMin && distanceInMin< 24*60){
            value = context.getResources().getString(R.string.about)+" "+distanceInHours+" "+context.getResources().getString(R.string.hours_ago);
        }
        else if(24*60 <= distanceInMin && distanceInMin < 2530){
            value = context.getResources().getString(R.string.one_day);
        }
        else if(2530 <= distanceInMin && distanceInMin < 30*24*60){
            value = context.getResources().getString(R.string.about)+" "+distanceInDays+" "+context.getResources().getString(R.string.days_ago);
        }
        else if(30*24*60 <= distanceInMin && distanceInMin < 2*30*24*60){
            value = context.getResources().getString(R.string.about_1_month);
        }
        else if(2*30*24*60 <= distanceInMin && distanceInMin < 365*24*60){
            value = context.getResources().getString(R.string.about)+" "+(distanceInMin / (30*24*60))+" "+context.getResources().getString(R.string.months_ago);
        }
        else{
            value = context.getResources().getString(R.string.about)+" "+distanceInYears+" "+context.getResources().getString(R.string.years_ago);
        }
        return value;
    }

}
