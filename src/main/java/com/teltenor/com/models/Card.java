/*
 * Holds one saved card's id, last four digits and default flag. Id and digits are fixed at
 * construction, and only the default flag can change afterwards, through setIsDefault.
 */
package com.teltenor.com.models;

/**
 * A saved payment card, shown by CardAdapter.
 */
public class Card {
    private String id;
    private String last4;
    private boolean isDefault;

    public Card(String id, String last4, boolean isDefault) {
        this.id = id;
        this.last4 = last4;
        this.isDefault = isDefault;
    }

    public String getId() {
        return id;
    }

    public String getLast4() {
        return last4;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
