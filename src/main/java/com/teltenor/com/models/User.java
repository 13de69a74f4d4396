/*
 * Holds a sub-profile's id, name, image and status flag from the constructor; name is the only
 * field with a setter, so a rename updates this object in place.
 */
package com.teltenor.com.models;

/**
 * A sub-profile of the signed-in account.
 */
public class User {
    private String id;
    private String name;
    private String image;
    private boolean status;

    public User(String id, String name, String image, boolean status) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }
}
