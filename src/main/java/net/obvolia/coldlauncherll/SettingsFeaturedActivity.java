/*
 * Shows the featured settings from XML and saves the icon-theme preferences each time the screen
 * is paused.
 */
package net.obvolia.coldlauncherll;

import android.os.Bundle;

public class SettingsFeaturedActivity extends BasePreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_featured);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IconThemePrefs.savePreferences(this);
    }

}
