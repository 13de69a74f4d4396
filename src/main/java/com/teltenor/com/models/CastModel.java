/*
 * Holds a video's admin_video_id, title and default_image exactly as passed to the constructor.
 * There are no setters, so an instance never changes after it is built.
 */
package com.teltenor.com.models;

/**
 * A video of one cast member, shown by CastNCrewAdapter.
 */
public class CastModel {
    private String admin_video_id;
    private String title;
    private String default_image;

    public CastModel(String admin_video_id, String title, String default_image) {
        this.admin_video_id = admin_video_id;
        this.title = title;
        this.default_image = default_image;
    }

    public String getAdmin_video_id() {
        return admin_video_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDefault_image() {
        return default_image;
    }
}
