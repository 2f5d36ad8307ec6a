/*
 * Shows a list of comments in a RecyclerView and lets the user post a reply to any of them.
 * Construction stores the context, typeface and direction helper in static fields, and the nested
 * view holder reads them, so an adapter must exist before any holder is built. For each row,
 * bindComment draws a letter avatar and the text. If the comment answers another, it looks up that
 * comment in the same list and shows a short quote of it. The reply button opens a dialog that
 * checks the input and sends the reply over the network.
 */
package com.mivanix.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.mivanix.fab_pro.FloatingActionButton;
import com.valreria.setting.api.ConnectivityChecker;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.api.UrlFetchTask;
import com.valreria.setting.api.avatar.LetterDrawable;
import com.valreria.setting.api.avatar.palette.ColorPalette;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.model.Comment;
import com.valreria.setting.pref.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so every instance shares it and the most recently built adapter overwrites it;
     * CommentViewHolder, being a static class, can only reach these three fields this way.
     */
    private static Context context;
    private static Typeface typeface;
    private static LocaleHelper directionHelper;
    private View rootView;
    private List<Comment> comments;
    private String summary;
    /**
     * Checked once, at construction; the reply button reads this cached value, while the send
     * handler checks the network again before posting.
     */
    private boolean isOnline;
    /**
     * Holds the id of the answered comment for the row bound last; it is overwritten on each bind
     * and is not kept per row.
     */
    private int parentId;
    private List<Comment> replies;
    private ColorPalette avatarColor = ColorPalette.DEFAULT;

    public CommentAdapter(Context context, List<Comment> comments, View rootView) {
        this.rootView = rootView;
        this.comments = comments;
        CommentAdapter.context = context;
        typeface = AppPreferences.getAppTypeface(context);
        // Snapshot of connectivity at construction time, used later to choose between the reply
        // dialog and the offline snackbar.
        isOnline = ConnectivityChecker.isNetworkAvailable(context);
        directionHelper = new LocaleHelper(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored: every row uses the single list_comment layout, which is why
        // onBindViewHolder can cast without checking.
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder cHolder, final int i) {
        bindComment((CommentAdapter.CommentViewHolder) cHolder, i);
    }

    public CommentViewHolder inflateViewHolder(ViewGroup parent,
                                               int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View rootView = inflater.inflate(R.layout.list_comment, parent, false);
        CommentViewHolder viewHolder = new CommentViewHolder(rootView);

        return viewHolder;
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView authorView, dateView, contentView, replyContentView;
        ImageView avatarView;
        RelativeLayout replyLayout, bodyLayout, headerLayout;
        FloatingActionButton replyButton;

        CommentViewHolder(View itemView) {
            super(itemView);


            authorView = (TextView) itemView.findViewById(R.id.textView_comment_author);
            dateView = (TextView) itemView.findViewById(R.id.textView_comment_date);
            contentView = (TextView) itemView
                    .findViewById(R.id.textView_CommentContent);
            replyContentView = (TextView) itemView
                    .findViewById(R.id.textView_ReplayCommentContent);
            replyButton = (FloatingActionButton) itemView.findViewById(R.id.fab_replayIcon);
            avatarView = (ImageView) itemView.findViewById(R.id.show_letter_author);
            replyLayout = (RelativeLayout) itemView.findViewById(R.id.replay_layout_comment);
            bodyLayout = (RelativeLayout) itemView.findViewById(R.id.rl_body);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_header);
            // Header and body take their direction from a fresh LocaleHelper, while the text views
            // below use the shared static helper; both are built from the shared static context.
            headerLayout.setLayoutDirection(new LocaleHelper(context).getLayoutDirection());
            bodyLayout.setLayoutDirection(new LocaleHelper(context).getLayoutDirection());
            replyContentView.setTextDirection(directionHelper.getTextDirection());
            replyContentView.setLayoutDirection(directionHelper.getLayoutDirection());
            contentView.setTextDirection(directionHelper.getTextDirection());
            contentView.setLayoutDirection(directionHelper.getLayoutDirection());
            dateView.setTextDirection(directionHelper.getTextDirection());
            dateView.setLayoutDirection(directionHelper.getLayoutDirection());
            authorView.setTextDirection(directionHelper.getTextDirection());
            authorView.setLayoutDirection(directionHelper.getLayoutDirection());


            authorView.setTypeface(typeface);
            dateView.setTypeface(typeface);
            contentView.setTypeface(typeface);
            replyContentView.setTypeface(typeface);
            // The reply button is forced visible on every row, so any comment can be answered.
            replyButton.setVisibility(View.VISIBLE);


        }


    }


    public void bindComment(final CommentViewHolder holder,
                            final int position) {
        // The avatar letter is the author's first character, so an empty author name throws before
        // anything is bound.
        String dataHolder = String.valueOf(comments.get(position).getAuthor().charAt(0));
        final LetterDrawable drawable = LetterDrawable.builder().beginConfig().font(typeface).width(100).height(100).endConfig().build(dataHolder, avatarColor.getColor());
        holder.avatarView.setImageDrawable(drawable);

        holder.authorView.setText(comments.get(position).getAuthor());
        holder.dateView.setText(comments.get(position).getFormattedDate());
        holder.contentView.setText(comments.get(position).getContent());

        // getCount() serves as the id of the comment this one answers; zero means it is not a
        // reply, so the quote area is hidden.
        if (comments.get(position).getCount() == 0) {
            holder.replyLayout.setVisibility(View.GONE);
            holder.contentView.setText(comments.get(position).getContent());
            parentId = 0;
        } else {
            holder.replyLayout.setVisibility(View.VISIBLE);
            parentId = comments.get(position).getCount();
            // collect the comment this one answers
            replies = new ArrayList<>();
            // This is a linear scan over the whole list for each bound reply row, and only the
            // first match is used. The answered comment must be in the same list to be quoted.
            for (Comment c : comments) {
                if (c.getId() == parentId) {
                    replies.add(c);
                }
            }

            if (replies.size() > 0) {
                summary = shortenText(replies.get(0).getContent());
                // The built label is also stored on the model's tag field, so the Comment object
                // carries the text shown in its row.
                comments.get(position).tag =
                        context.getResources().getString(R.string.ansTo) + " : " +
                                replies.get(0).getAuthor() + "\n" + summary;
                holder.replyContentView.setText(comments.get(position).tag);
            } else {
                // When no comment in the list has the referenced id, a "removed" notice is shown
                // in place of a quote.
                comments.get(position).tag =
                        context.getResources().getString(R.string.textRemoved) + "\n";
                holder.replyContentView.setText(comments.get(position).tag);
            }
        }
        holder.replyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (isOnline) {
                    // The dialog receives the comment's parent id and its position;
                    // showReplyDialog reads the clicked comment's own id from the position.
                    showReplyDialog(comments.get(position).getParentId(), position);
                } else {
                    showOfflineMessage();
                }
            }
        });
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public int getItemCount() {
        return comments.size();
    }


    private void showOfflineMessage() {

        Snackbar snackbar = Snackbar
                .make(rootView, context.getResources().getString(R.string.offline_mode), Snackbar.LENGTH_LONG);
        // snackbar_text is the id of the message view inside a design-library Snackbar; it is
        // looked up so that the app typeface can be applied.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTypeface(typeface);
        snackbar.show();
    }

    /**
     * Keeps at most the first six space-separated words, each followed by a space, and adds "..."
     * once the sixth is reached. For example, "a b c d e f g" gives "a b c d e f ..." and "a b"
     * gives "a b ". Exactly six words also get the "...".
     */
    public String shortenText(String content) {
        String summary = "";
        String[] sArr = content.split(" ");
        for (int i = 0; i < sArr.length; i++) {
            summary += sArr[i] + " ";
            if (i == 5) {
                summary += "...";
                break;
            }
        }
        return summary;
    }

    public void showReplyDialog(int parent, int position) {
        // id is the parent id passed in and count is the clicked comment's own id; both go into
        // the post URL, and both are final so the click listener can capture them.
        final int id = parent;
        final int count = comments.get(position).getId();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlg_comment);
        // The dialog is not cancelable, so it closes only through the cancel button or a send that
        // passes validation.
        dialog.setCancelable(false);

        final Button send_button = (Button) dialog.findViewById(R.id.button_comment_send);
        Button cancel_button = (Button) dialog.findViewById(R.id.button_comment_cancel);

        final EditText name = (EditText) dialog.findViewById(R.id.editText_comment_dialog_name);
        TextInputLayout name_layout = (TextInputLayout) dialog.findViewById(R.id.input_layout_name);

        final EditText email = (EditText) dialog.findViewById(R.id.editText_comment_dialog_email);
        TextInputLayout email_layout = (TextInputLayout) dialog.findViewById(R.id.input_layout_email);

        final EditText content = (EditText) dialog.findViewById(R.id.editText_comment_dialog_commentContent);
        TextInputLayout content_layout = (TextInputLayout) dialog.findViewById(R.id.input_layout_textLongMessage);

        TextView title = (TextView) dialog.findViewById(R.id.textView_dlg_title);

        title.setText(context.getResources().getString(R.string.ansTo) + " : " +
                comments.get(position).getAuthor());
        title.setTypeface(typeface);

        dialog.setTitle(": " + title);

        name_layout.setTypeface(typeface);
        email_layout.setTypeface(typeface);
        content_layout.setTypeface(typeface);
        send_button.setTypeface(typeface);
        cancel_button.setTypeface(typeface);
        name.setTypeface(typeface);
        email.setTypeface(typeface);
        content.setTypeface(typeface);

        cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        send_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String nameValue = name.getText().toString();
                String emailValue = email.getText().toString();
                String contentValue = content.getText().toString();

                // The checks run in order and stop at the first failure: name of at least 3
                // characters, email, content of at least 3 characters, then a fresh connectivity
                // check. The dialog stays open after a failed check.
                if (nameValue.length() < 3) {
                    ToastHelper.makeToast(context, context.getResources().getString(R.string.incorrectName), ToastHelper.LENGTH_SHORT).show2();
                    return;
                }

                if (!isValidEmail(emailValue)) {
                    ToastHelper.makeToast(context, context.getResources().getString(R.string.incorrectEmail), ToastHelper.LENGTH_SHORT).show2();
                    return;
                }
                if (contentValue.length() < 3) {
                    ToastHelper.makeToast(context, context.getResources().getString(R.string.incorrectText), ToastHelper.LENGTH_SHORT).show2();
                    return;
                }
                if (!ConnectivityChecker.isNetworkAvailable(context)) {
                    showOfflineMessage();
                    return;
                }
                // Apart from id and count, the remaining arguments are fixed values passed as they
                // stand.
                final String postLink = RequestBuilder.getPostCommentUrl(context,
                        id, nameValue, emailValue, "url", contentValue, count, 0, "", "");
                final UrlFetchTask task = new UrlFetchTask(context, postLink);
                task.setCallback(new UrlFetchTask.UrlFetchCallback() {

                    @Override
                    public void onSuccess(String result, int id) {
                        // The code stays 0 if parsing throws, so a reply that cannot be parsed is
                        // reported like any non-1 result, with the send-error toast.
                        int code = 0;
                        try {
                            code = ResponseParser.parseResultCode(result);
                        } catch (Exception e) {

                        }
                        if (code == 1) {
                            ToastHelper.makeToast(context, context.getResources().getString(R.string.sendSuccessfully), ToastHelper.LENGTH_SHORT).show2();
                        } else {
                            ToastHelper.makeToast(context, context.getResources().getString(R.string.sendError), ToastHelper.LENGTH_SHORT).show2();
                        }
                    }

                    @Override
                    public void onError(Exception e, int id) {
                        // A failed request shows the same offline snackbar as having no network.
                        showOfflineMessage();
                    }
                });
                task.start();

                // The dialog closes as soon as the request starts, without waiting for the
                // callback; the result appears only as a toast or snackbar.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Accepts any string of at least 4 characters that contains '@'. For example, "a@bc" passes,
     * while "a@b" (3 characters) and "abcd" do not.
     */
    private boolean isValidEmail(String e) {
        int len = e.length();
        if (len < 4)
            return false;
        else {
            for (int i = 0; i < len; i++) {
                if (String.valueOf(e.charAt(i)).equals("@")) {
                    return true;
                }
            }
        }
        return false;
    }

}
