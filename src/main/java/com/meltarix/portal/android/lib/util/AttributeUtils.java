package com.meltarix.portal.android.lib.util;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Reads values of the context's theme attributes.
 */
public final class AttributeUtils {

    private AttributeUtils() {
    }

    /**
     * Transparent (0) when the theme does not set the attribute.
     */
    public static int getColorFromAttribute(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        try {
            return values.getColor(0, 0);
        } finally {
            values.recycle();
        }
    }

    /**
     * In pixels; 0 when the theme does not set the attribute.
     */
    public static int getSizeFromAttribute(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        try {
            return values.getDimensionPixelSize(0, 0);
        } finally {
            values.recycle();
        }
    }
}
