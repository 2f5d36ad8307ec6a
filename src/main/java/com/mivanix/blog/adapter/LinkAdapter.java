package com.mivanix.blog.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.valreria.setting.blog.Post;
import com.valreria.setting.pref.AppPreferences;

import java.util.List;

public class LinkAdapter extends  RecyclerView.Adapter {
    AppPreferences settings;
    Context context;
    /**
     * Each element supplies a display name and a slug; the slug decides both the label text and
     * whether a tap opens anything.
     */
    List<Post.Term> links ;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((LinkViewHolder) holder, position);
    }

    public LinkAdapter(Context context,List<Post.Term> links){
        this.context = context;
        this.settings = new AppPreferences(context);
        this.links = links;
        Log.i("Place", "RCV AdpCF");

    }

    public LinkViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        Log.i("Place","RCV onCreateViewHolder");
        View view = LayoutInflater.from(this.context).inflate(R.layout.list_cf, viewGroup, false);
        return new LinkViewHolder(view);
    }

    public void bindViewHolder(LinkViewHolder viewHolder, int i) {
        Log.i("Place","RCV onBindViewHolder");

        String item = links.get(i).slug;
        // The slug is kept on the view so the shared listener can tell which row was tapped
        // without knowing its position.
        viewHolder.label.setTag(item);
        // links show only their name; other values show name and value
        if(!item.startsWith("http://") && !item.startsWith("https://")) {
            // For example, name "Size" with slug "XL" displays as "Size :" with "XL" on the next
            // line.
            viewHolder.label.setText(links.get(i).name + " :\n" + item);
        }else{
            viewHolder.label.setText(links.get(i).name);
        }
    }

    @Override
    public int getItemCount() {
        Log.i("Place","RCV getItemCount"+Integer.toString(links.size()));
        return links.size();
    }


     /**
      * This is a non-static inner class, so it can reach the adapter's context, settings and click
      * listener.
      */
     class LinkViewHolder extends RecyclerView.ViewHolder {
         TextView label;


         public LinkViewHolder(View itemView) {
             super(itemView);
             label = (TextView) itemView.findViewById(R.id.list_cf_txt_label);
             // The listener field is initialised when the adapter is constructed, so it already
             // exists when holders are created. Every row shares this one instance.
             label.setOnClickListener(linkClickListener);
             label.setTypeface(AppPreferences.getAppTypeface(context));
             label.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
             label.setTextColor(Color.WHITE);
         }
     }

    View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String item = (String) v.getTag();
            if (item.startsWith("http://") || item.startsWith("https://")) {
                Intent viewIntent = new Intent(
                        "android.intent.action.VIEW", Uri.parse(item));

                context.startActivity(viewIntent);
            }

        }
    };
}
