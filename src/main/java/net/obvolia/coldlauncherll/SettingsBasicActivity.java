/*
 * Basic settings screen. Most of its preferences, including the two seek bars, set needsRestart
 * when they change. A grid-size dialog lets the user pick rows and columns, which are stored when
 * it is dismissed. A change to the badge checkbox triggers a model refresh when the screen is
 * paused. In onStop the process is killed if any change requested a restart; otherwise the
 * activity stops normally.
 */
package net.obvolia.coldlauncherll;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.pavelsikun.seekbarpreference.SeekBarPreference;

import net.obvolia.coldlauncherll.prefs.PrefsHelper;

public class SettingsBasicActivity extends BasePreferenceActivity implements DialogInterface.OnDismissListener, NumberPicker.OnValueChangeListener {

    Dialog gridSizeDialog;
    Preference gridSizePref;
    CheckBoxPreference snowBadgePref;
    CheckBoxPreference scrollingWallpaperPref;
    CheckBoxPreference allowRotationPref;

    /**
     * 0 means no custom value is stored, and showGridSizeDialog then falls back to the grid's
     * defaults.
     */
    int customRows = 0;
    int customColumns = 0;
    /**
     * Static, so a restart requested on any visit stays set until onStop kills the process.
     */
    static boolean needsRestart = false;
    public static boolean snowBadgeChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_basic);

        // One shared listener that only flags a restart and lets the new value be stored.
        final Preference.OnPreferenceChangeListener restartOnChange = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                needsRestart = true;
                return true;
            }
        };

        SeekBarPreference iconSize = (SeekBarPreference) findPreference("icon_size");
        // This Runnable only sets needsRestart; the value itself is stored by the seek bar
        // preference.
        iconSize.a(new Runnable() {
            @Override
            public void run() {
                needsRestart = true;
            }
        });

        SeekBarPreference textSize = (SeekBarPreference) findPreference("icon_text_size");
        textSize.a(new Runnable() {
            @Override
            public void run() {
                needsRestart = true;
            }
        });

        snowBadgePref = (CheckBoxPreference) findPreference("use_snow_badge");
        snowBadgePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Handled in onPause by refreshing the model instead of restarting.
                snowBadgeChanged = true;
                return true; // return false if you don't want the new value to be persisted
            }
        });

        scrollingWallpaperPref = (CheckBoxPreference) findPreference("ui_homescreen_scrolling_wallpaper_scroll");
        scrollingWallpaperPref.setOnPreferenceChangeListener(restartOnChange);

        gridSizePref = findPreference("ui_dynamic_grid_size");
        gridSizePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showGridSizeDialog();
                return false;
            }
        });

        allowRotationPref = (CheckBoxPreference) findPreference("allow_rotation");
        allowRotationPref.setOnPreferenceChangeListener(restartOnChange);
        // setChecked does not invoke the change listener, so syncing the checkbox with the current
        // rotation setting does not flag a restart.
        allowRotationPref.setChecked(ColorUtils.isRotationEnabled(this));

        // Restart on change prefs
        findPreference("icon_size_normalize").setOnPreferenceChangeListener(restartOnChange); // toggle icon size normalization
        findPreference("hide_icon_title").setOnPreferenceChangeListener(restartOnChange); // toggle icon label visibility
        findPreference("hide_tray_icon_title").setOnPreferenceChangeListener(restartOnChange); // toggle tray icon label visibility
        findPreference("reverse_status_bar_color").setOnPreferenceChangeListener(restartOnChange);
        findPreference("hotseat_background").setOnPreferenceChangeListener(restartOnChange);
        findPreference("hide_page_indicator").setOnPreferenceChangeListener(restartOnChange);
        findPreference("use_light_theme").setOnPreferenceChangeListener(restartOnChange);
    }

    private GridSizeInfo getGridSizeInfo() {
        return LauncherContext.getInstance().getGridConfig().getGridSizeInfo();
    }

    private void showGridSizeDialog() {
        gridSizeDialog = new Dialog(this);
        gridSizeDialog.setTitle(getResources().getString(R.string.preferences_interface_homescreen_custom));
        gridSizeDialog.setContentView(R.layout.custom_grid_size_dialog);

        NumberPicker rowsPicker = gridSizeDialog.findViewById(R.id.custom_rows);
        NumberPicker columnsPicker = gridSizeDialog.findViewById(R.id.custom_columns);

        int defaultRows;
        int defaultColumns;

        GridSizeInfo info = getGridSizeInfo();
        defaultRows = info.numRows;
        defaultColumns = info.numColumns;

        // A stored 0 or a missing key falls back to the grid's own size below.
        customRows = PrefsHelper.getInt(this, "ui_homescreen_rows", 0);
        customColumns = PrefsHelper.getInt(this, "ui_homescreen_columns", 0);

        if (customRows == 0) {
            customRows = defaultRows;
        }

        if (customColumns == 0) {
            customColumns = defaultColumns;
        }

        // Rows range from two below the default (but never under 2) to eight above it: a default
        // of 5 gives 3 to 13, and a default of 3 gives 2 to 11.
        rowsPicker.setMinValue(Math.max(2, defaultRows - 2));
        rowsPicker.setMaxValue(defaultRows + 8);
        rowsPicker.setValue(customRows);
        rowsPicker.setWrapSelectorWheel(false);
        rowsPicker.setOnValueChangedListener(this);
        // Blocking descendant focus keeps the picker's text field from taking focus, so typing
        // cannot bypass the wheel.
        rowsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Columns use the same rule with a floor of 3: a default of 4 gives 3 to 12.
        columnsPicker.setMinValue(Math.max(3, defaultColumns - 2));
        columnsPicker.setMaxValue(defaultColumns + 8);
        columnsPicker.setValue(customColumns);
        columnsPicker.setWrapSelectorWheel(false);
        columnsPicker.setOnValueChangedListener(this);
        columnsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        Button confirm = gridSizeDialog.findViewById(R.id.dialog_confirm_button);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gridSizeDialog != null) {
                    gridSizeDialog.dismiss();
                }
            }
        });

        gridSizeDialog.setOnDismissListener(this);
        gridSizeDialog.show();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The picker is identified by its view id; values are only held here until the dialog is
        // dismissed.
        if (picker.getId() == R.id.custom_rows) {
            customRows = newVal;
        } else if (picker.getId() == R.id.custom_columns) {
            customColumns = newVal;
        }
    }

    @Override
    public void onDismiss(DialogInterface unused) {
        // Every dismissal saves the current values and finishes the activity: the confirm button,
        // back, a tap outside and the dismiss in onPause. Leaving the screen with the dialog open
        // therefore also stores the grid size and requests a restart.
        PrefsHelper.putInt(this, "ui_homescreen_rows", customRows);
        PrefsHelper.putInt(this, "ui_homescreen_columns", customColumns);

        needsRestart = true;
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here runs onDismiss, which saves the grid values and finishes the activity.
        if (gridSizeDialog != null) {
            gridSizeDialog.dismiss();
        }
        if (snowBadgeChanged) {
            try {
                // A failed refresh is only logged, and the flag is cleared either way.
                LauncherContext.getRunningInstance().getModel().refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
            snowBadgeChanged = false;
        }
    }

    @Override
    public void onStop() {
        if (needsRestart) {
            // Kills the app's own process so the changed settings are read fresh at the next
            // start; super.onStop is skipped in that case.
            Process.killProcess(Process.myPid());
        } else {
            super.onStop();
        }
    }
}
