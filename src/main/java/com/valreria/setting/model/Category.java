/*
 * Holds one shop category as an immutable value whose fields are set only by the constructor.
 */
package com.valreria.setting.model;

/**
 * One shop category as stored in h_woocats; getListExtra is the value Act_Plist takes as its
 * category.
 */
public class Category {
    private int id, parentId, count;
    private String name, slug, description, display, imageUrl;

    /**
     * The argument order differs from the getters: slug follows name, parentId comes after slug,
     * and count is last.
     */
    public Category(int id, String name, String slug, int parentId, String description, String display, String imageUrl, int count) {
        this.id = id;
        this.name = name;
        this.slug = slug;
        this.parentId = parentId;
        this.description = description;
        this.display = display;
        this.imageUrl = imageUrl;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public int getParentId() {
        return parentId;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplay() {
        return display;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getCount() {
        return count;
    }

    /**
     * Gives the numeric id as decimal text, e.g. id 42 gives "42"; the slug plays no part.
     */
    public String getListExtra() {
        return String.valueOf(id);
    }
}
