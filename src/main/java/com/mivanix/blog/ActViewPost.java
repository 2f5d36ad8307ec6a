/*
 * Displays one blog post with its image, title, date, HTML body and a comments label that opens
 * the comment screen. onCreate styles the window and binds the views, then reads the parent list,
 * comment count and post JSON from the intent. A post that parses goes straight to showPost.
 * Otherwise loadPost requests the post by id and passes the parsed result to the same showPost.
 * Back is routed through onBackPressed from both the system key and the bar control.
 */
package com.mivanix.blog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.Api.HtmlUtils;
import com.mivanix.WCommerce.Act_Pcomment;
import com.mivanix.WCommerce.Act_Splash;
import com.mivanix.aftab8.R;
import com.squareup.picasso.Picasso;
import com.valreria.setting.api.ProgressUrlTask;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.blog.Post;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.valreria.setting.font.FontHelper;
import com.valreria.setting.model.Product;
import com.valreria.setting.pref.AppPreferences;

import org.json.JSONObject;

/**
 * Shows one blog post: from its JSON in the ext_jsonpost extra when a list opened it, otherwise
 * fetched by its id (notifications and banners pass only the id).
 */
public class ActViewPost extends AppCompatActivity {
    AppPreferences settings;
    LocaleHelper localeHelper;
    Context context;
    Typeface typeface;
    /**
     * Tag of the screen that opened the post; only the value "notification" changes behaviour, in
     * onBackPressed.
     */
    String parentList;
    /**
     * Shown in the comments label. It comes from the intent (0 when absent) for a post passed as
     * JSON, and is replaced by the post's own count when the post is fetched.
     */
    int commentCount;
    ImageView postImage;
    TextView postTitle, postDate, commentsText, titleText, backText, backIcon;
    WebView contentView;
    LinearLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        localeHelper = new LocaleHelper(getBaseContext());
        context = localeHelper.createLocalizedContext();
        settings = new AppPreferences(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }
        setContentView(R.layout.act_viewpost);
        getWindow().getDecorView().setLayoutDirection(localeHelper.getLayoutDirection());
        // bindViews reads context, settings and the layout, so it must run after all three are set
        // up.
        bindViews();

        parentList = getIntent().getStringExtra("parentList");
        commentCount = getIntent().getIntExtra("commentCount", 0);
        String jsonPost = getIntent().getStringExtra("ext_jsonpost");
        Post post = null;
        // A missing, malformed or unparsable JSON string leaves post null, and the post is then
        // fetched by id. For example, an extra of "{" throws in the JSONObject constructor, and
        // the exception is only logged.
        try {
            if (jsonPost != null)
                post = Post.fromJson(context, new JSONObject(jsonPost));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (post != null)
            showPost(post);
        else
            loadPost(getIntent().getIntExtra("id", 0));
    }

