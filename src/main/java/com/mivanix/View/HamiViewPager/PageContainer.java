package com.mivanix.View.HamiViewPager;

import android.content.Context;
import android.widget.FrameLayout;

/** A frame holding one page of a HamiViewPager as its first child. */
public class PageContainer extends FrameLayout {

    /**
     * Only this constructor exists, so the frame is built in code, not inflated from XML.
     */
    public PageContainer(Context context) {
        super(context);
    }
}
