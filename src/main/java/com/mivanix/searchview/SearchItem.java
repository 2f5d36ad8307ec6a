package com.mivanix.searchview;

/** One search word, past or suggested. */
public class SearchItem {
    private final String text;

    /**
     * The text is kept as given; SearchHistory uses it as the row key.
     */
    public SearchItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
