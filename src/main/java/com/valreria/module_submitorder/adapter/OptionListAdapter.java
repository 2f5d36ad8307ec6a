/*
 * Shows a list of option strings in a RecyclerView, with fieldType picking the control.
 * "chack_box" rows show a check box that is ticked when the string is in selectedValues, and
 * "radio_button" rows show a radio button set from the same list. Any other type shows only the
 * label, with neither control made visible by binding. The constructor fills static typeface,
 * direction and activity fields that OptionViewHolder reads when onCreateViewHolder inflates a
 * row. Checked state is only written in bindItemView, so after callers change selectedValues the
 * rows must be bound again before the new state appears.
 */
package com.valreria.module_submitorder.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valreria.module_submitorder.R;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.pref.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class OptionListAdapter extends RecyclerView.Adapter {
    /**
     * Used as the subject of a switch on String, so it must not be null; a null value makes
     * bindItemView throw NullPointerException.
     */
    public String fieldType;
    /**
     * Starts empty and is public so the owning screen can add or remove chosen options.
     * bindItemView and isSelected compare its entries with exact string equality.
     */
    public List<String> selectedValues = new ArrayList<>();
    /**
     * Static and shared by every instance of this adapter; the static OptionViewHolder reads these
     * fields because it has no adapter reference.
     */
    static FragmentActivity activity;
    static AppPreferences settings;
    int layoutId;
    private List<String> items;
    static Typeface appTypeface;
    static Typeface iconTypeface;
    static LocaleHelper textDirectionHelper;

    public static class OptionViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout container;
        CheckBox checkBox;
        TextView label;
        RadioButton radioButton;

        OptionViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cell_dropdown_ch);
            checkBox.setTypeface(appTypeface);
            checkBox.setTextDirection(textDirectionHelper.getTextDirection());

            radioButton = (RadioButton) itemView.findViewById(R.id.cell_dropdown_rd);
            radioButton.setTypeface(appTypeface);
            radioButton.setTextDirection(textDirectionHelper.getTextDirection());

            label = (TextView) itemView.findViewById(R.id.txt);
            label.setTypeface(appTypeface);
            label.setTextDirection(textDirectionHelper.getTextDirection());
            container = (RelativeLayout) itemView.findViewById(R.id.cell_dropdown_rl);

        }
    }

    /**
     * The context must be an instance of FragmentActivity, or the cast throws ClassCastException. Passing the
     * context also overwrites the shared static state used by all holders.
     */
    public OptionListAdapter(Context mContext, int resld, List<String> items,String fieldType) {
        this.items = items;
        this.activity = (FragmentActivity) mContext;

        this.appTypeface = AppPreferences.getAppTypeface(mContext);
        this.iconTypeface = Typeface.createFromAsset(mContext.getAssets(), "font/fontawesome-webfont.ttf");

        this.settings = new AppPreferences(mContext);
        this.layoutId = resld;
        this.fieldType=fieldType;

        this.textDirectionHelper = new LocaleHelper(mContext);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    public OptionViewHolder createItemView(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(activity).inflate(layoutId, parent, false);
        return new OptionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int position) {
        // The cast holds because every holder this adapter receives was made by createItemView.
        bindItemView( (OptionViewHolder) vHolder, position);
    }

    public void bindItemView(final OptionViewHolder vHolder, final int position) {
        // Stores the option string on the container, so code that holds the row view can read it
        // back with getTag.
        vHolder.container.setTag(items.get(position));
        vHolder.label.setText(items.get(position));

        switch (fieldType){

            case "chack_box":

                vHolder.checkBox.setVisibility(View.VISIBLE );
                // Checked state is written in both directions because holders are reused. For
                // example, a row reused from a ticked option must be cleared when it now shows an
                // unticked one.
                if(isSelected(items.get(position))){
                    vHolder.checkBox.setChecked(true);
                }else{
                    vHolder.checkBox.setChecked(false);
                }

                break;

            case "radio_button":
                vHolder.radioButton.setVisibility(View.VISIBLE );
                for (int i=0;i<selectedValues.size();i++) {
                    if (selectedValues.get(i).equals(items.get(position))) {
                        vHolder.radioButton.setChecked(true);
                    } else {
                        vHolder.radioButton.setChecked(false);
                    }
                }


                break;
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Scans the whole list with equals and returns true if any entry matches. An empty list gives
     * false, duplicate entries do not change the result, and a null entry throws
     * NullPointerException.
     */
    public Boolean isSelected(String value){
        Boolean selected=false;
        for (String v:selectedValues){
            if(v.equals(value))
                selected=true;
        }

        return selected;
    }



}
