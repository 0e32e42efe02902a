/*
 * Stand-in for the ad library's build helper: never a release build.
 */
package com.kovacnicaCmsLibrary.helpers;

import android.content.Context;

public class CmsHelper {

    public static boolean isReleaseBuild(Context context) {
        return false;
    }
}
