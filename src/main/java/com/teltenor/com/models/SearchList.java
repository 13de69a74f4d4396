/*
 * Holds one result's id, name and image string, fixed at construction because there are no
 * setters.
 */
package com.teltenor.com.models;

/**
 * One search result.
 */
public class SearchList {
    private String id;
    private String movie_name;
    private String movie_image;

    public SearchList(String id, String movie_name, String movie_image) {
        this.id = id;
        this.movie_name = movie_name;
        this.movie_image = movie_image;
    }

    public String getId() {
        return id;
    }

    public String getMovie_name() {
        return movie_name;
    }

    public String getMovie_image() {
        return movie_image;
    }
}
