/*
 * Holds one menu entry's id, name, description, slug and icon; the constructor sets every field,
 * and getters read all of them except the id.
 */
package com.valreria.setting.model;

public class MenuItem2  {

    private int id;
    private String name;
    private String description;
    String slug;
    private String icon;

    public MenuItem2(int id, String name, String description, String slug, String icon) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.slug = slug;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSlug() {
        return slug;
    }

    public String getIcon() {
        return icon;
    }
}
