/*
 * Holds one menu entry as an immutable value that sorts by its order field.
 */
package com.valreria.setting.model;

/**
 * One menu entry: type is the action code, value its argument; menus sort by order.
 */
public class MenuItem3 implements Comparable<MenuItem3> {
    private int type, order;
    private String value, title, icon;

    public MenuItem3(int type, String value, String title, String icon, int order) {
        this.type = type;
        this.value = value;
        this.title = title;
        this.icon = icon;
        this.order = order;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Sorts ascending by order. Integer.compare avoids the overflow a subtraction could give, and
     * equal orders give 0, so a stable sort keeps such entries in their input order.
     */
    @Override
    public int compareTo(MenuItem3 other) {
        return Integer.compare(order, other.order);
    }
}
