/*
 * Feeds a gallery-style widget with one image per URL. Each row inflates list_gallery once and
 * reuses it through a tag holder. Picasso loads the encoded URL, scaled to 300 pixels wide.
 */
package com.mivanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivanix.aftab8.R;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.model.Product;
import com.valreria.setting.pref.AppPreferences;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    /**
     * A field, not a local variable: it is reassigned on every getView call and holds only the row
     * handled most recently.
     */
    GalleryViewHolder holder;
    private LayoutInflater inflater;
    private List<String> imageUrls;
    AppSettings settingsStore;
    private Context context;


    public GalleryAdapter(Context context, List<String> imageUrls) {

        this.context = context;
        this.imageUrls = imageUrls;
        AppPreferences preferences = new AppPreferences(context);
        // Built from the JSON string stored under the key "pref_jsonsetting", with an empty string
        // when nothing is stored.
        settingsStore = new AppSettings(preferences.getString3("pref_jsonsetting", ""));
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the URL; the URL is read from imageUrls in
        // getView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        View view = convertView;


        if (convertView == null) {
            view = inflater.inflate(R.layout.list_gallery, null);
            holder = new GalleryViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.gallery_img);
            view.setTag(holder);
        } else {
            holder = (GalleryViewHolder) view.getTag();
        }

        // The view is reset to visible first, because a recycled row may have been hidden by an
        // earlier failed load.
        holder.image.setVisibility(View.VISIBLE);

        try {
            // With a height of 0, resize scales the image to 300 pixels wide and keeps its aspect
            // ratio. The catch handles only exceptions thrown while the request is set up, such as
            // a bad URL; it does not handle failures during the asynchronous load.
            Picasso.with(context)
                    .load(Product.encodeUrl(imageUrls.get(position)))
                    .resize(300, 0)
                    .into(holder.image);

        } catch (Exception e) {
            holder.image.setVisibility(View.INVISIBLE);

        }


        return view;
    }

    static class GalleryViewHolder {
        ImageView image;
    }
}
