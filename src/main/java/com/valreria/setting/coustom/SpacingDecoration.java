/*
 * Makes SpacingItemDecoration available under this package, passing the four side spacings to it
 * unchanged.
 */
package com.valreria.setting.coustom;

import com.valreria.setting.api.SpacingItemDecoration;

public class SpacingDecoration extends SpacingItemDecoration {

    public SpacingDecoration(int left, int right, int top, int bottom) {
        super(left, right, top, bottom);
    }
}
