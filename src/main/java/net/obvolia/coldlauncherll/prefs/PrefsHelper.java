/*
 * Reads and writes integers in the default shared preferences; putInt blocks until the value is
 * written.
 */
package net.obvolia.coldlauncherll.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefsHelper {

    /**
     * Returns defaultValue when the key is unset.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    /** Written at once, since a settings screen may kill the process right after. */
    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }
}
