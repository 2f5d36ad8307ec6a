package com.valreria.setting.api.avatar.palette;

import java.util.Random;

/**
 * A set of avatar colours; getColor picks one of them at random.
 */
public class ColorPalette {
    public static final ColorPalette DEFAULT = new ColorPalette(0xffe57373, 0xfff06292, 0xffba68c8,
            0xff7986cb, 0xff4fc3f7, 0xff4db6ac, 0xff81c784, 0xffffb74d, 0xffa1887f, 0xff90a4ae);

    private final int[] colors;
    private final Random random = new Random();

    private ColorPalette(int... colors) {
        this.colors = colors;
    }

    public int getColor() {
        // Each call draws again, so the same author can get a different colour on every build.
        return colors[random.nextInt(colors.length)];
    }
}