    private void bindViews() {
        // Kept in a field so the loop below can apply the same typeface to every text view.
        typeface = AppPreferences.getAppTypeface(context);
        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        backIcon = (TextView) findViewById(R.id.bar_img_back);
        backIcon.setTypeface(FontHelper.getIconTypeface(context));
        titleText = (TextView) findViewById(R.id.bar_txt_title);
        // The bar shows a fixed screen title; the post's title goes in postTitle.
        titleText.setText(getResources().getString(R.string.screens_post));
        postImage = (ImageView) findViewById(R.id.post_img);
        postTitle = (TextView) findViewById(R.id.post_txt_title);
        postDate = (TextView) findViewById(R.id.post_txt_date);
        commentsText = (TextView) findViewById(R.id.post_txt_comment);
        contentView = (WebView) findViewById(R.id.post_web_content);
        // Gives the five text views the app font and the locale's text direction. backIcon is left
        // out because it keeps the icon font set above.
        for (TextView v : new TextView[]{backText, titleText, postTitle, postDate, commentsText}) {
            v.setTypeface(typeface);
            v.setTextDirection(localeHelper.getTextDirection());
        }
        ((RelativeLayout) findViewById(R.id.bar)).setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        findViewById(R.id.act_viewpost).setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_MAIN_BG", "eeeeee")));
        int barText = Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff"));
        backText.setTextColor(barText);
        backIcon.setTextColor(barText);
        titleText.setTextColor(barText);
        // Goes through onBackPressed so the bar control gets the same notification handling as the
        // system back key.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    void loadPost(int postId) {
        // Only the two callbacks that receive the progress dialog do anything; each dismisses the
        // dialog before acting on the result.
        ProgressUrlTask task = new ProgressUrlTask(this, RequestBuilder.getPostUrl(context, postId), true);
        task.callback = new ProgressUrlTask.ProgressUrlCallback() {
            @Override
            public void onSuccess(String result, int tag, AsyncProgressDialog progress) {
                progress.dismiss();
                try {
                    // Any failure here, including a null post that then throws at getCommentCount,
                    // falls into the catch and shows a server error instead of the post.
                    Post post = ResponseParser.parsePost(context, result);
                    // Must be set before showPost, which reads this field for the comments label.
                    commentCount = post.getCommentCount();
                    showPost(post);
                } catch (Exception e) {
                    showMessage(getResources().getString(R.string.server_error));
                }
            }

            @Override
            public void onError(Exception e, int tag, AsyncProgressDialog progress) {
                progress.dismiss();
                // A failed request is reported as offline, separately from a response that arrived
                // but could not be parsed.
                showMessage(getResources().getString(R.string.offline_mode));
            }

            @Override
            public void onSuccess(String result, int tag) {
            }

            @Override
            public void onError(Exception e, int tag) {
            }
        };
        task.start();
    }

    void showPost(final Post post) {
        // Title and date go through sanitizeText, so a null field shows as empty text.
        postTitle.setText(sanitizeText(post.getTitle()));
        postDate.setText(sanitizeText(post.getDate()));
        try {
            // Picasso downloads in the background. Only an exception thrown while the request is
            // being built hides the image here; a download that fails later is not caught by this
            // block.
            Picasso.with(context).load(Product.encodeUrl(HtmlUtils.getThumbnail(post))).into(postImage);
        } catch (Exception e) {
            postImage.setVisibility(View.GONE);
        }
        // The body is HTML, so it is shown in a WebView inside a page that HtmlUtils builds from
        // the layout direction, the app font file name, the content and "16".
        contentView.loadDataWithBaseURL("", HtmlUtils.buildDirectionPage(localeHelper.getLayoutDirection(),
                AppPreferences.getFontFileName(context), post.getContent(), "16"), "text/html", "utf-8", "");
        // For example, with 3 comments the label reads the localised word for comments followed by
        // ": 3".
        commentsText.setText(getResources().getString(R.string.comments) + ": " + commentCount);
        commentsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is sanitised again so the comment screen receives plain text rather
                // than the raw server field.
                startActivity(new Intent(context, Act_Pcomment.class)
                        .putExtra(Act_Pcomment.EXTRA_POST_ID, post.getId())
                        .putExtra(Act_Pcomment.EXTRA_TITLE_PRODUCT, sanitizeText(post.getTitle())));
            }
        });
    }

    /** Plain text of a server field that may hold HTML entities or tags; null gives "". */
    public static String sanitizeText(String text) {
        // For example, " &amp; Sale <b>now</b> " becomes "& Sale now": fromHtml decodes the entity
        // and drops the tags, then trim removes the outer spaces.
        if (text == null)
            return "";
        return Html.fromHtml(text).toString().trim();
    }

    void showMessage(String message) {
        ToastHelper.makeToast(context, message, ToastHelper.LENGTH_SHORT);
        ToastHelper.ToastMessage.show2();
    }

    @Override
    public void onBackPressed() {
        // A post opened from a notification has no screen of the app beneath it.
        if ("notification".equals(parentList) && isTaskRoot())
            startActivity(new Intent(this, Act_Splash.class));
        // super still runs after the splash is started, so this screen closes in both cases.
        super.onBackPressed();
    }
}
