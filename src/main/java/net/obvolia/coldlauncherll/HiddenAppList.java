/*
 * Stores hidden apps as flattened component names in the default preferences. A change takes
 * effect by reloading the model, whose load reads the same set back to flag each app.
 */
package net.obvolia.coldlauncherll;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Every loaded app with its hidden flag. Hidden apps are kept as a set of component names. */
public class HiddenAppList {

    private static final String KEY = "hidden_apps";

    public final List<AppInfo> apps;

    HiddenAppList(List<AppInfo> apps) {
        this.apps = apps;
    }

    static Set<String> loadHiddenComponents() {
        // Returns a copy, so setHidden can add and remove without touching the set the preferences
        // returned.
        return new HashSet<String>(preferences().getStringSet(KEY, new HashSet<String>()));
    }

    /** Saves the app's new state and reloads the model, so the apps view drops or shows it. */
    static void setHidden(AppInfo app, boolean hidden) {
        app.hidden = hidden;
        Set<String> components = loadHiddenComponents();
        // Needs an installed app, because apps being installed have a null intent.
        String component = app.intent.getComponent().flattenToString();
        if (hidden) {
            components.add(component);
        } else {
            components.remove(component);
        }
        // The set is stored before refresh, because the reload on the worker thread reads it back.
        preferences().edit().putStringSet(KEY, components).commit();
        LauncherContext.getInstance().getModel().refresh();
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(LauncherContext.getInstance());
    }
}
