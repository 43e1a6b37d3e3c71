/*
 * Serializable bean for one channel: an id, a description, a code, an icon name and its Category.
 * Only the category and the first-in-category flag have setters, so these two are the only fields
 * that can change after the object is built, for instance by a JSON parser.
 */
package com.android.sportflare.model;

import java.io.Serializable;

/**
 * A channel of the channel list. The field names are the keys of the channel JSON.
 */
public class Channel implements Serializable {

    private String id;
    private String description;
    private String code;
    private String icon;
    private Category category;
    /**
     * Marks the channel that opens its category's run; it stays false until
     * setFirstElementInCategory sets it.
     */
    private boolean firstElementInCategory;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public String getIcon() {
        return icon;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public boolean isFirstElementInCategory() {
        return firstElementInCategory;
    }

    public void setFirstElementInCategory(boolean firstElementInCategory) {
        this.firstElementInCategory = firstElementInCategory;
    }
}
