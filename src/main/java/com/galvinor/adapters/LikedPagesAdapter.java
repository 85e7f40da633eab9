/*
 * Shows the user's liked pages in a RecyclerView and turns taps on them into actions elsewhere in
 * the app. A tap passes the page's id and name to a listener and switches to the first tab, and a
 * long press offers to add the page to the favorites list or make it the default page. The list,
 * and the listener, fragment and activity it calls, are static fields assigned from outside, and
 * mainActivity and the favorites fragment must be set before rows are tapped.
 */
package com.galvinor.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.galvinor.activities.MainActivity;
import com.galvinor.fragments.OneFragment;
import com.galvinor.fragments.ThreeFragment;
import com.galvinor.fragments.TwoFragment;
import com.galvinor.models.Pages;
import com.galvinor.youlike.R;

import java.util.ArrayList;

public class LikedPagesAdapter extends RecyclerView.Adapter<LikedPagesAdapter.ViewHolder> {

    /**
     * Static and shared with the holder's handlers; each new adapter replaces it with a copy of
     * the given list.
     */
    public static ArrayList<Pages> mData;
    public static TwoFragment.LikedPageListener listener;
    public static ThreeFragment addFavorite_Listener_fragment;
    public static MainActivity mainActivity;

    public LikedPagesAdapter(ArrayList<Pages> data) {
        mData = new ArrayList<Pages>();
        mData.addAll(data);
    }

    /**
     * Appends without notifying the RecyclerView, so the caller has to call a notify method
     * afterwards.
     */
    public void addItem(ArrayList<Pages> data) {
        mData.addAll(data);
    }

    @Override
    public LikedPagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View likedPagesView = inflater.inflate(R.layout.pages_row, parent, false);
        return new ViewHolder(likedPagesView,context);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Pages item = mData.get(position);

        viewHolder.page_name.setText(item.getName());
        viewHolder.page_description.setText(item.getDescription());

        // The profile picture loads asynchronously into the recycled ImageView.
        Picasso.with(viewHolder.context).load(item.getProfile_picture_src()).into(viewHolder.page_pic);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView page_pic;
        public TextView page_name;
        public TextView page_description;
        public Context context;

        public ViewHolder(View itemView,Context context) {
            super(itemView);

            this.context = context;

            page_pic = (ImageView) itemView.findViewById(R.id.page_pic);
            page_name = (TextView) itemView.findViewById(R.id.page_name);
            page_description = (TextView) itemView.findViewById(R.id.page_description);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener registered no page is opened; the activity is asked to
                    // check the access token instead.
                    if(listener!=null) {
                        listener.sendPageId(mData.get(getAdapterPosition()).getId(), mData.get(getAdapterPosition()).getName());
                        // Switches to the first tab after the page has been passed on.
                        mainActivity.tabLayout.getTabAt(0).select();
                    } else {
                        mainActivity.checkAccessToken();
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder onClickDiaglog = new AlertDialog.Builder(context);
                    onClickDiaglog.setTitle(mData.get(getAdapterPosition()).getName());
                    onClickDiaglog.setMessage(mainActivity.getResources().getString(R.string.would_you_like_to));
                    onClickDiaglog.setPositiveButton(context.getResources().getString(R.string.add_to_favorite), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A page id already in the favorites is not added again, but the
                            // favorites fragment is refreshed either way; new ids go to the front
                            // of the list.
                            if(!ThreeFragment.pages_id.contains(mData.get(getAdapterPosition()).getId())) {
                                ThreeFragment.pages_id.add(0, mData.get(getAdapterPosition()).getId());
                                Toast.makeText(context,context.getResources().getString(R.string.successful),Toast.LENGTH_SHORT).show();
                            }
                            addFavorite_Listener_fragment.refresh();
                        }
                    });
                    onClickDiaglog.setNegativeButton(mainActivity.getResources().getString(R.string.set_default), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            // Set default only writes OneFragment's static default name and id and
                            // confirms with a toast.
                            OneFragment.default_page_name = mData.get(getAdapterPosition()).getName();
                            OneFragment.default_page_id = mData.get(getAdapterPosition()).getId();
                            Toast.makeText(context, mData.get(getAdapterPosition()).getName()+" "+mainActivity.getResources().getString(R.string.successful2), Toast.LENGTH_SHORT).show();
                            }
                    });
                    onClickDiaglog.show();
                    // Returning true consumes the long press, so the row's click listener does
                    // not also run on release.
                    return true;
                }
            });

        }
    }

}
