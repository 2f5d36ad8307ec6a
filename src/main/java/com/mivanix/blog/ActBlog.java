/*
 * Shows a paged list of blog posts fetched from a remote URL, with a side drawer for browsing
 * categories read through BlogDao one level at a time. onCreate sets up views, action bar, drawer
 * and list in a fixed order, then starts the first fetch. A fetch that parses appends its posts,
 * refreshes the adapter and hands the whole list to BlogDao on a background thread. Tapping a
 * category with children swaps the drawer to those children, and the back button walks up again.
 * Tapping a leaf or the footer opens ActFilter with a category id, and tapping a post opens
 * ActViewPost.
 */
package com.mivanix.blog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.mivanix.blog.adapter.CategoryAdapter;
import com.mivanix.blog.adapter.PostAdapter;
import com.mivanix.listener.RecyclerTouchListener;
import com.valreria.setting.api.ConnectivityChecker;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.api.UrlFetchTask;
import com.valreria.setting.blog.BlogDao;
import com.valreria.setting.blog.Category;
import com.valreria.setting.blog.Post;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.SpacingDecoration;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class  ActBlog extends AppCompatActivity {

    /**
     * Number of posts requested per fetch; a fetch that returns exactly this many is taken to mean
     * more pages may follow.
     */
    private static int pageSize = 30;
    /**
     * Keeps a second page load from starting while one is in flight; set by the scroll listener
     * before loadPosts and cleared in both fetch callbacks. Being static, it is shared by every
     * instance of this activity in the process.
     */
    private static Boolean loadingMore = false;
    /**
     * Intent extra key whose string value becomes the action bar title.
     */
    public static String EXTRA_TITLE_KEY = "ext_title";

    private DrawerLayout drawerLayout;
    private RelativeLayout leftDrawer;
    private ListView drawerList;
    private TextView backButton;
    private TextView footerButton;
    private TextView leftMenuIcon;
    private TextView leftMenuTitle;
    private TextView rightMenuIcon;
    private TextView rightMenuTitle;

    private CategoryAdapter categoryAdapter;
    /**
     * Current drawer level; reassigned to a new list whenever the drawer moves down or up, so the
     * drawer adapter is rebuilt each time.
     */
    private List<Category> categories;
    private Typeface iconTypeface;
    private PostAdapter postAdapter;
    LocaleHelper layoutHelper;
    private RecyclerView recyclerView;
    LinearLayout contentLayout;
    TextView emptyText;
    ProgressView progressBar;
    private Snackbar snackbar;
    /**
     * All posts loaded so far, in fetch order; its size is the start index sent with the next
     * request, and list positions index straight into it.
     */
    private List<Post> posts = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * Localized context from LocaleHelper, used instead of the activity for preferences, BlogDao,
     * adapters and intents.
     */
    private Context context;
    /**
     * Size of the most recent successfully parsed page, compared with pageSize to decide whether
     * to fetch more.
     */
    private int offset = 0;
    AppPreferences settings;
    private Typeface typeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        layoutHelper = new LocaleHelper(getBaseContext());
        context = layoutHelper.createLocalizedContext();
        settings = new AppPreferences(context);
        typeface = AppPreferences.getAppTypeface(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Stored colors are hex digits without the leading '#', which is added here;
            // Color.parseColor throws IllegalArgumentException if the stored value is not a valid
            // color.
            window.setStatusBarColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }
        setContentView(R.layout.act_blog);
        getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());
        // The order below matters: findViews sets iconTypeface and drawerLayout, which
        // setupActionBar uses; initCategories creates the list that loadRootCategories fills; and
        // initListeners reads that filled list to set the footer's first visibility.
        findViews();
        initCategories();
        setupActionBar();
        loadRootCategories();
        setupRecycler();
        initListeners();
        // The loading snackbar must exist before loadPosts, which shows it at the start of every
        // fetch; it stays up until a callback dismisses it.
        snackbar = Snackbar.make(findViewById(R.id.main_drawer_layout), R.string.loading, Snackbar.LENGTH_INDEFINITE);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTypeface(typeface);
        tv.setTextDirection(layoutHelper.getTextDirection());
        tv.setLayoutDirection(layoutHelper.getLayoutDirection());
        loadPosts();
    }


    private void initCategories() {
        categories = new ArrayList<>();
        categoryAdapter = new CategoryAdapter(context, R.layout.list_cat_post, categories);
    }

    /**
     * Attaches the drawer, button, scroll and post-tap handlers; it runs after loadRootCategories,
     * so categories holds the root level or is empty here.
     */
    private void initListeners() {

        // The footer opens the current level's parent category, so it is hidden when nothing is
        // listed or the level is the root, where parent id is 0.
        if (categories.size() == 0) {
            footerButton.setVisibility(View.GONE);
        } else if (categories.get(0).getParentId() == 0) {
            footerButton.setVisibility(View.GONE);
        } else {
            footerButton.setVisibility(View.VISIBLE);
        }

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A fresh BlogDao is opened and closed around each query.
                BlogDao blogDao = new BlogDao(context);
                blogDao.open();
                boolean hasChild = blogDao.hasChildren(categories.get(position).getId());
                blogDao.close();
                // A category with children replaces the drawer contents with those children; one
                // without opens ActFilter for itself.
                if (hasChild) {

                    blogDao.open();
                    categories = blogDao.getChildCategories(categories.get(position).getId());
                    blogDao.close();

                    // categories now refers to a new list, so a new adapter is built over it and
                    // set on the drawer.
                    categoryAdapter = new CategoryAdapter(context, R.layout.list_cat_post, categories);
                    drawerList.setAdapter(categoryAdapter);

                    backButton.setVisibility(View.VISIBLE);
                    // The footer shows unless the new level's first entry has parent id 0.
                    if (categories.get(0).getParentId() == 0) {
                        footerButton.setVisibility(View.GONE);
                    } else {
                        footerButton.setVisibility(View.VISIBLE);
                    }

                } else {
                    // A leaf starts ActFilter only when a network is available; its id is passed
                    // as a string under cat_id.
                    if (categories.size() > 0 && ConnectivityChecker.isNetworkAvailable(context)) {
                        Intent intent = new Intent(context, ActFilter.class);
                        intent.putExtra("cat_id", String.valueOf(categories.get(position).getId()));
                        startActivity(intent);

                        drawerLayout.closeDrawer(leftDrawer);
                    } else {
                        showNetworkError();
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // go up one level: find the parent, then list its siblings
                BlogDao blogDao = new BlogDao(context);
                blogDao.open();
                // Example: if the drawer lists the children of category 7 and 7's parent is 3, the
                // first query returns category 7 and the second returns every category whose
                // parent is 3, which is the level holding 7.
                categories = blogDao.queryCategories("term_id=" + categories.get(0).getParentId());
                categories = blogDao.queryCategories("parent=" + categories.get(0).getParentId());
                blogDao.close();

                categoryAdapter = new CategoryAdapter(context, R.layout.list_cat_post, categories);
                drawerList.setAdapter(categoryAdapter);

                // Reaching the root level hides both the back and footer buttons, as there is no
                // level above and no parent category to open.
                if (categories.get(0).getParentId() != 0) {
                    footerButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    footerButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                }
            }
        });

        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // Opens ActFilter for the category whose children are listed, taken from the first
                // entry's parent id; e.g. while the children of 7 are shown, cat_id is "7".
                if (categories.size() > 0 && ConnectivityChecker.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, ActFilter.class);
                    intent.putExtra("cat_id", String.valueOf(categories.get(0).getParentId()));
                    startActivity(intent);

                    drawerLayout.closeDrawer(leftDrawer);
                } else {
                    showNetworkError();
                }
            }
        });
        // load the next page when the list is scrolled to its end
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging triggers only once scrolling stops with the last item visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (layoutManager.findLastVisibleItemPosition() >= (postAdapter.getItemCount() - 1)) {
                        // pageSize - offset == 0 means the last page came back full, e.g. 30 of
                        // 30, so another may exist; a short page such as 12 stops further loads.
                        // After a failed first fetch offset stays 0, so scrolling never retries
                        // it.
                        if (pageSize - offset == 0 && loadingMore == false) {
                            loadingMore = true;
                            loadPosts();
                        }
                    }
                }
            }
        });

        // open the tapped post
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int position) {
                Intent intent = new Intent(context, ActViewPost.class);
                // position is the adapter position reported by RecyclerTouchListener and indexes
                // posts directly; the post's extras are sent in their string form under
                // ext_jsonpost.
                intent.putExtra("id", posts.get(position).getId());
                intent.putExtra("parentList", "mainPost");
                intent.putExtra("commentCount", posts.get(position).getCommentCount());
                intent.putExtra("ext_jsonpost", posts.get(position).extras.toString());
                startActivity(intent);
            }
        }));
    }


    /**
     * Requests pageSize posts starting at the number already held, so each call asks for the page
     * after them, e.g. the second call asks from index 30.
     */
    private void loadPosts() {
        snackbar.show();
        UrlFetchTask task = new UrlFetchTask(context, RequestBuilder.getPostsUrl(context, pageSize, posts.size()));
        task.setCallback(new UrlFetchTask.UrlFetchCallback() {
            @Override
            public void onSuccess(String result, int beginNum) {
                List<Post> newPosts = new ArrayList<>();
                try {
                    // If parsing throws, posts and offset keep their previous values and the rest
                    // of the callback still runs.
                    newPosts = ResponseParser.parsePosts(ActBlog.this, result);
                    posts.addAll(newPosts);
                    notifyPostsChanged();
                    // offset records only this page's size, not the running total.
                    offset = newPosts.size();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // store the loaded posts locally in the background
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BlogDao blogDaoBack = new BlogDao(context);
                        blogDaoBack.open();
                        // The whole accumulated list, not only this page, is passed to savePosts,
                        // using a BlogDao of its own on this thread.
                        blogDaoBack.savePosts(posts);
                        blogDaoBack.close();
                    }
                }).start();
                // Clearing the guard here lets the next scroll to the end request another page.
                loadingMore = false;
                progressBar.stop();
                snackbar.dismiss();
                // With no posts at all the list is hidden and the empty message shown in its
                // place.
                if (posts.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception exception, int beginNum) {
                // Only the loading indicators and the guard are reset; posts, offset and view
                // visibility stay as they were.
                loadingMore = false;
                progressBar.stop();
                snackbar.dismiss();

            }
        });
        task.start();
    }

    private void findViews() {
        progressBar = findViewById(R.id.pbar_post);
        // The progress view starts here and is stopped by either fetch callback.
        progressBar.start();

        recyclerView = findViewById(R.id.recyclerview_main_post);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacingDecoration(5, 5, 5, 5));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);

        contentLayout = findViewById(R.id.act_main_content_lnmain);
        emptyText = findViewById(R.id.act_main_txt_empty);
        emptyText.setTypeface(typeface);
        // Both fonts are read from the app's assets; Typeface.createFromAsset throws if a file is
        // missing.
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        Typeface materialTypeface = Typeface.createFromAsset(getAssets(), "font/material.ttf");

        drawerLayout = findViewById(R.id.main_drawer_layout);
        leftDrawer = findViewById(R.id.relativeLayout_left);
        drawerList = findViewById(R.id.drawer_list_left);
        backButton = findViewById(R.id.textView_list_back_left);
        backButton.setTextSize(35);
        backButton.setTypeface(materialTypeface);
        backButton.setText(getString(R.string.material_right));
        // Both drawer buttons start hidden; initListeners and the drawer handlers decide when they
        // appear.
        backButton.setVisibility(View.GONE);
        footerButton = findViewById(R.id.textView_list_footer_left);
        footerButton.setTypeface(typeface);
        footerButton.setVisibility(View.GONE);
    }

    /**
     * Replaces the standard action bar content with a custom layout whose colors and fonts come
     * from preferences; the left block toggles the drawer and the right block closes the activity.
     */
    private void setupActionBar() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);

        View cuzView = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        actionbar.setCustomView(cuzView);
        Toolbar parent = (Toolbar) cuzView.getParent();
        // Zero insets let the custom view fill the toolbar's full width.
        parent.setContentInsetsAbsolute(0, 0);

        // The toolbar is forced left-to-right, unlike the decor view, which follows the locale
        // direction, so the left and right blocks keep their places.
        parent.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        parent.setTextDirection(View.TEXT_DIRECTION_LTR);

        TextView title = cuzView.findViewById(R.id.textView_title_actionbar);

        // The title comes from EXTRA_TITLE_KEY when the intent carries extras; otherwise it is
        // blank.
        if (getIntent().getExtras() != null)
            title.setText(getIntent().getExtras().getString(EXTRA_TITLE_KEY));
        else
            title.setText("");
        title.setTypeface(typeface);
        title.setTextSize(18);

        leftMenuIcon = cuzView.findViewById(R.id.textview_menu_left_icon);
        leftMenuTitle = cuzView.findViewById(R.id.textView_menu_left_title);
        rightMenuIcon = cuzView.findViewById(R.id.textview_menu_right_icon);
        rightMenuTitle = cuzView.findViewById(R.id.textView_menu_right_title);

        title.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        leftMenuIcon.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        leftMenuTitle.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        rightMenuIcon.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        rightMenuTitle.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));

        rightMenuIcon.setTypeface(iconTypeface);
        rightMenuIcon.setText(getResources().getString(R.string.font_awesome_back));

        leftMenuIcon.setTypeface(iconTypeface);
        leftMenuIcon.setText(getResources().getString(R.string.font_awesome_cat));

        leftMenuTitle.setTypeface(typeface);
        leftMenuTitle.setText(getResources().getString(R.string.title_act_pcat));
        rightMenuTitle.setTypeface(typeface);
        rightMenuTitle.setText(getResources().getString(R.string.title_back_act));

        LinearLayout llLeftIcon = cuzView.findViewById(R.id.linearLayout_left_icon);
        LinearLayout llRightMenu = cuzView.findViewById(R.id.linearLayout_right_icon);

        // The same background color is applied to the custom view and to the action bar itself.
        cuzView.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e"))));

        drawerLayout.setBackgroundColor(Color.parseColor("#"+settings.getString3("COLOR_GENERAL_MAIN_BG", "eeeeee")));
        llLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!drawerLayout.isDrawerOpen(leftDrawer))
                    drawerLayout.openDrawer(leftDrawer);
                else
                    drawerLayout.closeDrawer(leftDrawer);
            }
        });

        llRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Fills the existing list with root categories, those with parent 0, and attaches a new
     * adapter; with none found the drawer is locked closed so it cannot be swiped open.
     */
    private void loadRootCategories() {
        BlogDao blogDao = new BlogDao(context);
        blogDao.open();
        categories.addAll(blogDao.queryCategories("parent=0"));
        blogDao.close();

        categoryAdapter = new CategoryAdapter(context, R.layout.list_cat_post, categories);
        drawerList.setAdapter(categoryAdapter);

        if (categories.size() == 0) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the activity once the drawer is closed.
        if (drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.closeDrawer(leftDrawer);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Vertical list whose adapter is built over the posts field; notifyPostsChanged refreshes it
     * after posts grow.
     */
    private void setupRecycler() {
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        postAdapter = new PostAdapter(context, posts);
        recyclerView.setAdapter(postAdapter);
    }

    private void notifyPostsChanged() {
        postAdapter.notifyDataSetChanged();
    }

    /**
     * A short snackbar separate from the loading one, styled with the same typeface and locale
     * directions.
     */
    private void showNetworkError() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_drawer_layout), getResources().getString(R.string.internet_error), Snackbar.LENGTH_SHORT);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTypeface(typeface);
        tv.setTextDirection(layoutHelper.getTextDirection());
        tv.setLayoutDirection(layoutHelper.getLayoutDirection());
        snackbar.show();
    }

}
