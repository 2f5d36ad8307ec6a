/*
 * Shows a paged list of blog posts in a portrait activity, filtered by the category id passed in
 * the intent extra "cat_id" or unfiltered when that id is blank. The toolbar title comes from the
 * "title" extra, or else from the category's name in the local BlogDao. loadPosts fetches one
 * page, with posts.size() as the offset. Its callback appends the parsed posts to the list shared
 * with PostAdapter, refreshes the view, saves the list off the UI thread and switches between the
 * list and the empty image. The scroll listener asks for the next page when the user stops at the
 * end of the list.
 */
package com.mivanix.blog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.mivanix.blog.adapter.PostAdapter;
import com.mivanix.fab_pro.FontIconDrawable;
import com.mivanix.listener.RecyclerTouchListener;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.api.UrlFetchTask;
import com.valreria.setting.blog.BlogDao;
import com.valreria.setting.blog.Post;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.SpacingDecoration;
import com.valreria.setting.pref.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class ActFilter extends AppCompatActivity {
    private Context context;
    AppPreferences settings;
    private RecyclerView recyclerView;
    private PostAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Snackbar snackbar;
    private ImageView emptyView;
    private List<Post> posts = new ArrayList<>();
    private Typeface textTypeface;
    Typeface iconTypeface;
    LocaleHelper layoutHelper;
    /**
     * Used both as the page size sent to the server and as the count a full page must reach before
     * scrolling may fetch another.
     */
    private static int pageSize = 30;
    /**
     * Static, so every instance of this activity shares the flag. The scroll listener sets it
     * before calling loadPosts, and both fetch callbacks clear it. The first load from onCreate
     * does not set it.
     */
    private static Boolean loading = false;
    /**
     * Starts at 0, so 30 - 0 is not 0 and scrolling fetches nothing until a full page arrives. If
     * the first page returns 30 posts, the next scroll requests offset 30. If a later page returns
     * 12 posts, 30 - 12 = 18 and paging stops.
     */
    private int lastLoadCount = 0;
    String catId = "";
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        layoutHelper = new LocaleHelper(getBaseContext());
        // This localized context, not the activity, is the one passed to preferences, BlogDao, the
        // fetch task and the adapter.
        context = layoutHelper.createLocalizedContext();
        settings = new AppPreferences(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Preference colours are stored as hex without a leading '#', so one is prefixed
            // before parsing; the default here is "f53600".
            window.setStatusBarColor(Color.parseColor("#" + this.settings.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }
        setContentView(R.layout.act_filter);
        getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());
        textTypeface = AppPreferences.getAppTypeface(context);
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        Bundle extra = getIntent().getExtras();
        // Without a "title" extra, title stays "", which sends control into the category lookup
        // below.
        if (extra != null) {
            if (extra.getString("title") != null) {
                title = extra.getString("title");
            }
        }

        // A blank or whitespace-only id means "all posts" later in loadPosts.
        catId = getIntent().getExtras().getString("cat_id");

        if(title.equals("")) {
            // Any exception from parsing the id or from the category lookup is caught and ignored,
            // and title then stays "".
            try {
                BlogDao blogDao = new BlogDao(context);
                blogDao.open();
                // The id is trimmed and parsed as a long before it is put into the where clause.
                // For example, " 12 " becomes "term_id=12", while non-numeric text throws before
                // any query runs.
                String where = "term_id=" + Long.parseLong(catId.trim());
                title = blogDao.queryCategories(where).get(0).getName();
                blogDao.close();
            } catch (Exception ex) {
            }
        }
        // setupToolbar assigns recyclerView and emptyView, so it must run before setUpListeners
        // and setupList, which use recyclerView.
        setupToolbar(title);
        setUpListeners();
        setupList();
        // This indefinite "loading" snackbar must exist before loadPosts, which shows it; only the
        // success callback dismisses it.
        snackbar = Snackbar.make(findViewById(R.id.actFilter_drawer_layout), R.string.loading, Snackbar.LENGTH_INDEFINITE);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTypeface(textTypeface);
        textView.setTextDirection(layoutHelper.getTextDirection());
        textView.setLayoutDirection(layoutHelper.getLayoutDirection());
        loadPosts(catId);
    }

    private void setUpListeners(){
        // The click position indexes the same posts list the adapter displays. The post's id,
        // comment count and extras JSON are passed to ActViewPost together with the fixed list
        // name "mainPost".
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, ActViewPost.class);
                intent.putExtra("id", posts.get(position).getId());
                intent.putExtra("parentList", "mainPost");
                intent.putExtra("commentCount", posts.get(position).getCommentCount());
                intent.putExtra("ext_jsonpost", posts.get(position).extras.toString());
                startActivity(intent);
            }
        }));

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page only when the last page came back full
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    if(pageSize - lastLoadCount == 0) {
                        if(!ActFilter.loading) {
                            ActFilter.loading = true;
                            loadPosts(catId);
                        }
                    }
                }
            }
        });
    }

    private void setupToolbar(String title) {
        // This reloads the same icon font already loaded in onCreate.
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.actFilter_drawer_layout);
        relativeLayout.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_MAIN_BG", "eeeeee")));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_act_filter);
        recyclerView.setHasFixedSize(true);
        // Adds 5 of spacing on each side of every item; the bottom padding of 5 below keeps the
        // last card off the edge.
        recyclerView.addItemDecoration(new SpacingDecoration(5, 5, 5, 5));
        emptyView = (ImageView) findViewById(R.id.empty_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_act_f);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#" + this.settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        toolbar.setBackgroundColor(Color.parseColor("#" + this.settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        TextView editToolbarTitle = (TextView) findViewById(R.id.toolbar_title_act_f);
        editToolbarTitle.setText(title);
        editToolbarTitle.setTextColor(Color.parseColor("#" + this.settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        editToolbarTitle.setTypeface(textTypeface);
        recyclerView.setPadding(0, 0, 0, 5);
    }

    private void loadPosts(String catId) {
        snackbar.show();
        // The offset is the number of posts already held. With 60 posts loaded, the request skips
        // 60 and asks for the next 30.
        String url = "";
        // Only a blank category id selects the unfiltered URL; anything else is sent as the
        // category filter.
        if(catId.trim().equals("")){
            url = RequestBuilder.getPostsUrl(context, pageSize, posts.size());
        } else {

            url = RequestBuilder.getPostsByCategoryUrl(context, pageSize, posts.size(), catId);
        }

        UrlFetchTask fetchTask = new UrlFetchTask(context, url);
        fetchTask.setCallback(new UrlFetchTask.UrlFetchCallback() {
            @Override
            public void onSuccess(String response, int statusCode) {
                List<Post> newPosts = new ArrayList<>();
                // If parsing throws, posts and lastLoadCount keep their previous values, but the
                // flag is still cleared and the snackbar still dismissed. After a failed parse
                // that followed a full page, the next scroll retries the same offset.
                try {
                    newPosts = ResponseParser.parsePosts(ActFilter.this, response);
                    // The adapter holds this same list object, so appending here and then
                    // notifying the adapter is what makes the new rows appear.
                    posts.addAll(newPosts);
                    refreshList();
                    lastLoadCount = newPosts.size();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The whole accumulated list, not only the new page, is written to the database on
                // a separate thread so the UI thread does no database work.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BlogDao blogDao = new BlogDao(context);
                        blogDao.open();
                        blogDao.savePosts(posts);
                        blogDao.close();
                    }
                }).start();

                // The flag is cleared here and in onError, so a later scroll can request the next
                // page.
                ActFilter.loading = false;
                // The empty image replaces the list only when nothing at all has been loaded.
                if (posts.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                snackbar.dismiss();
            }

            @Override
            public void onError(Exception error, int statusCode) {
                // On a failed fetch, the list and lastLoadCount are left unchanged, so a later
                // scroll can retry the same offset once the previous page was full.
                ActFilter.loading = false;
                showOfflineMessage();
            }
        });

        fetchTask.start();
    }

    private void setupList() {
        // The adapter receives the activity's posts list itself, which is why loadPosts only
        // appends and notifies.
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PostAdapter(context, posts);
        recyclerView.setAdapter(adapter);
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    private void showOfflineMessage() {
        Resources res = getResources();
        // Uses the same typeface and text direction as the loading snackbar, but disappears on its
        // own after the long duration.
        Snackbar snackbarOffline = Snackbar.make(findViewById(R.id.actFilter_drawer_layout), res.getString(R.string.offline_mode), Snackbar.LENGTH_LONG);
        TextView textView = (TextView) snackbarOffline.getView().findViewById(R.id.snackbar_text);
        textView.setTypeface(textTypeface);
        textView.setTextDirection(layoutHelper.getTextDirection());
        textView.setLayoutDirection(layoutHelper.getLayoutDirection());
        snackbarOffline.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        // The back icon is a glyph from the icon font drawn as text at size 25 in the action-bar
        // text colour. It replaces the icon of item 0 of menu_back.
        FontIconDrawable icon = new FontIconDrawable(context);
        icon.setTypeface(iconTypeface);
        icon.setTextColor(Color.parseColor("#" + this.settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        icon.setTextSize(25.0F);
        icon.setText(getResources().getString(R.string.font_awesome_back));
        menu.getItem(0).setIcon(icon);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The back item triggers onBackPressed, and the event is still passed on to the
        // superclass.
        if (id == R.id.action_back) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
