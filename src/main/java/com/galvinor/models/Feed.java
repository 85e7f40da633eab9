package com.galvinor.models;

/**
 * One row of the videos list: a video or post (view type 1) or the ad slot (view type 2).
 */
public class Feed {

    private String title, source, picture, description, id, parent_id, created_time, comments_count, like_count, width, height;
    private int viewType;

    public Feed(String title, String source, String picture, String description, String id, String parent_id,
                String created_time, String comments_count, String like_count, String width, String height) {
        this.title = title;
        this.source = source;
        this.picture = picture;
        this.description = description;
        this.id = id;
        this.parent_id = parent_id;
        this.created_time = created_time;
        this.comments_count = comments_count;
        this.like_count = like_count;
        this.width = width;
        this.height = height;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getPicture() {
        return picture;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getCreated_time() {
        return created_time;
    }

    public String getComments_count() {
        return comments_count;
    }

    public String getLike_count() {
        return like_count;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
