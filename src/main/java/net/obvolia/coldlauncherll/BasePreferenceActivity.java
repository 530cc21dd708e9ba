/*
 * A PreferenceActivity that adds nothing of its own.
 */
package net.obvolia.coldlauncherll;

import android.preference.PreferenceActivity;

public class BasePreferenceActivity extends PreferenceActivity {
}
