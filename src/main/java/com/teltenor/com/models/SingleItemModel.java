/*
 * Mutable holder for one video, every field a String. The eight-argument constructor sets the core
 * fields and leaves rating, duration, gener_name and genreId null until their setters run. The
 * no-argument constructor leaves everything null so a caller can fill just the fields it needs one
 * setter at a time, as for a genre entry that needs only a name and an id. Nothing here parses or
 * validates any value, so counts, times and ratings stay exactly as given.
 */
package com.teltenor.com.models;

/**
 * One video in a list. MoreVideos also uses it for a genre entry (genre name and id only).
 */
public class SingleItemModel {
    /**
     * For a genre entry only gener_name and genreId are set, and every other field stays null.
     */
    private String admin_video_id, publish_time, watch_count, title, description, default_image, category_name,
            wishlist_id, rating, duration, gener_name, genreId;

    /**
     * Every field starts null; callers fill them through the setters.
     */
    public SingleItemModel() {
    }

    /**
     * rating, duration, gener_name and genreId are not parameters here and stay null until their
     * setters are called.
     */
    public SingleItemModel(String admin_video_id, String publish_time, String watch_count, String title, String description,
                           String default_image, String category_name, String wishlist_id) {
        this.admin_video_id = admin_video_id;
        this.publish_time = publish_time;
        this.watch_count = watch_count;
        this.title = title;
        this.description = description;
        this.default_image = default_image;
        this.category_name = category_name;
        this.wishlist_id = wishlist_id;
    }

    public String getAdmin_video_id() {
        return admin_video_id;
    }

    public void setAdmin_video_id(String admin_video_id) {
        this.admin_video_id = admin_video_id;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public void setWatch_count(String watch_count) {
        this.watch_count = watch_count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDefault_image() {
        return default_image;
    }

    public void setDefault_image(String default_image) {
        this.default_image = default_image;
    }

    /**
     * wishlist_id has no setter, so it comes only from the eight-argument constructor and stays
     * null after the no-argument one.
     */
    public String getWishlist_id() {
        return wishlist_id;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getGener_name() {
        return gener_name;
    }

    public void setGener_name(String gener_name) {
        this.gener_name = gener_name;
    }

    /**
     * genreId is kept apart from admin_video_id, so a genre entry's id does not fill the video id
     * field.
     */
    public String getGenreId() {
        return genreId;
    }

    public void setGenreId(String genreId) {
        this.genreId = genreId;
    }
}
