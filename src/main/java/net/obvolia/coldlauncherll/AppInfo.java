/*
 * One app as the launcher shows it: its label, icon, how to start it, whether it is hidden, and
 * its install progress while a session runs.
 */
package net.obvolia.coldlauncherll;

import android.content.Intent;

public class AppInfo {

    CharSequence label;
    ThemedDrawable icon;
    /** Starts the app; null for an app being installed. */
    Intent intent;
    boolean hidden;
    /** The install session's progress, 0 to 1, for an app being installed; -1 for an installed app. */
    float progress = -1;

    /** The label, which list adapters show. */
    @Override
    public String toString() {
        return String.valueOf(label);
    }
}
