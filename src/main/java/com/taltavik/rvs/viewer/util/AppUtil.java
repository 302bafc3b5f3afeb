package com.taltavik.rvs.viewer.util;

import java.util.Locale;

public final class AppUtil {
    public static final int LANGUAGE_ENGLISH = 1;
    public static final int LANGUAGE_CHINESE = 2;

    private AppUtil() {
    }

    /**
     * The system's language as the sdk counts it: Chinese, else English.
     */
    public static int getDefaultRvsLanguage() {
        return "zh".equals(Locale.getDefault().getLanguage()) ? LANGUAGE_CHINESE : LANGUAGE_ENGLISH;
    }
}
