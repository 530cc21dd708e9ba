package net.obvolia.coldlauncherll;

import android.preference.PreferenceActivity;

/**
 * Base of the settings screens.
 */
public class BasePreferenceActivity extends PreferenceActivity {
}
