/*
 * Shows a single-choice list of StateItem entries in a dialog and reports the chosen entry through
 * ObjectDropdownListener. The caller passes everything through the constructor. onCreateView
 * builds the list, the row tap handler updates the adapter's selectedIndex and selectedValue, and
 * the select button reads selectedIndex back to pick the item to confirm. An instance made through
 * the empty constructor has no listener and dismisses itself in onCreate. Text and layout
 * direction come from LocaleHelper, and the text typeface comes from AppPreferences.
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

import com.valreria.module_submitorder.adapter.ChoiceListAdapter;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.database.StateItem;
import com.valreria.setting.recycler.RecyclerTouchListener;
import com.valreria.setting.pref.AppPreferences;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ObjectDropdownFragment extends DialogFragment {

    Context context;
    String title, selectText, cancelText;
    public ObjectDropdownListener listener;
    Typeface iconTypeface, textTypeface;
    AppPreferences fontManager;
    LocaleHelper directionHelper;

    RecyclerView recyclerView;
    public ChoiceListAdapter adapter;

    TextView titleView, selectView, cancelView;

    /**
     * Starts empty, but the argument constructor replaces it with the caller's list, so taps and
     * confirm index into the same list the adapter shows.
     */
    List<StateItem> items = new ArrayList<>();
    /**
     * Name of the entry to mark as chosen when the list first opens; handed unchanged to
     * ChoiceListAdapter.
     */
    String selectedValue;

    public interface ObjectDropdownListener {
        void onConfirm(StateItem item);

        void onCancel();
    }

    /**
     * Stores references to the arguments, not copies; items is the very list object the caller
     * passed in.
     */
    public ObjectDropdownFragment(Context context, String title, String selectText, String cancelText, List<StateItem> items, ObjectDropdownListener listener, String selectedValue) {
        this.context = context;
        this.title = title;
        this.selectText = selectText;
        this.cancelText = cancelText;
        this.listener = listener;
        this.items = items;
        this.selectedValue = selectedValue;
    }

    /** Used by the system when it recreates the fragment; with no listener the dialog closes. */
    public ObjectDropdownFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the argument constructor sets listener, so a null here means the buttons would have
        // no one to notify.
        if (listener == null)
            dismiss();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_dropdown, container, false);

        // requestFeature must run before the dialog receives its content view, which the fragment
        // attaches only after onCreateView returns, so this cannot move to onStart.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        fontManager = new AppPreferences(context);
        directionHelper = new LocaleHelper(context);
        textTypeface = AppPreferences.getAppTypeface(getActivity());
        iconTypeface = Typeface.createFromAsset(getActivity().getAssets(), "font/fontawesome-webfont.ttf");

        recyclerView = (RecyclerView) view.findViewById(R.id.frg_dropdown_recy);
        recyclerView.setLayoutDirection(directionHelper.getLayoutDirection());
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ChoiceListAdapter(context, R.layout.cell_dropdown, items, selectedValue);

        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int i) {
                // Selection lives in the adapter, not the fragment. Tapping row 2 sets
                // selectedIndex to 2 and selectedValue to that item's name. notifyDataSetChanged
                // then redraws every row so the old mark clears.
                adapter.selectedIndex = i;
                adapter.selectedValue = items.get(i).getName();
                adapter.notifyDataSetChanged();
            }
        }));

        titleView = (TextView) view.findViewById(R.id.frg_dropdown_title);
        titleView.setTypeface(textTypeface);
        titleView.setText(title);
        titleView.setTextDirection(directionHelper.getTextDirection());

        selectView = (TextView) view.findViewById(R.id.frg_dropdown_txt_select);
        selectView.setTypeface(textTypeface);
        selectView.setText(selectText);
        selectView.setTextDirection(directionHelper.getTextDirection());

        cancelView = (TextView) view.findViewById(R.id.frg_dropdown_txt_cancle);
        cancelView.setTypeface(textTypeface);
        cancelView.setText(cancelText);
        cancelView.setTextDirection(directionHelper.getTextDirection());

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then reports. onCancel fires only from this button; other ways of
                // closing the dialog, such as the back key, do not call it here.
                getDialog().cancel();
                listener.onCancel();
            }
        });

        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms only when something is chosen. With an empty list or a selectedIndex of
                // -1, onConfirm is skipped but the dialog still closes, and the listener hears
                // neither callback.
                if(items.size() > 0 && adapter.selectedIndex != -1) {
                    listener.onConfirm(items.get(adapter.selectedIndex));
                }
                getDialog().cancel();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null)
        {
            // Makes the dialog window span the full screen width while its height follows the
            // content. This runs after super.onStart, which shows the dialog.
            this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
