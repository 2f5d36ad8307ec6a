/*
 * Builds its views in code: a full-size shadow under a card that holds the search bar (search
 * icon, text field, voice and clear icons), a divider and the suggestion list. Focus on the field
 * calls open, which filters the adapter, shows the list and fades the shadow in. close hides them,
 * moves focus to the view itself and hides the keyboard. Text changes update the icons and go to
 * the query listener first, and reach the adapter only when there is no listener or it returns
 * false. The editor action goes through submit in the same way.
 */
package com.mivanix.searchview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A search bar that opens when its text field takes focus: the suggestions show under it and a
 * shadow covers the rest of the view, and a tap on the shadow closes it. The voice button starts
 * the speech recognizer with request code 4000.
 */
public class SearchView extends FrameLayout {
    private final View shadow, divider;
    private final LinearLayout card;
    private final GradientDrawable cardBackground = new GradientDrawable();
    private final EditText editText;
    private final ImageView searchIcon, voiceIcon, clearIcon;
    private final RecyclerView list;
    private SearchSuggestionAdapter adapter;
    private OnQueryTextListener queryTextListener;
    private OnOpenCloseListener openCloseListener;
    private String voiceText;
    /**
     * opened stops open from running twice. dividerShown is the wanted divider state and applies
     * only while open. voice is the setVoice request combined with recognizer availability.
     */
    private boolean opened, dividerShown = true, voice;
    private int animationDuration = 300, textColor = 0xDE000000;

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface OnOpenCloseListener {
        void onOpen();

        void onClose();
    }

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets close() move focus onto this view and off the text field, so the next tap on the
        // field gains focus again and reopens the search.
        setFocusableInTouchMode(true);
        shadow = new View(context);
        shadow.setVisibility(GONE);
        shadow.setOnClickListener(v -> close(true));
        // Added before the card, so the card is drawn above the shadow.
        addView(shadow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackground(cardBackground);
        card.setElevation(dp(2));
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        searchIcon = addIcon(bar, android.R.drawable.ic_menu_search);
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setSingleLine();
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Zero width with weight 1 lets the field fill whatever space the 48 dp icons leave.
        bar.addView(editText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        voiceIcon = addIcon(bar, android.R.drawable.ic_btn_speak_now);
        clearIcon = addIcon(bar, android.R.drawable.ic_menu_close_clear_cancel);
        card.addView(bar, LayoutParams.MATCH_PARENT, dp(48));
        divider = new View(context);
        card.addView(divider, LayoutParams.MATCH_PARENT, 1);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        card.addView(list, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        searchIcon.setOnClickListener(v -> {
            // While open the icon closes the search; otherwise it focuses the field, and the focus
            // listener then opens it.
            if (opened) close(true);
            else editText.requestFocus();
        });
        // Clearing runs the text watcher, which shows the voice icon again and refilters with
        // empty text.
        clearIcon.setOnClickListener(v -> editText.setText(""));
        // getContext() must be an Activity for this cast. The prompt is voiceText, which stays
        // null until setVoiceText is called.
        voiceIcon.setOnClickListener(v -> ((Activity) getContext()).startActivityForResult(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                        .putExtra(RecognizerIntent.EXTRA_PROMPT, voiceText), 4000));
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            // Losing focus does not close the search; only close() does.
            if (hasFocus) open();
        });
        // Every editor action, not only the search key, goes to submit and is consumed.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            submit();
            return true;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateIcons();
                // A listener that returns true has handled the change itself, so the adapter is
                // left unfiltered.
                if ((queryTextListener == null || !queryTextListener.onQueryTextChange(s.toString())) && adapter != null)
                    adapter.filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        list.setVisibility(GONE);
        divider.setVisibility(GONE);
        // Runs after the icons and the divider exist, because setTheme colours them; the adapter
        // is still null at this point.
        setTheme(3000, true);
        updateIcons();
    }

    private int dp(float value) {
        // Truncates to whole pixels: dp(48) at density 2 gives 96 px, and dp(2) at density 1.5
        // gives 3.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private ImageView addIcon(LinearLayout bar, int drawable) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(drawable);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        bar.addView(icon, dp(48), dp(48));
        return icon;
    }

    private void updateIcons() {
        boolean empty = editText.length() == 0;
        clearIcon.setVisibility(empty ? GONE : VISIBLE);
        // Clear shows only when there is text, and voice only when the field is empty and voice is
        // enabled, so the two never show together.
        voiceIcon.setVisibility(empty && voice ? VISIBLE : GONE);
    }

    /** A non-empty query goes to the listener; unless it takes the query, the view closes. */
    private void submit() {
        String query = editText.getText().toString().trim();
        // An empty or blank query is ignored and leaves the view as it is; a listener that returns
        // true keeps the view open.
        if (query.length() > 0 && (queryTextListener == null || !queryTextListener.onQueryTextSubmit(query)))
            close(true);
    }

