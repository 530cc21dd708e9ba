/*
 * Advanced settings screen. It loads its preferences from XML and opens a hidden-apps dialog or an
 * icon-pack picker when those entries are clicked. It enables every listed preference only when
 * the license check passes and sets restartRequired on changes that need a fresh process. The
 * icon-pack picker asks the package manager which apps answer several theme intents, merges their
 * package names and puts a default entry first. On pause the icon-theme preferences are saved, and
 * on stop the process is killed if a restart was requested.
 */
package net.obvolia.coldlauncherll;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SettingsAdvancedActivity extends BasePreferenceActivity {

    Preference hideAppsPref;
    Preference iconThemePref;
    Preference iconPackStylingPref;
    Preference showRunningAppsPref;
    Preference showRunningAppsNougatPref;
    Preference freezeAfterResumePref;
    Preference freezeAfterScreenOffPref;
    Preference freezeAfterScreenOffDelayPref;
    Preference freezeSystemAppPref;
    Preference showFrozenSystemAppsPref;
    Preference silentUninstallPref;
    /**
     * Static, so it is shared with every instance in the process. It is set by the change
     * listeners and the icon-theme dialog and read in onStop.
     */
    static boolean restartRequired = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each key looked up below must exist in this XML, because the results are used without a
        // null check.
        addPreferencesFromResource(R.xml.settings_advanced);

        hideAppsPref = findPreference("hide_apps");
        hideAppsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                showHideAppsDialog();
                return false;
            }
        });

        iconThemePref = findPreference("icon_theme");
        iconThemePref.setSummary(IconThemePrefs.getIconThemeLabel());
        iconThemePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showIconThemeDialog();
                return false;
            }
        });
        iconPackStylingPref = findPreference("use_icon_pack_styling");
        iconPackStylingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                restartRequired = true;
                // Returning true lets the new value be stored.
                return true;
            }
        });

        showRunningAppsPref = findPreference("show_running_apps");
        showRunningAppsNougatPref = findPreference("show_running_apps_nougat");
        freezeAfterResumePref = findPreference("freeze_after_resume");
        freezeAfterScreenOffPref = findPreference("freeze_after_screen_off");
        freezeAfterScreenOffDelayPref = findPreference("freeze_after_screen_off_delay");
        freezeSystemAppPref = findPreference("freeze_system_app");
        showFrozenSystemAppsPref = findPreference("show_frozen_system_apps");
        showFrozenSystemAppsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                restartRequired = true;
                return true;
            }
        });
        silentUninstallPref = findPreference("silent_uninstall");

        // Enables or disables the same eleven preferences according to the license check.
        if (LicenseManager.getInstance(this).isLicensed()) {
            hideAppsPref.setEnabled(true);
            iconThemePref.setEnabled(true);
            iconPackStylingPref.setEnabled(true);
            showRunningAppsPref.setEnabled(true);
            showRunningAppsNougatPref.setEnabled(true);
            freezeAfterResumePref.setEnabled(true);
            freezeAfterScreenOffPref.setEnabled(true);
            freezeAfterScreenOffDelayPref.setEnabled(true);
            freezeSystemAppPref.setEnabled(true);
            showFrozenSystemAppsPref.setEnabled(true);
            silentUninstallPref.setEnabled(true);
        }
        else {
            hideAppsPref.setEnabled(false);
            iconThemePref.setEnabled(false);
            iconPackStylingPref.setEnabled(false);
            showRunningAppsPref.setEnabled(false);
            showRunningAppsNougatPref.setEnabled(false);
            freezeAfterResumePref.setEnabled(false);
            freezeAfterScreenOffPref.setEnabled(false);
            freezeAfterScreenOffDelayPref.setEnabled(false);
            freezeSystemAppPref.setEnabled(false);
            showFrozenSystemAppsPref.setEnabled(false);
            silentUninstallPref.setEnabled(false);
        }

    }

    private void showHideAppsDialog() {
        // Skips the dialog when the activity is already finishing, since a dialog cannot be shown
        // on a window that is going away.
        if (!isFinishing()) {
            final HiddenAppList hiddenList = LauncherContext.getInstance().getModel().getHiddenApps();
            // When the model has no hidden-app list, nothing is shown.
            if (hiddenList != null) {
                HideAppAdapter adapter = new HideAppAdapter(this,
                    R.layout.hide_app_item, hiddenList.apps);
                new AlertDialog.Builder(this)
                .setTitle(R.string.settings_select_hide_apps)
                    .setAdapter(adapter, null)
                    .show();
            }
        }
    }

    private void showIconThemeDialog() {
        if (!isFinishing()) {
            // This call may also open a store search and show a toast when no icon pack is
            // installed.
            final ArrayList<IconPackInfo> iconPacks = getIconPacks();
            ArrayList<String> labels = new ArrayList<String>();
            for (IconPackInfo iconPack : iconPacks) {
                // labels is built in the same order as iconPacks, so the tapped index which points
                // to the same entry in both lists.
                labels.add(iconPack.label);
            }
            IconThemeAdapter adapter = new IconThemeAdapter(this, labels,
                iconPacks);
            new AlertDialog.Builder(this)
            .setTitle(R.string.settings_select_icon_theme)
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            try {
                                String iconPack = iconPacks.get(which).packageName;
                                String label = labels.get(which);
                                // The default entry has an empty package name, and its label is
                                // cleared so that both the summary and the saved theme label are
                                // empty.
                                if (iconPack.equals("")) {
                                    label = "";
                                }
                                iconThemePref.setSummary(label);
                                IconThemePrefs.setIconTheme(iconPack, label);
                                restartRequired = true;
                            } catch (Exception e) {
                                Toast.makeText(
                                    SettingsAdvancedActivity.this,
                                    R.string.error_occured,
                                    Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).show();
        }
    }

    /**
     * Returns a list that always starts with the default entry (empty package name), followed by
     * each resolvable pack. Packs come from a HashSet, so their order after the default entry is
     * not fixed.
     */
    public ArrayList<IconPackInfo> getIconPacks() {
        ArrayList<IconPackInfo> iconPackList = new ArrayList<IconPackInfo>();

        PackageManager pm = getPackageManager();
        // Each query collects apps that declare a theme or icon-picker intent action used by other
        // launchers.
        List<ResolveInfo> novaThemes = pm.queryIntentActivities(new Intent(
            "com.novalauncher.THEME"),
            PackageManager.GET_META_DATA);
        List<ResolveInfo> teslaCoilThemes = pm.queryIntentActivities(new Intent(
            "com.teslacoilsw.launcher.THEME"),
            PackageManager.GET_META_DATA);
        List<ResolveInfo> anddoesThemes = pm.queryIntentActivities(new Intent(
            "com.anddoes.launcher.THEME"),
            PackageManager.GET_META_DATA);
        List<ResolveInfo> adwIconPickers = pm.queryIntentActivities(new Intent(
            "org.adw.launcher.icons.ACTION_PICK_ICON"),
            PackageManager.GET_META_DATA);
        List<ResolveInfo> goLauncherThemes = pm.queryIntentActivities(new Intent(
            "com.gau.go.launcherex.theme"),
            PackageManager.GET_META_DATA);
        // Merging into a set stores a package once even when it answers several of these actions.
        HashSet<String> set = new HashSet<String>();
        collectPackages(set, novaThemes);
        collectPackages(set, teslaCoilThemes);
        collectPackages(set, anddoesThemes);
        collectPackages(set, adwIconPickers);
        collectPackages(set, goLauncherThemes);

        // With no packs found, a store search for icon packs is opened. If nothing can handle that
        // link, the exception is swallowed, and the toast is shown either way.
        if (set.size() == 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=Icon Pack"));
                startActivity(intent);
            } catch (Exception e) {
            }
            Toast.makeText(this, R.string.no_icon_pack_installed,
                Toast.LENGTH_LONG).show();
        }

        IconPackInfo defaultThemeInfo = new IconPackInfo();
        defaultThemeInfo.packageName = "";
        defaultThemeInfo.label = getResources().getString(
            R.string.settings_default);
        defaultThemeInfo.icon = getResources().getDrawable(
            R.drawable.sym_def_app_icon);
        iconPackList.add(defaultThemeInfo);

        for (String packageName : set) {
            IconPackInfo iconPack = new IconPackInfo();
            iconPack.packageName = packageName;
            // A package that has been removed since the query throws NameNotFoundException and is
            // left out.
            try {
                iconPack.label = pm.getApplicationLabel(
                    pm.getApplicationInfo(packageName, 0))
                    .toString();
                iconPack.icon = pm.getApplicationIcon(packageName);
                iconPackList.add(iconPack);
            } catch (PackageManager.NameNotFoundException e) {
                // Just skip this icon pack.
                e.printStackTrace();
            }
        }

        return iconPackList;
    }

    public class IconPackInfo {
        String packageName;
        String label;
        Drawable icon;
    }

    public void collectPackages(HashSet<String> set, List<ResolveInfo> list) {
        // Adds the package name of each resolved activity to the set.
        for (ResolveInfo info : list) {
            String name = info.activityInfo.packageName;
            if (!set.contains(name)) {
                set.add(name);
            }
        }
    }

    /**
     * Row text comes from the labels list and the icon from iconPacks at the same position, so both
     * lists must match in order and length.
     */
    public class IconThemeAdapter extends ArrayAdapter<String> {

        private List<IconPackInfo> iconPacks;

        public IconThemeAdapter(Context context, ArrayList<String> labels,
                                ArrayList<IconPackInfo> iconPacks) {
            // The base adapter inflates app_item and writes the label into app_name; getView then
            // adds the icon.
            super(context, R.layout.app_item, R.id.app_name, labels);
            this.iconPacks = iconPacks;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            ImageView iconView = v.findViewById(R.id.app_icon);
            // The icon comes from the pack at the same position as the label.
            iconView.setImageDrawable(iconPacks.get(position).icon);

            return v;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Icon-theme preferences are written out each time the screen is paused.
        IconThemePrefs.savePreferences(this);
    }

    @Override
    public void onStop() {

        // When a restart is needed the app's own process is killed, and super.onStop is skipped,
        // so the changed settings are read fresh when the app next starts.
        if (restartRequired) {
            Process.killProcess(Process.myPid());
        } else {
            super.onStop();
        }
    }
}
