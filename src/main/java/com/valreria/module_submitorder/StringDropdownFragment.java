/*
 * Lets the user pick one string from a list and hands it to StringDropdownListener, or an empty
 * string when nothing is chosen. The initial choice is wrapped in a one-element list that the
 * fragment and OptionListAdapter share. Row taps rewrite that list in place, and the select button
 * reads its first entry. onCreateView wires up the list, typefaces and direction from
 * LocaleHelper. onStart then sizes the window and applies the same layout direction to its decor
 * view.
 */
package com.valreria.module_submitorder;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.valreria.module_submitorder.adapter.OptionListAdapter;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.recycler.RecyclerTouchListener;
import com.valreria.setting.pref.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice dialog over plain strings. Arguments go through the constructor rather than a
 * Bundle, so the fragment keeps them only while this instance lives; one that the framework
 * recreates after a rotation or restore has none, and closes itself.
 */
@SuppressLint("ValidFragment")
public class StringDropdownFragment extends DialogFragment {

    Context context;
    String title, selectText, cancelText;
    public StringDropdownListener listener;
    Typeface iconTypeface, textTypeface;
    AppPreferences fontManager;
    LocaleHelper directionHelper;

    RecyclerView recyclerView;
    public OptionListAdapter adapter;

    TextView titleView, selectView, cancelView;

    List<String> items = new ArrayList<>();
    /**
     * After any tap this holds exactly one entry; the adapter reads it to mark the chosen row.
     */
    List<String> selectedItems = new ArrayList<>();

    public interface StringDropdownListener {
        void onConfirm(String item);

        void onCancel();
    }

    @SuppressLint("ValidFragment")
    public StringDropdownFragment(Context context, String title, String selectText, String cancelText, List<String> items, StringDropdownListener listener, String selectedItem) {
        this.context = context;
        this.title = title;
        this.selectText = selectText;
        this.cancelText = cancelText;
        this.listener = listener;
        this.items = items;

        // A null selectedItem is stored as a null entry. It counts toward size() and would reach
        // onConfirm if the user confirms without tapping a row.
        selectedItems = new ArrayList<>();
        selectedItems.add(selectedItem);
    }

    /** Used by the system when it recreates the fragment. */
    public StringDropdownFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listener is set only by the argument constructor, so this closes an instance whose
        // buttons would have no one to notify.
        if (listener == null)
            dismiss();
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_dropdown, container, false);

        // Must run before the dialog gets its content view, which happens after onCreateView
        // returns.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        fontManager = new AppPreferences(context);
        directionHelper = new LocaleHelper(context);
        textTypeface = AppPreferences.getAppTypeface(getActivity());
        iconTypeface = Typeface.createFromAsset(getActivity().getAssets(), "font/fontawesome-webfont.ttf");

        recyclerView = (RecyclerView) view.findViewById(R.id.frg_dropdown_recy);
        recyclerView.setLayoutDirection(directionHelper.getLayoutDirection());
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new OptionListAdapter(context, R.layout.cell_dropdown, items, "radio_button");
        // Assigns the same list object, not a copy, so later changes through
        // adapter.selectedValues also change selectedItems.
        adapter.selectedValues = selectedItems;

        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int i) {
                // Calling removeAll with the list itself empties it, so the add below leaves a
                // single value. For example, tapping row 3 of [a, b, c, d] turns the list into
                // [d].
                adapter.selectedValues.removeAll((adapter.selectedValues));
                adapter.selectedValues.add(items.get(i));
                adapter.notifyDataSetChanged();
            }
        }));

        titleView = (TextView) view.findViewById(R.id.frg_dropdown_title);
        titleView.setTypeface(textTypeface);
        titleView.setText(title);
        titleView.setTextDirection(directionHelper.getTextDirection());
        titleView.setLayoutDirection(directionHelper.getLayoutDirection());

        selectView = (TextView) view.findViewById(R.id.frg_dropdown_txt_select);
        selectView.setTypeface(textTypeface);
        selectView.setText(selectText);
        selectView.setTextDirection(directionHelper.getTextDirection());
        selectView.setLayoutDirection(directionHelper.getLayoutDirection());

        cancelView = (TextView) view.findViewById(R.id.frg_dropdown_txt_cancle);
        cancelView.setTypeface(textTypeface);
        cancelView.setText(cancelText);
        cancelView.setTextDirection(directionHelper.getTextDirection());
        cancelView.setLayoutDirection(directionHelper.getLayoutDirection());

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then reports. Closing by other means, such as the back key, does
                // not reach onCancel.
                getDialog().cancel();
                listener.onCancel();
            }
        });

        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike ObjectDropdownFragment, the dialog is cancelled before the listener runs,
                // and onConfirm is always called: with the first selected value, or with an empty
                // string when the list is empty.
                getDialog().cancel();
                if(adapter.selectedValues.size() > 0)
                    listener.onConfirm(adapter.selectedValues.get(0));
                else
                    listener.onConfirm("");
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // The window size and the decor view's direction wait until super.onStart has shown
            // the dialog. directionHelper is already set by then, because onCreateView runs before
            // onStart.
            this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.getDialog().getWindow().getDecorView().setLayoutDirection(directionHelper.getLayoutDirection());
        }
    }
}