    private void open() {
        // Without this guard, repeated focus events while open would refilter and restart the
        // fade.
        if (opened) return;
        opened = true;
        // Filters on the current text so the list matches the field as it opens.
        if (adapter != null) adapter.filter(editText.getText());
        list.setVisibility(VISIBLE);
        divider.setVisibility(dividerShown ? VISIBLE : GONE);
        // Stops a fade still running from close before alpha is reset to 0 and faded in over
        // animationDuration.
        shadow.animate().cancel();
        shadow.setVisibility(VISIBLE);
        shadow.setAlpha(0);
        shadow.animate().alpha(1).setDuration(animationDuration);
        if (openCloseListener != null) openCloseListener.onOpen();
    }

    public void close(boolean animate) {
        // onClose fires only when the view was actually open, but the hiding and keyboard steps
        // run every time.
        boolean wasOpened = opened;
        opened = false;
        list.setVisibility(GONE);
        divider.setVisibility(GONE);
        shadow.animate().cancel();
        // When animated, the shadow stays visible and keeps catching taps until the fade ends.
        if (animate) shadow.animate().alpha(0).setDuration(animationDuration).withEndAction(() -> shadow.setVisibility(GONE));
        else shadow.setVisibility(GONE);
        // Pulls focus off the text field, so a later tap on it fires the focus listener and
        // reopens the search.
        requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
        if (wasOpened && openCloseListener != null) openCloseListener.onClose();
    }

    /** Puts the words in the field and searches them, as a typed query would. */
    public void setQuery(String query) {
        // setText fires the text watcher, so the query listener and the adapter see the text
        // before submit runs.
        setText(query);
        submit();
    }

    public void setText(String text) {
        editText.setText(text);
        // Moves the cursor to the end of the new text.
        editText.setSelection(editText.length());
    }

    public void setAdapter(SearchSuggestionAdapter adapter) {
        this.adapter = adapter;
        // Copied because the adapter keeps its own colour field; setTheme keeps the two in step
        // afterwards.
        adapter.textColor = textColor;
        list.setAdapter(adapter);
    }

    /** 1000 is the toolbar version, a bar with slightly rounded corners; others are square. */
    public void setVersion(int version) {
        // The radius is in pixels: 2 dp is 4 px at density 2.
        cardBackground.setCornerRadius(version == 1000 ? dp(2) : 0);
    }

    /** 2000 gives the small toolbar margins, others the wide ones. */
    public void setVersionMargins(int versionMargins) {
        // At density 2, a value of 2000 gives 8 px on each side and any other value gives 16 px.
        int margin = dp(versionMargins == 2000 ? 4 : 8);
        ((MarginLayoutParams) card.getLayoutParams()).setMargins(margin, margin, margin, margin);
        card.requestLayout();
    }

    /** 3000 is the light theme, any other the dark one; with tint the icons take the hint colour. */
    public void setTheme(int theme, boolean tint) {
        boolean light = theme == 3000;
        int hintColor = light ? 0x8A000000 : 0x8AFFFFFF;
        textColor = light ? 0xDE000000 : 0xFFFFFFFF;
        cardBackground.setColor(light ? 0xFFFFFFFF : 0xFF303030);
        divider.setBackgroundColor(light ? 0x1F000000 : 0x1FFFFFFF);
        editText.setTextColor(textColor);
        editText.setHintTextColor(hintColor);
        for (ImageView icon : new ImageView[]{searchIcon, voiceIcon, clearIcon}) {
            // SRC_IN keeps each icon's shape and paints all of it in the hint colour.
            if (tint) icon.setColorFilter(hintColor, PorterDuff.Mode.SRC_IN);
            else icon.clearColorFilter();
        }
        // Rows that are already bound keep their old colour until they are bound again.
        if (adapter != null) adapter.textColor = textColor;
    }

    public void setTypeFace(Typeface typeface) {
        editText.setTypeface(typeface);
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    public void setTextSize(float size) {
        editText.setTextSize(size);
    }

    public void setDivider(boolean divider) {
        dividerShown = divider;
        // The divider shows at once only while the view is open; otherwise open applies
        // dividerShown later.
        this.divider.setVisibility(divider && opened ? VISIBLE : GONE);
    }

    /** The voice button shows only where a speech recognizer is installed. */
    public void setVoice(boolean voice) {
        // The request is refused when no recognizer is available, so the voice icon then stays
        // hidden.
        this.voice = voice && SpeechRecognizer.isRecognitionAvailable(getContext());
        updateIcons();
    }

    public void setVoiceText(String text) {
        voiceText = text;
    }

    public void setAnimationDuration(int duration) {
        // Takes effect on the next open or close fade.
        animationDuration = duration;
    }

    public void setShadowColor(int color) {
        shadow.setBackgroundColor(color);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    public void setOnOpenCloseListener(OnOpenCloseListener listener) {
        openCloseListener = listener;
    }
}
