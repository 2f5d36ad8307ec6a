/*
 * A multi-select dropdown shown as a dialog fragment. The caller passes the options, the labels, a
 * listener and the current choices as one comma-joined string. onCreateView parses that string
 * into a selection list and gives the adapter that same list, so each row tap toggles entries in
 * it directly. The select button closes the dialog and hands that list to onSelect, while cancel
 * closes it and calls onCancel.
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

@SuppressLint("ValidFragment")
public class DropdownDialog extends DialogFragment {

    /**
     * onSelect receives the very list that row taps edited in place, not a copy taken when the
     * button was pressed.
     */
    public interface DropdownListener {
        void onCancel();
        void onSelect(List<String> selectedValues);
    }

    List<String> items = new ArrayList<>();
    List<String> selectedItems = new ArrayList<>();

    Typeface titleTypeface, iconTypeface;
    AppPreferences settings;
    RecyclerView recyclerView;
    Context context;
    public OptionListAdapter adapter;
    /**
     * Static, so each call to the full constructor replaces the helper for every instance of this
     * dialog.
     */
    static LocaleHelper displayHelper;
    /**
     * selectedValues is the comma-joined prior choice, or the select placeholder text when nothing
     * was chosen.
     */
    String title, selectLabel, cancelLabel, selectedValues;
    TextView titleView, selectView, cancelView;
    public DropdownListener listener;


    public DropdownDialog(Context context, String title, String selectLabel, String cancelLabel, List<String> items, DropdownListener listener , String selectedValues) {
        this.context = context;
        this.title = title;
        this.selectLabel = selectLabel;
        this.cancelLabel = cancelLabel;
        this.listener = listener;
        this.items = items;
        this.selectedValues = selectedValues;
        this.displayHelper = new LocaleHelper(context);
    }

    /** Used by the system when it recreates the fragment; with no listener the dialog closes. */
    public DropdownDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null)
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_dropdown, container, false);

        // A window feature must be requested before the dialog's window gets its content, so this
        // call sits here while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        settings = new AppPreferences(context);


        // Leading and trailing spaces are ignored only for the placeholder check. The split itself
        // keeps spaces: "red,blue" gives ["red", "blue"], but "red, blue" gives " blue", which
        // will not match an item "blue".
        if (!(selectedValues.trim().equals(context.getResources().getString(R.string.select)))) {
            // The parsed values replace any earlier list instead of being appended to it.
            selectedItems = new ArrayList<>();
            String[] selects = (selectedValues.split(","));
            for (int i = 0; i < selects.length; i++) {
                String select = selects[i];
                selectedItems.add(select);
            }
        }
        // The forms show the field title until something is chosen; it is no choice.
        selectedItems.remove(title);


        titleTypeface = AppPreferences.getAppTypeface(getActivity());
        iconTypeface = Typeface.createFromAsset(getActivity().getAssets(), "font/fontawesome-webfont.ttf");

        recyclerView = (RecyclerView) view.findViewById(R.id.frg_dropdown_recy);
        // The list takes its layout direction from the locale helper, so rows mirror in
        // right-to-left locales.
        recyclerView.setLayoutDirection(displayHelper.getLayoutDirection());

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new OptionListAdapter(
                context,
                R.layout.cell_dropdown,
                items,
                "chack_box");

        // Shared reference: from here on, selectedItems and adapter.selectedValues are the same
        // list, and every toggle changes both.
        adapter.selectedValues = selectedItems;

        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // A tap toggles the tapped item. If the adapter reports it as selected, one
                // occurrence is removed; otherwise it is appended to the end.
                if (adapter.isSelected(items.get(position))) {
                    adapter.selectedValues.remove(items.get(position));
                } else {
                    adapter.selectedValues.add(items.get(position));
                }

                // Every row is redrawn, so each checkbox again shows the shared list's state.
                adapter.notifyDataSetChanged();
            }
        }));

        titleView = (TextView) view.findViewById(R.id.frg_dropdown_title);
        titleView.setTypeface(titleTypeface);
        titleView.setText(title);
        titleView.setTextDirection(displayHelper.getTextDirection());

        selectView = (TextView) view.findViewById(R.id.frg_dropdown_txt_select);
        selectView.setTypeface(titleTypeface);
        selectView.setText(selectLabel);
        selectView.setTextDirection(displayHelper.getTextDirection());

        cancelView = (TextView) view.findViewById(R.id.frg_dropdown_txt_cancle);
        cancelView.setTypeface(titleTypeface);
        cancelView.setText(cancelLabel);
        cancelView.setTextDirection(displayHelper.getTextDirection());

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DropdownDialog.this.getDialog().cancel();
                listener.onCancel();
            }
        });

        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DropdownDialog.this.getDialog().cancel();
                // The order is kept: the parsed values come first, then taps in the order they
                // were made. For example, "red" followed by a tap on blue gives ["red", "blue"].
                listener.onSelect(adapter.selectedValues);

            }
        });

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog. Otherwise the window is
        // stretched to full width, and its height wraps the list.
        if (null != getDialog())
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
