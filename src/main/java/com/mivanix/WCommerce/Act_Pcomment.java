/*
 * Shows the comments of one post in a list and lets the user send a new comment through a dialog.
 * onCreate themes the window from AppPreferences colour strings, reads the post id from the
 * intent, then calls initViews, setupAdapter and setListeners in that order; setupAdapter starts
 * the first load. Loading builds a paged URL whose offset is the current list size, runs a
 * UrlFetchTask and appends the parsed comments to a list that the adapter shares. Sending checks
 * the dialog fields, requests a post URL and reports the parsed result code in a toast. A scroll
 * listener slides the send button out of view and back in.
 */
package com.mivanix.WCommerce;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.mivanix.adapter.CommentAdapter;
import com.mivanix.fab_pro.FloatingActionButton;
import com.mivanix.fab_pro.FontIconDrawable;
import com.valreria.setting.api.ConnectivityChecker;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.api.SpacingItemDecoration;
import com.valreria.setting.api.UrlFetchTask;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.model.Comment;
import com.valreria.setting.pref.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class Act_Pcomment extends AppCompatActivity {
    /**
     * Number of comments asked for per request, passed to RequestBuilder.getCommentsUrl together
     * with the offset.
     */
    private static int PAGE_SIZE = 100;
    /**
     * Intent extra keys: the post id is read as an int and the product title as a string. Both
     * reads go through getIntent().getExtras() with no null check, so starting this activity
     * without extras throws a NullPointerException.
     */
    public static String EXTRA_POST_ID = "id_post";
    public static String EXTRA_TITLE_PRODUCT = "title_product";

    /**
     * The same list instance is handed to CommentAdapter. loadComments appends to it and then
     * notifies the adapter, and its size is the offset of the next page, so it must be appended to
     * rather than replaced.
     */
    private List<Comment> comments;
    private CommentAdapter commentAdapter;
    private FloatingActionButton sendButton;
    private RecyclerView commentList;

    /**
     * Vertical scroll gathered in one direction since the last button toggle, reset to 0 on each
     * toggle; fabVisible records which way the button last moved.
     */
    private int scrollDistance = 0;
    private boolean fabVisible = true;

    Typeface typeface;
    TextView errorText;
    /**
     * Context localized by LocaleHelper, used for resources, preferences, toasts and connectivity
     * checks so strings follow the app's locale.
     */
    private Context con;
    private Typeface font_title;
    private int postId;
    private ProgressBar progressBar;
    AppPreferences settings;
    private Snackbar loadingSnackbar;

    LocaleHelper layoutHelper;

    /**
     * The order matters: settings must exist before the status bar colour is read, setContentView
     * must run before any findViewById, and initViews must run before setupAdapter because
     * loadComments uses progressBar, commentList and typeface.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        layoutHelper = new LocaleHelper(getBaseContext());
        con = layoutHelper.createLocalizedContext();
        settings = new AppPreferences(con);
        int version_api = Build.VERSION.SDK_INT;
        // The stored colour is hex without '#', so one is prefixed. Color.parseColor throws
        // IllegalArgumentException if the stored value is malformed, which would end onCreate.
        if (version_api >= 21) {
            Window window = Act_Pcomment.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            String color_status_bar = settings.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600");
            String hex_statusbar = "#" + color_status_bar;
            window.setStatusBarColor(Color.parseColor(hex_statusbar));

        }

        setContentView(R.layout.act_pcomment);
        getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());

        font_title =      AppPreferences.getAppTypeface(con);
        postId = getIntent().getExtras().getInt(EXTRA_POST_ID);
        initViews();
        setupAdapter();
        setListeners();
    }

    private void setListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the dialog opens; when offline only a snackbar is
                // shown.
                if (ConnectivityChecker.isNetworkAvailable(con))
                    showSendDialog();
                else showOfflineMessage();
            }
        });
        commentList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // hide the button after scrolling down a bit, show it again after scrolling up
                if (scrollDistance > 20 && fabVisible) {
                    hideFab();
                    fabVisible = false;
                    scrollDistance = 0;
                } else if (scrollDistance < -20 && fabVisible == false) {
                    showFab();
                    fabVisible = true;
                    scrollDistance = 0;
                }
                // Only scrolling that could cause a toggle is counted: downward while the button
                // is shown, upward while it is hidden. Example: the button is visible and three
                // onScrolled calls each bring dy = 8, giving 8, 16, 24. The test above runs before
                // the add, so the button hides on the fourth call and the count resets to 0.
                // Upward scrolling while the button is visible is ignored rather than subtracted.
                if ((fabVisible && dy > 0) || (!(fabVisible) && dy < 0))
                    scrollDistance += dy;
            }
        });

    }

    /**
     * Moves the button below its own bottom edge by its height plus 50 px. Below API 12 nothing
     * moves, yet the caller still flips fabVisible.
     */
    private void hideFab() {
        if (Build.VERSION.SDK_INT >= 12) {
            sendButton.animate()
                    .translationY(sendButton.getHeight() + 50)
                    .setInterpolator(new AccelerateInterpolator(2.0f));
        }
    }

    /**
     * Brings the button back to its laid-out position by animating translationY to 0.
     */
    private void showFab() {
        if (Build.VERSION.SDK_INT >= 12) {
            sendButton.animate().translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2.0f));
        }
    }

    private void initViews() {
        typeface = AppPreferences.getAppTypeface(con);
        commentList = (RecyclerView) findViewById(R.id.recyclerview_comment);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                con, LinearLayoutManager.VERTICAL,
                false
        );
        commentList.setHasFixedSize(true);
        commentList.setLayoutManager(layoutManager);

        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(20);
        commentList.addItemDecoration(spacingItemDecoration);
        // The list is forced left-to-right, while the toolbar, dialogs and snackbars take their
        // direction from layoutHelper.
        commentList.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        commentList.setTextDirection(View.TEXT_DIRECTION_LTR);

        sendButton = (FloatingActionButton) findViewById(R.id.fab_sendcomment_act_comment);
        sendButton.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_border_color));
        sendButton.setColorNormal(getResources().getColor(R.color.color_btn_blue));
        sendButton.setColorPressed(getResources().getColor(R.color.color_btn_blue) - 1000);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_act_comment);
        setSupportActionBar(toolbar);

        // Toolbar title and background colours come from preference hex strings, with built-in
        // defaults used when a key is not set.
        String color_title_on_theme = settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff");
        String hex_title_on_theme = "#" + color_title_on_theme;
        toolbar.setTitleTextColor(Color.parseColor(hex_title_on_theme));

        String color_general_actionbar_bg = settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e");
        String hex_bg_action_bar = "#" + color_general_actionbar_bg;
        toolbar.setBackgroundColor(Color.parseColor(hex_bg_action_bar));

        errorText = (TextView) findViewById(R.id.txterror_comment);
        errorText.setTypeface(typeface);
        TextView title = (TextView) findViewById(R.id.toolbar_title_act_comment);
        // The title text comes from the intent and is coloured with the same action bar text
        // preference as the toolbar title.
        String productTitle = getIntent().getExtras().getString(EXTRA_TITLE_PRODUCT);
        title.setText(productTitle);
        title.setTypeface(font_title);
        title.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));

        View act_comment_layout = findViewById(R.id.act_comment_main_layout);
        String general_main_bg = settings.getString3("COLOR_GENERAL_MAIN_BG", "eeeeee");
        String hex_general_main_bg = "#" + general_main_bg;
        act_comment_layout.setBackgroundColor(Color.parseColor(hex_general_main_bg));

        progressBar = (ProgressBar) findViewById(R.id.progressBar_load_comments);
    }

    /**
     * The adapter receives the comments list itself, so later appends show up after
     * notifyDataSetChanged. The first page is requested right away.
     */
    private void setupAdapter() {
        comments = new ArrayList<>();
        commentAdapter = new CommentAdapter(this, comments, findViewById(R.id.act_comment_main_layout));
        commentList.setAdapter(commentAdapter);
        loadComments();
    }

    /**
     * The offset equals the number of comments already held: the first call asks for offset 0, and
     * after 100 comments have arrived the next call asks for offset 100. A progress bar and an
     * indefinite snackbar stay up until one of the callbacks hides them.
     */
    public void loadComments() {
        progressBar.setVisibility(View.VISIBLE);
        int offset = comments.size();
        // The snackbar is kept in a field so that the asynchronous callbacks can dismiss it.
        loadingSnackbar = Snackbar.make(findViewById(R.id.act_comment_main_layout),
                con.getResources().getString(R.string.loading), Snackbar.LENGTH_INDEFINITE);
        View sbView = loadingSnackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTypeface(typeface);
        textView.setLayoutDirection(layoutHelper.getLayoutDirection());
        textView.setTextDirection(layoutHelper.getTextDirection());
        loadingSnackbar.show();
        String url = RequestBuilder.getCommentsUrl(getBaseContext(), PAGE_SIZE, offset, postId);
        UrlFetchTask fetchTask = new UrlFetchTask(con, url);
        fetchTask.setCallback(new UrlFetchTask.UrlFetchCallback() {
            @Override
            public void onSuccess(String response, int respCode) {
                try {
                    List<Comment> fetchedComments = ResponseParser.parseComments(response, postId);
                    comments.addAll(fetchedComments);
                    commentAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.INVISIBLE);
                    loadingSnackbar.dismiss();
                }
                if (comments.size() == 0)
                    errorText.setVisibility(View.VISIBLE);
                else errorText.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
                loadingSnackbar.dismiss();
            }

            @Override
            public void onError(Exception e, int respCode) {
                showOfflineMessage();
                progressBar.setVisibility(View.INVISIBLE);
                loadingSnackbar.dismiss();
            }
        });
        fetchTask.start();
    }

    /**
     * The dialog is not cancelable, so the back key and outside touches do not close it; only the
     * cancel button, a send that passes the checks, or a request error dismisses it.
     */
    private void showSendDialog() {
        final Dialog dialog =
                new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlg_comment);
        dialog.setCancelable(false);

        final Button send = (Button) dialog
                .findViewById(R.id.button_comment_send);
        final Button cancel = (Button) dialog
                .findViewById(R.id.button_comment_cancel);

        // Send and cancel get different highlight colours.
        String color_highlight_btn = "#ffffff";
        send.setHighlightColor(Color.parseColor(color_highlight_btn));
        color_highlight_btn = "#000000";
        cancel.setHighlightColor(Color.parseColor(color_highlight_btn));

        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.linearLayout);
        // Each container, field and title gets the locale's layout and text direction, so
        // right-to-left locales lay the dialog out mirrored.
        layout.setLayoutDirection(layoutHelper.getLayoutDirection());

        final EditText name = (EditText) dialog
                .findViewById(R.id.editText_comment_dialog_name);

        name.setLayoutDirection(layoutHelper.getLayoutDirection());
        name.setTextDirection(layoutHelper.getTextDirection());

        TextInputLayout nameLayout = (TextInputLayout) dialog.findViewById(R.id.input_layout_name);
        nameLayout.setLayoutDirection(layoutHelper.getLayoutDirection());
        nameLayout.setTextDirection(layoutHelper.getTextDirection());


        final EditText email = (EditText) dialog
                .findViewById(R.id.editText_comment_dialog_email);

        email.setLayoutDirection(layoutHelper.getLayoutDirection());
        email.setTextDirection(layoutHelper.getTextDirection());

        TextInputLayout emailLayout = (TextInputLayout) dialog.findViewById(R.id.input_layout_email);
        emailLayout.setLayoutDirection(layoutHelper.getLayoutDirection());
        emailLayout.setTextDirection(layoutHelper.getTextDirection());

        final EditText commentContent = (EditText) dialog
                .findViewById(R.id.editText_comment_dialog_commentContent);

        commentContent.setLayoutDirection(layoutHelper.getLayoutDirection());
        commentContent.setTextDirection(layoutHelper.getTextDirection());

        TextInputLayout commentContentLayout = (TextInputLayout) dialog.findViewById(R.id.input_layout_textLongMessage);
        commentContentLayout.setLayoutDirection(layoutHelper.getLayoutDirection());
        commentContentLayout.setTextDirection(layoutHelper.getTextDirection());


        TextView dlg_title = (TextView) dialog.findViewById(R.id.textView_dlg_title);
        dlg_title.setLayoutDirection(layoutHelper.getLayoutDirection());
        dlg_title.setTextDirection(layoutHelper.getTextDirection());

        dlg_title.setText(con.getResources().getString(R.string.sendNewComment));
        dlg_title.setTypeface(font_title);

        send.setTypeface(font_title);
        cancel.setTypeface(font_title);
        name.setTypeface(font_title);
        email.setTypeface(font_title);
        commentContent.setTypeface(font_title);
        nameLayout.setTypeface(font_title);
        emailLayout.setTypeface(font_title);
        commentContentLayout.setTypeface(font_title);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The fields are checked in order: name of at least 3 characters, then isValidEmail, then
        // text of at least 3 characters. Only the first failure is reported as a toast, and the
        // dialog stays open with its input kept.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name_txt = name.getText().toString();
                String email_txt = email.getText().toString();
                String text_txt = commentContent.getText().toString();
                if (name_txt.length() < 3) {
                    ToastHelper.makeToast(con, con.getResources().getString(R.string.incorrectName), ToastHelper.LENGTH_SHORT).show2();
                } else if (!isValidEmail(email_txt)) {
                    ToastHelper.makeToast(con, con.getResources().getString(R.string.incorrectEmail), ToastHelper.LENGTH_SHORT).show2();
                } else if (text_txt.length() < 3) {
                    ToastHelper.makeToast(con, con.getResources().getString(R.string.incorrectText), ToastHelper.LENGTH_SHORT).show2();
                } else {
                    // Connectivity is checked again, because the dialog may have stayed open for a
                    // while; when offline the dialog stays open.
                    if (!ConnectivityChecker.isNetworkAvailable(con)) {
                        showOfflineMessage();
                        return;
                    }
                    // Besides the post id, name, email and text, the request carries fixed values
                    // for the remaining parameters.
                    String url = RequestBuilder.getPostCommentUrl(getBaseContext(), postId, name_txt, email_txt, "url", text_txt, 0, 0, "", "");
                    UrlFetchTask fetchTask = new UrlFetchTask(con, url);
                    fetchTask.setCallback(new UrlFetchTask.UrlFetchCallback() {
                        @Override
                        public void onSuccess(String response, int respCode) {
                            // resultCode starts at 0, so a response that fails to parse counts as
                            // an error; only a parsed 1 gives the success toast. The list is not
                            // reloaded after a send.
                            int resultCode = 0;
                            try {
                                resultCode = ResponseParser.parseResultCode(response);
                            } catch (Exception ex) {
                            }
                            if (resultCode == 1)
                                ToastHelper.makeToast(con, con.getResources().getString(R.string.sendSuccessfully), ToastHelper.LENGTH_SHORT).show2();
                            else
                                ToastHelper.makeToast(con, con.getResources().getString(R.string.sendError), ToastHelper.LENGTH_SHORT).show2();
                        }

                        @Override
                        public void onError(Exception e, int respCode) {
                            // The dialog was already dismissed right after start(), so on error
                            // the user sees only the offline snackbar.
                            dialog.dismiss();
                            showOfflineMessage();
                        }
                    });
                    fetchTask.start();
                    // The dialog closes as soon as the request starts, without waiting for its
                    // result, which arrives later as a toast.
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private boolean isValidEmail(String email) {
        if (email.length() >= 4) {
            int leng_str = email.length();
            String value = "";
            boolean hasAt = false;
            for (int i = 0; i < leng_str; i++) {
                value = String.valueOf(email.charAt(i));
                if (value.equals("@")) {
                    hasAt = true;
                    break;
                }
            }
            return hasAt;
        } else
            return false;
    }

    /**
     * This local snackbar shadows the field, so the loading snackbar held by loadComments is
     * neither replaced nor dismissed here.
     */
    private void showOfflineMessage() {
        Snackbar loadingSnackbar = Snackbar.make(findViewById(R.id.act_comment_main_layout),
                con.getResources().getString(R.string.offline_mode), Snackbar.LENGTH_LONG);
        View sbView = loadingSnackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTypeface(font_title);
        textView.setLayoutDirection(layoutHelper.getLayoutDirection());
        textView.setTextDirection(layoutHelper.getTextDirection());
        loadingSnackbar.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);

        // The icon font is loaded from assets each time the menu is created.
        Typeface font = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        FontIconDrawable drawable = new FontIconDrawable(con);

        drawable.setTypeface(font);

        String color_title_tid = settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff");
        String hex_title_tid = "#" + color_title_tid;

        int title_tid = Color.parseColor(hex_title_tid);
        drawable.setColor(title_tid);
        drawable.setSize(25.0f);
        String str_back = con.getResources().getString(R.string.font_awesome_back);
        drawable.setIcon(str_back);
        MenuItem home = menu.getItem(0);
        home.setIcon(drawable);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_back) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
