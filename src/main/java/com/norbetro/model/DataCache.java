/*
 * Process-wide string key/value store plus a public list of CmsAd entries, created on the first
 * getInstance call, which also runs SettingsParser once with the given Context.
 */
package com.norbetro.model;

import android.content.Context;

import com.kovacnicaCmsLibrary.models.CmsAd;
import com.norbetro.xml.SettingsParser;

import java.util.ArrayList;
import java.util.HashMap;

public class DataCache {

    HashMap<String, String> values = new HashMap<String, String>();
    public ArrayList<CmsAd> entries = new ArrayList<CmsAd>();

    private static DataCache instance;
    public static DataCache getInstance(Context context) {
        // The instance is assigned before parse runs, so a getInstance call made during parsing
        // returns this object instead of building another; a parse failure is only printed and the
        // instance is still returned.
        if (instance == null) {
            instance = new DataCache();
            SettingsParser parser = new SettingsParser(context);
            try {
                parser.parse();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    private DataCache() {

    }

    public boolean put(String key, String value) {
        boolean result = true;
        try {
            values.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public String get(String key) {
        return values.get(key);
    }
}
