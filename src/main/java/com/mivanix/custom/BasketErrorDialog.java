package com.mivanix.custom;

import android.app.Activity;

import com.valreria.setting.model.MenuItem2;

import java.util.List;

/**
 * Lists the basket lines that are out of stock or can no longer be bought, each with its reason;
 * ListDialog already shows such a list under the basket's title.
 */
public class BasketErrorDialog extends ListDialog {
    /**
     * The items go straight to ListDialog; this class adds no behaviour of its own.
     */
    public BasketErrorDialog(Activity activity, List<MenuItem2> items) {
        super(activity, items);
    }
}
