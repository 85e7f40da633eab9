/*
 * Shows favorite pages as RecyclerView rows, each with a picture, a name and a description. A tap
 * passes the page's id and name to the static listener and switches the main activity to its first
 * tab. A long press opens a dialog that either removes the page or makes it the default page. The
 * list and both callbacks are static, so every instance shares them, and each new adapter replaces
 * the list with its own list holding the given pages.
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
import com.galvinor.models.Pages;
import com.galvinor.youlike.R;

import java.util.ArrayList;

public class FavoritePagesAdapter extends RecyclerView.Adapter<FavoritePagesAdapter.ViewHolder> {

	/**
	 * Kept index for index with ThreeFragment.pages_id, since removal deletes the same position
	 * from both lists.
	 */
	public static ArrayList<Pages> mData;
	public static MainActivity mainActivity;
	public static ThreeFragment.SuggestedPageListener listener;

	/**
	 * Builds a new list rather than keeping the caller's, so adding to or removing from the
	 * caller's list later does not change these rows.
	 */
	public FavoritePagesAdapter(ArrayList<Pages> data) {
		mData = new ArrayList<Pages>();
		mData.addAll(data);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public Context context;
		public ImageView page_pic;
		public TextView page_name, page_description;

		public ViewHolder(View itemView, Context context) {
			super(itemView);
			this.context = context;
			page_pic = (ImageView) itemView.findViewById(R.id.page_pic);
			page_name = (TextView) itemView.findViewById(R.id.page_name);
			page_description = (TextView) itemView.findViewById(R.id.page_description);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// A tap does nothing while listener is null; once it is set, mainActivity must
					// be set too, or selecting the tab throws.
					if (listener != null) {
						listener.sendPageId(mData.get(getAdapterPosition()).getId(), mData.get(getAdapterPosition()).getName());
						mainActivity.tabLayout.getTabAt(0).select();
					}
				}
			});

			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Remove from favorite or set a particular page as default
					AlertDialog.Builder onClickDiaglog = new AlertDialog.Builder(context);
					onClickDiaglog.setTitle(mData.get(getAdapterPosition()).getName());
					onClickDiaglog.setMessage(mainActivity.getResources().getString(R.string.would_you_like_to));

					onClickDiaglog.setPositiveButton(mainActivity.getResources().getString(R.string.remove_from_favorite_title),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// getAdapterPosition keeps returning the old index until
									// notifyItemRemoved runs, so all three calls use the same
									// position.
									mData.remove(getAdapterPosition());
									ThreeFragment.pages_id.remove(getAdapterPosition());
									notifyItemRemoved(getAdapterPosition());
								}
							});

					onClickDiaglog.setNegativeButton(mainActivity.getResources().getString(R.string.set_default),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The default page is kept only in OneFragment's static
									// fields; this click writes nothing else.
									OneFragment.default_page_name = mData.get(getAdapterPosition()).getName();
									OneFragment.default_page_id = mData.get(getAdapterPosition()).getId();
									Toast.makeText(context,
											mData.get(getAdapterPosition()).getName() + " "
													+ mainActivity.getResources().getString(R.string.successful2),
											Toast.LENGTH_SHORT).show();
								}
							});
					onClickDiaglog.show();
					// Returns true, so the long press is consumed and the release is no tap.
					return true;

				}
			});
		}

	}

	@Override
	public FavoritePagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		View favoritePagesView = LayoutInflater.from(context).inflate(R.layout.pages_row, parent, false);
		return new ViewHolder(favoritePagesView, context);
	}

	@Override
	public void onBindViewHolder(FavoritePagesAdapter.ViewHolder viewHolder, int position) {

		Pages item = mData.get(position);
		viewHolder.page_name.setText(item.getName());
		viewHolder.page_description.setText(item.getDescription());
		// Picasso loads the picture asynchronously into the recycled ImageView, replacing the
		// picture left from its earlier row.
		Picasso.with(viewHolder.context).load(item.getProfile_picture_src()).into(viewHolder.page_pic);

	}

	@Override
	public int getItemCount() {
		return mData.size();
	}
}
