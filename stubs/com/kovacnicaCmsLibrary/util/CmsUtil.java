/*
 * Stand-in for the ad library's utilities: never a release build.
 */
package com.kovacnicaCmsLibrary.util;

import android.app.Activity;
import android.content.Context;

public class CmsUtil {

    public static boolean isReleaseMode(Context context) {
        return false;
    }

    public static boolean isActivityActive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
