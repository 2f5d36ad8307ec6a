/*
 * Shows a list of StateItem entries in a RecyclerView as single-choice rows. Each row displays the
 * item's name and a radio button that is checked when that name equals selectedValue, while the
 * row's check box is hidden. The constructor stores the layout id, the list and the selection, and
 * it fills static typeface, direction and activity fields. ChoiceViewHolder reads those fields
 * when RecyclerView asks onCreateViewHolder for a new row. onBindViewHolder then fills each reused
 * holder for its position, and getItemCount reports the list size.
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
import com.valreria.setting.database.StateItem;
import com.valreria.setting.pref.AppPreferences;

import java.util.List;

public class ChoiceListAdapter extends RecyclerView.Adapter {
    /**
     * Compared with equals against each item's name during binding. The "-1" default is replaced
     * by whatever the constructor receives.
     */
    public String selectedValue="-1";
    public int selectedIndex=-1;
    /**
     * These static fields are shared by every instance of this adapter, and the latest constructor
     * call replaces them. The static ChoiceViewHolder reads them because it holds no reference to
     * an adapter, so an adapter must be constructed before any holder is made.
     */
    static FragmentActivity activity;
    static AppPreferences settings;
    int layoutId;
    private List<StateItem> items;
    static Typeface appTypeface;
    static Typeface iconTypeface;
    static LocaleHelper textDirectionHelper;

    /**
     * Finds the row's check box, radio button, label and container once per inflated row and
     * applies the app typeface and text direction. Binding then only has to set text, tag and
     * checked state.
     */
    public static class ChoiceViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout container;
        CheckBox checkBox;
        TextView label;
        RadioButton radioButton;

        ChoiceViewHolder(View itemView) {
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
     * The context must be an instance of FragmentActivity. The selected value is matched against item names, not
     * ids, and a null value makes bind throw.
     */
    public ChoiceListAdapter(Context mContext, int resld, List<StateItem> items,String selectedValue) {
        this.items = items;
        this.activity = (FragmentActivity) mContext;

        this.appTypeface = AppPreferences.getAppTypeface(mContext);
        this.iconTypeface = Typeface.createFromAsset(mContext.getAssets(), "font/fontawesome-webfont.ttf");

        this.settings = new AppPreferences(mContext);
        this.layoutId = resld;
        this.selectedValue=selectedValue;

        this.textDirectionHelper = new LocaleHelper(mContext);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    public ChoiceViewHolder createItemView(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself. The
        // parent is still passed so the layout's own parameters are resolved against it.
        View itemView = LayoutInflater.from(activity).inflate(layoutId, parent, false);
        return new ChoiceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int position) {
        // The cast holds because every holder this adapter is given was made by createItemView.
        bindItemView( (ChoiceViewHolder) vHolder, position);
    }

    public void bindItemView(final ChoiceViewHolder vHolder, final int position) {
        // Stores the whole StateItem on the container, so code that holds the row view can get the
        // item back through getTag.
        vHolder.container.setTag(items.get(position));
        vHolder.label.setText(items.get(position).getName());

        // The comparison is exact and case-sensitive. With selectedValue "North", an item named
        // "North" is checked and one named "north" is not.
        if (selectedValue.equals(items.get(position).getName())) {
            vHolder.radioButton.setChecked(true);

        } else {
            // The explicit uncheck matters because holders are reused. Without it, a reused row
            // bound to an unselected item would keep the tick from the item it showed earlier.
            vHolder.radioButton.setChecked(false);
        }

        // Visibility is set on every bind, so this adapter always shows the radio button and never
        // the check box, whatever the layout declares.
        vHolder.checkBox.setVisibility(View.GONE );
        vHolder.radioButton.setVisibility(View.VISIBLE );


    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
