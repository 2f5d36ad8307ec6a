/*
 * Holds one blog category read from the database as an immutable value: the constructor sets every
 * field once and they are only read afterwards.
 */
package com.valreria.setting.blog;

/**
 * One blog category (a term of the h_cats table).
 */
public class Category {
    private int id, parentId, count;
    private String name, description;

    /**
     * The arguments come in a different order from the fields: name is second and description
     * last.
     */
    public Category(int id, String name, int parentId, int count, String description) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.count = count;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    public int getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }
}
