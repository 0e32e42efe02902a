/*
 * Stand-in for the ad library's activity base class; see BaseActivity.
 */
package com.kovacnicaCmsLibrary;

public class CmsActivity extends BaseActivity {
}
