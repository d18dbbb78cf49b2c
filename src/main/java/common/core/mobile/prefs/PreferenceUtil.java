/*
 * Reads and writes strings in one private SharedPreferences file named app_prefs.
 */
package common.core.mobile.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's one SharedPreferences file.
 */
public class PreferenceUtil {
    private static final String PREFS_NAME = "app_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, while later reads already see the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A missing key returns "", so callers cannot tell it apart from a stored empty string.
        return prefs(context).getString(key, "");
    }
}
