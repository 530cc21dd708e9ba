/*
 * Holds the chosen icon theme's package and label in static fields. loadPreferences fills them at
 * start, setIconTheme changes them only in memory, and savePreferences stores them. Both are empty
 * strings when nothing is stored.
 */
package net.obvolia.coldlauncherll;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class IconThemePrefs {

    /** In the order of their default actions, 1 to 4. */
    public static final String[] gestureKeys = {
            "gesture_swipe_down", "gesture_pinch_in", "gesture_double_tap", "gesture_swipe_up"
    };

    /**
     * These fields are shared by the whole process; a value that is set but not saved is lost when
     * the process ends.
     */
    private static String iconThemePackage = "";
    private static String iconThemeLabel = "";

    public static String getIconThemeLabel() {
        return iconThemeLabel;
    }

    public static void setIconTheme(String packageName, String label) {
        iconThemePackage = packageName;
        iconThemeLabel = label;
    }

    /**
     * Called from the application's onCreate, before anything reads the theme.
     */
    static void loadPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        iconThemePackage = preferences.getString("icon_theme_package", "");
        iconThemeLabel = preferences.getString("icon_theme_label", "");
    }

    /** Written at once, since a settings screen may kill the process right after. */
    public static void savePreferences(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("icon_theme_package", iconThemePackage)
                .putString("icon_theme_label", iconThemeLabel)
                .commit();
    }
}
