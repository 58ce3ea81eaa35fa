// Stand-in for Google's Places SDK (com.google.android.libraries.places), whose search service
// cannot be reached from here: only the members that the app calls.
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

public class Places {
    private static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String apiKey, Locale locale) {
        initialized = true;
    }
}
