package com.mivanix.View;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView as tall as its page, for HTML inside a scrolling screen that scrolls it instead. */
public class HamiWebView extends WebView {

    public HamiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits. MAX_VALUE >> 2 (536870911) fits in the
        // rest, so AT_MOST lets the view take its full content height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
