package com.taltavik.rvs.viewer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the symbol the cloud hands out at login, so the next login can send it back.
 */
public final class SymbolPersistTool {
    private static final String PREFS = "rvs_symbol";
    private static final String KEY = "avs_symbol";
    private static SharedPreferences preferences;

    private SymbolPersistTool() {
    }

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * @return the saved symbol, "" when none
     */
    public static String getAvsSymbol() {
        return preferences == null ? "" : preferences.getString(KEY, "");
    }

    public static void saveAvsSymbol(String symbol) {
        if (preferences != null) {
            preferences.edit().putString(KEY, symbol == null ? "" : symbol).apply();
        }
    }
}
