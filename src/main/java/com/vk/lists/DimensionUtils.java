/*
 * Converts a dp count to pixels using the display density, truncating the float result to an int.
 */
package com.vk.lists;

import android.content.res.Resources;
import android.util.TypedValue;

import androidx.annotation.NonNull;

class DimensionUtils {

    public static int dpToPx(@NonNull Resources resources, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,resources.getDisplayMetrics());
    }
}
