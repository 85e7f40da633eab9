package com.galvinor.models;

/**
 * A Facebook page as the pages lists show it: picture, name and, as its description, the about text.
 */
public class Pages {

    private String id, name, about, profile_picture_src;

    public Pages(String id, String name, String about, String category, String profile_picture_src) {
        this.id = id;
        this.name = name;
        this.about = about;
        this.profile_picture_src = profile_picture_src;
    }

    public Pages(String id, String name, String about, String category, String profile_picture_src, String likes) {
        this(id, name, about, category, profile_picture_src);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return about;
    }

    public String getProfile_picture_src() {
        return profile_picture_src;
    }
}
