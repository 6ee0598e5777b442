/*
 * Converts density-independent pixel sizes to whole device pixels using a view's display density.
 */
package com.yp.h5game.utils;

import android.util.TypedValue;
import android.view.View;

public class ViewUtil {
    public static int dpToPx(int dp, View view) {
        // The cast truncates: 3 dp at density 1.5 gives 4.5, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                view.getResources().getDisplayMetrics());
    }
}
