package com.galvinor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galvinor.models.Pages;
import com.galvinor.youlike.R;

import java.util.ArrayList;

/**
 * List adapter for the search dialog's results, with rows bound as the favorite pages are.
 */
public class SearchedPagesAdapter extends BaseAdapter {

	public ArrayList<Pages> mData = new ArrayList<Pages>();

	public SearchedPagesAdapter(ArrayList<Pages> data) {
		mData.addAll(data);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Pages getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pages_row, parent, false);
		}
		Pages item = mData.get(position);
		((TextView) convertView.findViewById(R.id.page_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.page_description)).setText(item.getDescription());
		Picasso.with(parent.getContext()).load(item.getProfile_picture_src()).into((ImageView) convertView.findViewById(R.id.page_pic));
		return convertView;
	}
}
