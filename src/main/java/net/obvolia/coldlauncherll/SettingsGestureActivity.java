/*
 * Shows the gesture settings and keeps each gesture's summary in step with the action stored for
 * it. Summaries are filled at creation and rebuilt on any shared-preference change while the
 * screen is resumed. The listener is registered in onResume and removed in onPause. Actions are
 * stored as strings and parsed to the ints 0 to 4.
 */
package net.obvolia.coldlauncherll;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

public class SettingsGestureActivity extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_gesture);

        updateSummaries();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any failure while registering is ignored, and the summaries then only update when
            // the screen is recreated.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {

        }
    }

    public void updateSummaries() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Preference pref;
        for(String key : IconThemePrefs.gestureKeys) {
            pref = findPreference(key);
            // Values outside 0 to 4 leave the summary as it was. A stored value that is not a
            // number makes parseInt throw.
            switch(getGestureAction(preferences, key)) {
            case 0:
            	pref.setSummary(getString(R.string.no_action));
            	break;
            case 1:
            	pref.setSummary(getString(R.string.open_notifications));
            	break;
            case 2:
            	pref.setSummary(R.string.open_recents);
            	break;
            case 3:
            	pref.setSummary(getString(R.string.sleep_device));
            	break;
            case 4:
            	pref.setSummary(R.string.open_search_page);
            	break;
            }
        }
    }
    
    public int getGestureAction(SharedPreferences preferences, String key) {
        // The default depends on the key's position in gestureKeys: the first key defaults to "1",
        // the second to "2", and so on. A key not in the list defaults to "1".
        for (int i = 0; i < IconThemePrefs.gestureKeys.length; i++) {
            if (IconThemePrefs.gestureKeys[i].equals(key))
                return Integer.parseInt(preferences.getString(key, ((i+1) + "")));
        }
        return Integer.parseInt(preferences.getString(key, "1"));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Rebuilds every summary, whichever key changed.
        updateSummaries();
    }
}
