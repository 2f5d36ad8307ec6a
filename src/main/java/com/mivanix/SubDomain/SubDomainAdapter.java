/*
 * RecyclerView adapter that shows each SubDomain as a row with its name and an icon loaded by
 * Picasso. The constructor stores the context and typefaces in static fields, which
 * SubDomainViewHolder reads to style the title. That means an adapter must be built before any
 * holder is created, and the most recently built adapter's values apply to every row.
 */
package com.mivanix.SubDomain;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.pref.AppPreferences;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SubDomainAdapter extends RecyclerView.Adapter {

    /**
     * Static, so every instance shares these values, and each new adapter replaces those of the
     * previous one.
     */
    static Context appContext;
    static Typeface appFont;
    static Typeface iconFont;
    private List<SubDomain> subDomains;


    public SubDomainAdapter(Context context, List<SubDomain> subDomains) {
        this.subDomains = subDomains;
        appContext = context;
        appFont = AppPreferences.getAppTypeface(context);
        iconFont = Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((SubDomainViewHolder) viewHolder, i);
    }

    /**
     * Inflates with the adapter's stored context rather than the parent's, and does not attach to
     * the parent, since RecyclerView adds the view itself.
     */
    public SubDomainViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(appContext).inflate(R.layout.cell_adp_subdomain, parent, false);
        SubDomainViewHolder viewHolder = new SubDomainViewHolder(view);
        return viewHolder;
    }

    public void bindHolder(SubDomainViewHolder holder, int i) {
        // Visibility is restored first because recycled holders may have been hidden when binding
        // an earlier row.
        holder.iconView.setVisibility(View.VISIBLE);
        try {
            String iconUrl = subDomains.get(i).getIcon();
            Picasso.with(appContext)
                    .load(RequestBuilder.encodeUrl(iconUrl))
                    .into(holder.iconView);
        } catch (Exception ex) {
            // If encoding the URL or starting the load throws, the icon area stays in the layout
            // but shows nothing, and the title is still set below.
            holder.iconView.setVisibility(View.INVISIBLE);
        }
        holder.titleView.setText(subDomains.get(i).getName());
    }


    @Override
    public int getItemCount() {
        return subDomains.size();
    }

    public static class SubDomainViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;

        /**
         * Looks up the row's views once per holder, so binding only updates their contents. The
         * title typeface comes from the static appFont.
         */
        SubDomainViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.cell_adb_subdomain_title);
            iconView = (ImageView) itemView.findViewById(R.id.cell_adb_subdomain_img);
            titleView.setTypeface(appFont);
        }
    }


}
