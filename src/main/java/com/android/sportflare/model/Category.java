/*
 * Serializable bean for a channel category, with an id, a description and an icon name behind
 * plain getters and setters. Each Channel holds one, and PhoneTest tells category runs apart by
 * comparing these ids.
 */
package com.android.sportflare.model;

import java.io.Serializable;

/**
 * A channel category. The id also names the category's icon drawable.
 */
public class Category implements Serializable {

    private String id;
    private String description;
    private String icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
