package com.mivanix.blog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.Api.HtmlUtils;
import com.mivanix.aftab8.R;
import com.valreria.setting.blog.Post;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.coustom.DrawableUtils;
import com.valreria.setting.model.Product;
import com.valreria.setting.pref.AppPreferences;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Binds posts to compact rows whose layout is chosen by the caller, showing a title, a date and a
 * thumbnail loaded through Picasso. The constructor fills static fields that the static view
 * holder reads when it styles each row from preference colours. An adapter therefore has to be
 * constructed before any of its holders are created. If several instances exist, they share those
 * fields.
 */
public class CompactPostAdapter extends RecyclerView.Adapter {
    private List<Post> posts;
    /**
     * These fields are static, so the most recently constructed adapter's context, preferences and
     * typefaces are the ones every holder uses.
     */
    static Context context;
    static AppSettings jsonSettings;
    static AppPreferences settings;
    static Typeface textTypeface;
    static Typeface iconTypeface;
    /**
     * The layout must contain every id that CompactPostViewHolder looks up.
     */
    int layoutResId;       // layout xml for the rows

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns CompactPostViewHolder.
        this.bindViewHolder((CompactPostViewHolder) holder, position);
    }

    public CompactPostAdapter(Context context, int layoutResId, List<Post> posts){
        this.posts = posts;
        this.context = context;
        settings = new AppPreferences(context);
        // This parses the JSON string stored under "pref_jsonsetting", with "" when the preference
        // is absent.
        jsonSettings = new AppSettings(settings.getString3("pref_jsonsetting", ""));
        textTypeface = AppPreferences.getAppTypeface(context);
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
        this.layoutResId = layoutResId;
    }

    public CompactPostViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated against the parent without attaching it, so the RecyclerView
        // attaches and lays it out itself.
        View view = LayoutInflater.from(this.context).inflate(layoutResId, viewGroup, false);
        return new CompactPostViewHolder(view);
    }

    public void bindViewHolder(CompactPostViewHolder viewHolder, int i) {

        viewHolder.titleView.setText(posts.get(i).getTitle());
        viewHolder.dateView.setText(posts.get(i).getDate());
        String imageUrl = HtmlUtils.getThumbnail(posts.get(i));

        // Visibility is reset on every bind because a recycled holder may have been hidden by an
        // earlier failed load.
        viewHolder.imageView.setVisibility(View.VISIBLE);

        // resize(300, 0) scales the image to a width of 300 pixels, and Picasso keeps the aspect
        // ratio for the 0 height. An exception thrown while building the request hides the image
        // but keeps its space.
        try {
            Picasso.with(context)
                    .load(Product.encodeUrl(imageUrl))
                    .resize(300, 0)
                    .into(viewHolder.imageView);
        } catch (Exception ex) {
            viewHolder.imageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public static class CompactPostViewHolder extends RecyclerView.ViewHolder {
        LinearLayout headerLayout;
        TextView dateView;
        TextView titleView;
        LinearLayout footerLayout;
        ImageView imageView;
        RelativeLayout backgroundLayout;

        CompactPostViewHolder(View itemView) {
            super(itemView);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.cell_adp_main_post2_header);

            dateView = (TextView) itemView.findViewById(R.id.cell_adp_main_post2_date);
            titleView = (TextView) itemView.findViewById(R.id.cell_adp_main_post2_title);

            footerLayout = (LinearLayout) itemView.findViewById(R.id.cell_adp_main_post2_footer);
            imageView = (ImageView) itemView.findViewById(R.id.cell_adp_main_post2_img);
            backgroundLayout = (RelativeLayout) itemView.findViewById(R.id.background_cell_adp_main_post2);

            // Subtracting 10 from the packed ARGB int lowers the low byte. For the default
            // "ffffff", 0xFFFFFFFF becomes 0xFFFFFFF5, and that value is passed just before the
            // plain colour.
            backgroundLayout.setBackgroundDrawable(DrawableUtils.createDrawableWithCornerRadii(
                    DrawableUtils.DEFAULT_CORNER_RADIUS,
                    DrawableUtils.DEFAULT_STROKE_WIDTH,
                    1,
                    Color.parseColor("#" + settings.getString3("COLOR_BLOG_SELLOL_BG", "ffffff")) - 10,
                    Color.parseColor("#" + settings.getString3("COLOR_BLOG_SELLOL_BG", "ffffff"))
            ));
            // The header uses a stroke width of 0; the footer below passes 0 as the corner radius
            // instead.
            headerLayout.setBackgroundDrawable(
                    DrawableUtils.createDrawableWithCornerRadii(
                            DrawableUtils.DEFAULT_CORNER_RADIUS,
                            0,
                            1,
                            Color.parseColor("#" + settings.getString3("COLOR_BLOG_HEADER_BG", "820002")) - 10,
                            Color.parseColor("#" + settings.getString3("COLOR_BLOG_HEADER_BG", "820002"))
                    ));
            // Only the title takes the body text colour here, while the date takes the footer text
            // colour.
            titleView.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BLOG_SELLOL_TXT", "000000")));
            footerLayout.setBackgroundDrawable(
                    DrawableUtils.createDrawableWithCornerRadii(
                            0,
                            DrawableUtils.DEFAULT_STROKE_WIDTH,
                            1,
                            Color.parseColor("#" + settings.getString3("COLOR_BLOG_FOOTER_BG", "f0f0f0")) - 10,
                            Color.parseColor("#" + settings.getString3("COLOR_BLOG_FOOTER_BG", "f0f0f0"))
                    ));
            dateView.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BLOG_FOOTER_TXT", "404040")));

            titleView.setTypeface(textTypeface);
            dateView.setTypeface(textTypeface);
        }
    }


}
