package com.valreria.setting.blog;

/**
 * One row of the h_appost table: a post the app shows as a page of its own, with its menu, type,
 * metadata and icon.
 */
public class AppPost {
    /**
     * The fields are public and mutable.
     */
    public int id, commentCount, order, menu, type;
    public String author, date, content, title, commentStatus, pic, metadata, icon;

    /**
     * Arguments follow this order, not the order the fields are declared in. For example,
     * commentCount comes after title.
     */
    public AppPost(int id, String author, String date, String content, String title, int commentCount,
                   String commentStatus, String pic, int order, int menu, int type, String metadata, String icon) {
        this.id = id;
        this.author = author;
        this.date = date;
        this.content = content;
        this.title = title;
        this.commentCount = commentCount;
        this.commentStatus = commentStatus;
        this.pic = pic;
        this.order = order;
        this.menu = menu;
        this.type = type;
        this.metadata = metadata;
        this.icon = icon;
    }
}
