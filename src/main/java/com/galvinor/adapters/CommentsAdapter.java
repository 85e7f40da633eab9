package com.galvinor.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galvinor.activities.CommentsActivity;
import com.galvinor.models.Comments;
import com.galvinor.youlike.R;

import java.util.ArrayList;

/**
 * List adapter for comment rows. is_nested_comment decides whether a row's likes/comments area
 * opens a nested CommentsActivity.
 */
public class CommentsAdapter extends BaseAdapter{
	
	public ArrayList<Comments> mData = new ArrayList<Comments>();
    public Boolean is_nested_comment;

	/**
	 * Copies the elements, so later changes to the passed list do not show here.
	 */
	public CommentsAdapter(ArrayList<Comments> data, Boolean is_nested_comments) {
		mData.addAll(data);
		is_nested_comment= is_nested_comments;
	}

	/**
	 * clearItem and addItem do not notify the list view, so the caller has to call
	 * notifyDataSetChanged.
	 */
	public void clearItem(){
		mData.clear();
	}
	
	public void addItem(ArrayList<Comments> data){
		mData.addAll(data);
	}
	
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Comments getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }
    

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		 if (convertView == null) {
		 convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_row, parent, false);
		 }
		 
		 // Captured by the click listeners below. A recycled row gets new listeners on every bind,
		 // so clicks use this row's item.
		 final Comments item = mData.get(position);
		 
		 /**
		  * Load commentator's profile picture from picasso image library
		  */
    	 ImageView img = (ImageView) convertView.findViewById(R.id.commentator_profile_pic);
		 Picasso.with(convertView.getContext()).load(item.getCommentator_profile_pic()).into(img);
		 
		 img.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	// Fades the tapped view from 0.3 to full opacity over 1000 ms as tap feedback.
			    	Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
					animation1.setDuration(1000);
					v.startAnimation(animation1);
					
				    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/"+ item.getCommentator_id()));
				    parent.getContext().startActivity(intent);
			    }
			});
    	 
		 /**
		  * Show commentator's name
		  */
		 ((TextView) convertView.findViewById(R.id.commentator_profile_name)).setText(item.getCommentator_name());
		 convertView.findViewById(R.id.commentator_profile_name).setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
					animation1.setDuration(1000);
					v.startAnimation(animation1);
					
				    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/"+ item.getCommentator_id()));
				    parent.getContext().startActivity(intent);
			    }
			});
		 
		 /**
		  * Show commentator's comment
		  */
		 ((TextView) convertView.findViewById(R.id.commentator_message)).setText(item.getMessage()); 

		 /**
		  * # Show total number of likes for a comment
		  * # Show total number of comments for a comment
		  */
		 ((TextView) convertView.findViewById(R.id.like_count)).setText(item.getTotal_likes_count()); 
		 ((TextView) convertView.findViewById(R.id.comment_count)).setText(item.getTotal_comments_count()); 

		 /**
		  * If this is not a nested comment list
		  * 		==> Then make the comment button on the row of comment list in the parent activity
		  * 			clickable so that another "mini" Comments Activity can further be shown with its
		  * 			appropriate comment thread.
		  * Else 
		  *		==> Make the comment button on the "mini" Comments Activity not clickable.
		  */
		 RelativeLayout view_comments = (RelativeLayout) convertView.findViewById(R.id.likes_and_comments);
		 // Fixed per adapter, so recycled rows always get the same branch.
		 if (!is_nested_comment){
		 view_comments.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
					animation1.setDuration(1000);
					v.startAnimation(animation1);
			    	
					Intent viewComment = new Intent(parent.getContext(), CommentsActivity.class);
					viewComment.putExtra("vid", item.getComment_id());
					// The opened CommentsActivity gets the comment id as "vid" and the nested flag
					// set to true.
					viewComment.putExtra("nested_comments_flag", true); //needed only when it is nested
					parent.getContext().startActivity(viewComment);
			    }
			});
		 }
		 else{
			 view_comments.setClickable(false);
		 }
		 
		 /**
		  * Load commentator's attachment pictures from picasso image library
		  */
    	 ImageView attachment_im = (ImageView) convertView.findViewById(R.id.commentator_attachment_pic);
		 Picasso.with(convertView.getContext()).load(item.getAttachment_picture()).into(attachment_im);
		 
		 /**
		  * On clicking on the picasso image above, open a new intent 
		  * and show the image clicked with the browser supplying its link 
		  */
		 attachment_im.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
					animation1.setDuration(1000);
					v.startAnimation(animation1);
					
				    // Opens the attachment's own url in whatever app handles it.
				    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getAttachment_picture()));
				    parent.getContext().startActivity(intent);
			    }
			});
		 
		 return convertView;
	}

}
