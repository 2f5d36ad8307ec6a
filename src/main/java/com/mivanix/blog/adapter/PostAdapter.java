/*
 * Binds posts to full cards showing a date, title, HTML-rendered content, a thumbnail and comment
 * information. The constructor fills static fields with the context, preferences, locale helper
 * and typefaces, and the static PostViewHolder reads them to set colours, fonts and text direction
 * once per created row. ActFilter passes its own posts list, so that list's size and contents are
 * what this adapter shows.
 */
package com.mivanix.blog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.Api.HtmlUtils;
import com.mivanix.aftab8.R;
import com.mivanix.blog.ActViewPost;
import com.valreria.setting.blog.Post;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.model.Order;
import com.valreria.setting.model.Product;
import com.valreria.setting.pref.AppPreferences;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PostAdapter extends RecyclerView.Adapter {
    private List<Post> posts ;
    /**
     * These fields are static, so every PostAdapter instance and every holder uses the values from
     * the most recently constructed adapter.
     */
    static Context context;
    static AppPreferences settings;
    static LocaleHelper displayHelper;
    static AppSettings jsonSettings;
    static Typeface textTypeface;
    static Typeface iconTypeface;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns PostViewHolder.
        this.bindViewHolder((PostViewHolder) holder, position);
    }

    public PostAdapter(Context context, List<Post> posts){
        this.posts = posts;
        this.context = context;
        this.settings = new AppPreferences(context);
        this.displayHelper = new LocaleHelper(context);
        this.jsonSettings = new AppSettings(this.settings.getString3("pref_jsonsetting", ""));
        this.textTypeface = AppPreferences.getAppTypeface(context);
        this.iconTypeface = Typeface.createFromAsset(this.context.getAssets(), "font/fontawesome-webfont.ttf");
    }

    public PostViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.list_post_one, viewGroup, false);
        return new PostViewHolder(view);
    }

    public void bindViewHolder(PostViewHolder viewHolder, int i) {
        if (posts.get(i).getCommentStatus().equals("open")) {
            viewHolder.commentView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.commentView.setVisibility(View.INVISIBLE);
        }

        // Right-to-left layouts show the raw date passed through ActViewPost.sanitizeText; other
        // layouts reformat it with Order.formatDate.
        if (displayHelper.getLayoutDirection() == LocaleHelper.LAYOUT_DIRECTION_RTL) {
            String date = ActViewPost.sanitizeText(posts.get(i).getDate());
            viewHolder.dateView.setText(date);
        } else {
            String date = Order.formatDate(posts.get(i).getDate());
            viewHolder.dateView.setText(date);
        }

        // HtmlUtils builds an HTML string from the post, and Html.fromHtml turns it into styled
        // text for the content view.
        String html = HtmlUtils.buildPostHtml(posts.get(i));
        viewHolder.contentView.setText(Html.fromHtml(html));
        String imageUrl = HtmlUtils.getThumbnail(posts.get(i));

        // Visibility is reset before each load because a recycled holder may have been hidden.
        // Unlike the compact adapter, a failure here uses GONE, so the image takes no space.
        viewHolder.imageView.setVisibility(View.VISIBLE);

        try {
            // resize(300, 0) gives a width of 300 pixels, with the height following the image's
            // aspect ratio.
            Picasso.with(context)
                    .load(Product.encodeUrl(imageUrl))
                    .resize(300, 0)
                    .into(viewHolder.imageView);
        } catch (Exception ex) {
            viewHolder.imageView.setVisibility(View.GONE);
        }

        viewHolder.titleView.setText(posts.get(i).getTitle());

        // With 3 comments, the text is the "comments" string followed by ": 3". A count of 0 or
        // less uses the noCommentCount string.
        if (posts.get(i).getCommentCount() > 0) {
            viewHolder.commentView.setText(context.getResources().getString(R.string.comments) + ": " + posts.get(i).getCommentCount());
        } else {
            viewHolder.commentView.setText(R.string.noCommentCount);
        }
        viewHolder.commentView.setVisibility(View.GONE);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public static class PostViewHolder extends RecyclerView.ViewHolder {
        LinearLayout headerLayout;
        TextView dateView;
        TextView titleView;
        LinearLayout footerLayout;
        TextView commentView;
        ImageView imageView;
        LinearLayout backgroundLayout;
        TextView contentView;

        PostViewHolder(View itemView) {
            super(itemView);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.list_post_one_header);

            dateView = (TextView) itemView.findViewById(R.id.list_post_one_date);
            // Text direction, colours and typefaces are applied once, when the holder is created.
            // A preference change only affects holders created afterwards.
            dateView.setTextDirection(displayHelper.getTextDirection());

            titleView = (TextView) itemView.findViewById(R.id.list_post_one_title);
            titleView.setTextDirection(displayHelper.getTextDirection());

            footerLayout = (LinearLayout) itemView.findViewById(R.id.list_post_one_footer);
            commentView = (TextView) itemView.findViewById(R.id.list_post_one_comment);
            commentView.setTextDirection(displayHelper.getTextDirection());

            imageView = (ImageView) itemView.findViewById(R.id.list_post_one_img);

            backgroundLayout = (LinearLayout) itemView.findViewById(R.id.background_list_post_one);

            contentView = (TextView) itemView.findViewById(R.id.lst_post_one_txt_content);
            contentView.setTextDirection(displayHelper.getTextDirection());

            // Each colour is read from preferences as hex without '#', and each has its own
            // default.
            backgroundLayout.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_BLOG_SELLOL_BG", "ffffff")));
            contentView.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BLOG_SELLOL_TXT", "000000")));
            headerLayout.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_BLOG_HEADER_BG", "820002")));
            titleView.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BLOG_HEADER_TXT", "f7f7f7")));
            footerLayout.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_BLOG_FOOTER_BG", "f0f0f0")));
            commentView.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BLOG_FOOTER_TXT", "404040")));
            dateView.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BLOG_FOOTER_TXT", "404040")));

            titleView.setTypeface(textTypeface);
            dateView.setTypeface(textTypeface);
            commentView.setTypeface(textTypeface);
            contentView.setTypeface(textTypeface);
        }
    }


}
