/*
 * Shows a sort-order dialog with five radio buttons, each tied to one product query string such as
 * "orderby=price&order=ASC". The incoming sortOrder string preselects the matching button. The
 * select action reports the string of the checked button through SortListener.onSortSelected and
 * cancels the dialog. The cancel action cancels the dialog and calls onCancel.
 */
package com.mivanix.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.RadioButton;

/**
 * Configuration is passed through the constructor, so an instance that the framework recreates
 * after a rotation or restore lacks listener and sortOrder, and closes itself.
 */
@SuppressLint("ValidFragment")
public class SortDialogFragment extends DialogFragment {

    RadioButton popularRadio;
    RadioButton priceHighRadio;
    RadioButton priceLowRadio;
    RadioButton dateRadio;
    RadioButton sellingRadio;
    Typeface typeface;
    /**
     * Both fields are public and set only by the two-argument constructor; sortOrder must equal
     * one of the five query strings for a button to start checked.
     */
    public SortListener listener;
    public String sortOrder;

    public SortDialogFragment(SortListener listener, String orderby) {
        this.listener = listener;
        this.sortOrder = orderby;
    }

    /** Used by the system when it recreates the fragment. */
    public SortDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null)
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new LocaleHelper(getContext()).createLocalizedContext();
        View root = inflater.inflate(R.layout.frg_choice_sort, container, false);
        // Removes the dialog title bar. requestFeature has to be called before the window content
        // is added, which has not happened yet during onCreateView.
        getDialog().getWindow().requestFeature(
                Window.FEATURE_NO_TITLE);
        typeface = AppPreferences.getAppTypeface(getActivity());
        popularRadio = (RadioButton) root.findViewById(R.id.frg_choice_sort_rd_popular);
        popularRadio.setTypeface(typeface);
        // The five buttons are kept mutually exclusive by hand: each click handler unchecks the
        // other four and checks its own. The handlers refer to buttons looked up further down,
        // which works because they only run on a click, after all five are assigned.
        popularRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceHighRadio.setChecked(false);
                dateRadio.setChecked(false);
                priceLowRadio.setChecked(false);
                sellingRadio.setChecked(false);
                popularRadio.setChecked(true);
            }
        });
        dateRadio = (RadioButton) root.findViewById(R.id.frg_choice_sort_rd_date);
        dateRadio.setTypeface(typeface);
        dateRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceHighRadio.setChecked(false);
                dateRadio.setChecked(true);
                priceLowRadio.setChecked(false);
                sellingRadio.setChecked(false);
                popularRadio.setChecked(false);
            }
        });
        priceHighRadio = (RadioButton) root.findViewById(R.id.frg_choice_sort_rd_upprice);
        priceHighRadio.setTypeface(typeface);
        priceHighRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceHighRadio.setChecked(true);
                dateRadio.setChecked(false);
                priceLowRadio.setChecked(false);
                sellingRadio.setChecked(false);
                popularRadio.setChecked(false);
            }
        });
        priceLowRadio = (RadioButton) root.findViewById(R.id.frg_choice_sort_rd_downprice);
        priceLowRadio.setTypeface(typeface);
        priceLowRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceHighRadio.setChecked(false);
                dateRadio.setChecked(false);
                priceLowRadio.setChecked(true);
                sellingRadio.setChecked(false);
                popularRadio.setChecked(false);
            }
        });
        sellingRadio = (RadioButton) root.findViewById(R.id.frg_choice_sort_rd_selingprice);
        sellingRadio.setTypeface(typeface);
        sellingRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceHighRadio.setChecked(false);
                dateRadio.setChecked(false);
                priceLowRadio.setChecked(false);
                sellingRadio.setChecked(true);
                popularRadio.setChecked(false);
            }
        });
        // Only exact matches preselect a button; any other string leaves all five unchecked.
        switch (sortOrder) {
            case "orderby=popularity&order=DESC":
                popularRadio.setChecked(true);
                break;
            case "orderby=date&order=DESC":
                dateRadio.setChecked(true);
                break;
            case "orderby=price&order=DESC":
                priceHighRadio.setChecked(true);
                break;
            case "orderby=price&order=ASC":
                priceLowRadio.setChecked(true);
                break;
            case "orderby=selling&order=DESC":
                sellingRadio.setChecked(true);
                break;
        }

        TextView textView = (TextView) root.findViewById(R.id.frg_choice_sort_txt_title);
        textView.setTypeface(typeface);
        textView = (TextView) root.findViewById(R.id.frg_choice_sort_txt_select);
        textView.setTypeface(typeface);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each checked button is tested on its own, and the handlers above keep at most
                // one checked, so at most one string is reported. With nothing checked, no
                // callback fires and the dialog just closes.
                if (priceHighRadio.isChecked()) {
                    listener.onSortSelected("orderby=price&order=DESC");
                }
                if (popularRadio.isChecked()) {
                    listener.onSortSelected("orderby=popularity&order=DESC");
                }
                if (dateRadio.isChecked()) {
                    listener.onSortSelected("orderby=date&order=DESC");
                }
                if (priceLowRadio.isChecked()) {
                    listener.onSortSelected("orderby=price&order=ASC");
                }
                if (sellingRadio.isChecked()) {
                    listener.onSortSelected("orderby=selling&order=DESC");
                }
                getDialog().cancel();
            }
        });
        textView = (TextView) root.findViewById(R.id.frg_choice_sort_txt_cancle);
        textView.setTypeface(typeface);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel notifies the listener, whereas closing through select reports only the
                // chosen order.
                getDialog().cancel();
                listener.onCancel();
            }
        });
        return root;
    }

    /**
     * Callback interface for receiving the result of a sort option selection.
     */
    public interface SortListener {
        /**
         * Called only when the dialog's cancel text is tapped; it is not called after a selection.
         */
        void onCancel();

        /**
         * Called when the user selects a sort order.
         *
         * @param order sort query string, for example
         *              {@code "orderby=price&order=ASC"}
         */
        void onSortSelected(String order);
    }
}
