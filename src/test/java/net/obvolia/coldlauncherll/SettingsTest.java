/*
 * Robolectric tests that drive the featured, basic, gesture and advanced settings screens through
 * their preferences and dialogs. Each test checks what lands in the default shared preferences,
 * whether leaving the screen kills the process, and how the running launcher model reacts. The
 * static restart flags are cleared before every test. The helpers open a screen through its full
 * lifecycle, click a preference by key, and check that a pause then stop ends in a kill.
 * TestLauncher starts the launcher and drains its loader whenever a test needs loaded apps.
 */
package net.obvolia.coldlauncherll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.SuperNotCalledException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Building a new activity does not reset these static flags, so a flag one test sets would
     * otherwise still be set in the next test.
     */
    @Before
    public void clearRestartFlags() {
        SettingsBasicActivity.needsRestart = false;
        SettingsBasicActivity.snowBadgeChanged = false;
        SettingsAdvancedActivity.restartRequired = false;
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the preference screen is
     * fully built before the test touches it.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup();
    }

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * This takes the same route as a user tap: the click listener runs, and a CheckBoxPreference
     * flips and stores its value. A key that is not on the screen gives a NullPointerException
     * here.
     */
    static void click(PreferenceActivity screen, String key) {
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
    }

    /** Leaving kills the process instead of stopping, so Robolectric's stop ends without super.onStop(). */
    static void assertKilledOnLeaving(ActivityController<? extends Activity> controller) {
        // The controller needs pause before stop. Robolectric throws SuperNotCalledException when
        // onStop returns without calling super, and that is the only way this stop can pass.
        controller.pause();
        try {
            controller.stop();
            fail("stopped without a kill");
        } catch (SuperNotCalledException expected) {
        }
        // This only passes if killProcess was called for pid 0.
        assertTrue(ShadowProcess.wasKilled(0));
    }

    @Test
    public void basicRestartPreferenceKillsOnLeaving() {
        ActivityController<SettingsBasicActivity> controller = open(SettingsBasicActivity.class);
        // The click toggles this preference, which is one that needs a restart to take effect.
        click(controller.get(), "hide_icon_title");
        assertKilledOnLeaving(controller);
    }

    @Test
    public void basicSeekBarChangeKillsOnLeaving() {
        ActivityController<SettingsBasicActivity> controller = open(SettingsBasicActivity.class);
        SettingsBasicActivity screen = controller.get();
        // getView with a null convert view creates the row and binds it. The stub preference puts
        // its SeekBar as the only child of widget_frame.
        View row = screen.findPreference("icon_size").getView(null, screen.getListView());
        SeekBar seekBar = (SeekBar) ((ViewGroup) row.findViewById(android.R.id.widget_frame)).getChildAt(0);

        // A key press on the bar moves it by its key increment (max/20 rounded, at least 1) and
        // reports the change as from the user. That is the only kind of change the preference
        // stores.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));

        // Before the press the icon_size key has no stored value, so the getInt default of 0
        // stands in until the bar's listener persists its progress.
        assertEquals(seekBar.getProgress(), preferences().getInt("icon_size", 0));
        assertKilledOnLeaving(controller);
    }

    @Test
    public void snowBadgeRefreshesTheRunningModelWithoutAKill() {
        // The model only exists once the launcher is running, so it is started and loaded first.
        TestLauncher.startLoaded();
        ActivityController<SettingsBasicActivity> controller = open(SettingsBasicActivity.class);

        click(controller.get(), "use_snow_badge");
        // Pausing with the badge changed starts a reload. The worker looper is not idled, so the
        // model is still loading when it is checked.
        controller.pause();

        assertTrue(LauncherContext.getInstance().getModel().isLoading());
        // If stop had killed the process it would throw SuperNotCalledException. Reaching the next
        // line shows the screen stopped normally.
        controller.stop();
        assertFalse(ShadowProcess.wasKilled(0));
    }

    @Test
    public void rotationFollowsTheStoredValueElseTheScreenWidth() {
        // No value is stored and the default screen is narrow, so rotation is off.
        assertFalse(ColorUtils.isRotationEnabled(RuntimeEnvironment.getApplication()));
        // The qualifiers are set before the screen opens, so it reads a width of at least 600dp,
        // and the unstored default becomes on.
        RuntimeEnvironment.setQualifiers("sw600dp");
        SettingsBasicActivity screen = open(SettingsBasicActivity.class).get();
        assertTrue(((CheckBoxPreference) screen.findPreference("allow_rotation")).isChecked());

        // Unchecking stores false, and a stored value wins over the screen width.
        click(screen, "allow_rotation");
        assertFalse(ColorUtils.isRotationEnabled(screen));
    }

    @Test
    public void gridSizeDialogStartsAtTheDefaultAndStoresThePickedSize() {
        SettingsBasicActivity screen = open(SettingsBasicActivity.class).get();
        GridSizeInfo grid = LauncherContext.getInstance().getGridConfig().getGridSizeInfo();

        click(screen, "ui_dynamic_grid_size");
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker rows = dialog.findViewById(R.id.custom_rows);
        NumberPicker columns = dialog.findViewById(R.id.custom_columns);
        assertEquals(grid.numRows, rows.getValue());
        // The range is the default minus 2 to the default plus 8, with a floor of 2 rows and 3
        // columns. For 5 rows and 4 columns this gives rows 3 to 13 and columns 3 to 12. For 3
        // rows the floor gives 2 rather than 1.
        assertEquals(Math.max(2, grid.numRows - 2), rows.getMinValue());
        assertEquals(grid.numRows + 8, rows.getMaxValue());
        assertEquals(grid.numColumns, columns.getValue());
        assertEquals(Math.max(3, grid.numColumns - 2), columns.getMinValue());
        assertEquals(grid.numColumns + 8, columns.getMaxValue());

        // The pickers tell their listener, the screen, of each value the user picks.
        screen.onValueChange(rows, grid.numRows, grid.numRows + 1);
        screen.onValueChange(columns, grid.numColumns, grid.numColumns + 2);
        // The confirm button stores the last picked values and closes the dialog.
        dialog.findViewById(R.id.dialog_confirm_button).performClick();
        // Idling the main looper runs anything the click posted before the stored sizes and
        // finish() are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(grid.numRows + 1, preferences().getInt("ui_homescreen_rows", 0));
        assertEquals(grid.numColumns + 2, preferences().getInt("ui_homescreen_columns", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void featuredItemsStartTheirScreensAndLeavingSavesTheIconTheme() {
        ActivityController<SettingsFeaturedActivity> controller = open(SettingsFeaturedActivity.class);
        SettingsFeaturedActivity screen = controller.get();
        Class<?>[] screens = {SettingsBasicActivity.class, SettingsGestureActivity.class, SettingsAdvancedActivity.class};
        // The screen must hold exactly the three entries, in the same order as the array.
        assertEquals(screens.length, screen.getPreferenceScreen().getPreferenceCount());
        for (int i = 0; i < screens.length; i++) {
            screen.getPreferenceScreen().getPreference(i).performClick(screen.getPreferenceScreen());
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // activity its own click started.
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }

        // The theme is set only in memory. The stored label below can only come from the screen
        // saving it while it pauses.
        IconThemePrefs.setIconTheme("com.example.pack", "Pack");
        controller.pause();
        assertEquals("Pack", preferences().getString("icon_theme_label", null));
    }

    @Test
    public void gestureSummariesShowTheDefaultsAndFollowChangesWhileResumed() {
        ActivityController<SettingsGestureActivity> controller = open(SettingsGestureActivity.class);
        SettingsGestureActivity screen = controller.get();
        // Each default summary lines up by index with the order of IconThemePrefs.gestureKeys.
        int[] defaults = {R.string.open_notifications, R.string.open_recents, R.string.sleep_device, R.string.open_search_page};
        for (int i = 0; i < defaults.length; i++) {
            assertEquals(screen.getString(defaults[i]), screen.findPreference(IconThemePrefs.gestureKeys[i]).getSummary());
        }

        ListPreference first = (ListPreference) screen.findPreference(IconThemePrefs.gestureKeys[0]);
        // The code "0" maps to the no-action summary, and the change listener updates the summary
        // as soon as the value changes.
        first.setValue("0");
        assertEquals(screen.getString(R.string.no_action), first.getSummary());

        // Once paused, the screen stops updating summaries. So setting "3" afterwards leaves the
        // no-action text in place.
        controller.pause();
        first.setValue("3");
        assertEquals(screen.getString(R.string.no_action), first.getSummary());
    }

    @Test
    public void anUnknownGestureCodeLeavesItsSummary() {
        // commit() writes synchronously before the screen opens, so onCreate reads the code "9".
        // That code has no summary of its own, and no summary is set.
        preferences().edit().putString(IconThemePrefs.gestureKeys[1], "9").commit();
        SettingsGestureActivity screen = open(SettingsGestureActivity.class).get();
        assertNull(screen.findPreference(IconThemePrefs.gestureKeys[1]).getSummary());
    }

    /** No unlock key is installed, so the user cannot reach these; the tests begin behind the check. */
    static ListView clickBehindTheCheck(PreferenceActivity screen, String key) {
        // The test only goes on if the license check fails. It then calls the click listener
        // directly and reads the list of the AlertDialog that the listener opened.
        assertFalse(LicenseManager.getInstance(screen).isLicensed());
        Preference preference = screen.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void advancedIsDisabledUnlicensedAndIconPackStylingKillsOnLeaving() {
        ActivityController<SettingsAdvancedActivity> controller = open(SettingsAdvancedActivity.class);
        SettingsAdvancedActivity screen = controller.get();
        // When unlicensed, all 11 entries on the screen are disabled.
        assertEquals(11, screen.getPreferenceScreen().getPreferenceCount());
        for (int i = 0; i < 11; i++) {
            assertFalse(screen.getPreferenceScreen().getPreference(i).isEnabled());
        }

        Preference styling = screen.findPreference("use_icon_pack_styling");
        // Preference.performClick ignores disabled preferences, so the change listener is called
        // directly with the new value.
        styling.getOnPreferenceChangeListener().onPreferenceChange(styling, true);
        // The theme set after the styling change is what must be stored by the time the process is
        // killed on leaving.
        IconThemePrefs.setIconTheme("com.example.pack", "Pack");
        assertKilledOnLeaving(controller);
        assertEquals("com.example.pack", preferences().getString("icon_theme_package", null));
    }

    @Test
    public void hidingAnAppDropsItFromTheAppsViewForGood() throws Exception {
        // Three apps with a launcher activity each give the apps view rows to hide.
        for (int i = 0; i < 3; i++) {
            TestLauncher.addLaunchableApp("com.example.app" + i);
        }
        Launcher launcher = TestLauncher.startLoaded();
        // The count covers every icon the launcher loaded, and the hide-apps list must show the
        // same number.
        int loaded = TestLauncher.icons(launcher.getAppsView()).size();

        ListView list = clickBehindTheCheck(open(SettingsAdvancedActivity.class).get(), "hide_apps");
        assertEquals(loaded, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        CheckBox hidden = row.findViewById(R.id.app_hidden);
        assertFalse(hidden.isChecked());
        String label = ((TextView) row.findViewById(R.id.app_name)).getText().toString();

        // Checking the box hides the app. The model then reloads, and finishLoading waits for that
        // reload and its bind.
        hidden.performClick();
        TestLauncher.finishLoading();
        assertNull(TestLauncher.icon(launcher.getAppsView(), label));
        assertEquals(loaded - 1, TestLauncher.icons(launcher.getAppsView()).size());
        // A freshly built row shows the box checked, so the list's own state was updated, not just
        // the view that was clicked.
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.app_hidden)).isChecked());

        // A full refresh reads everything again. The app staying absent shows that its hidden
        // state was stored, not only kept in memory.
        LauncherContext.getInstance().getModel().refresh();
        TestLauncher.finishLoading();
        assertNull(TestLauncher.icon(launcher.getAppsView(), label));
    }

    /**
     * The package gets a label and an icon in the package manager. Each action is added as an
     * intent filter on that package's single activity.
     */
    static void addIconPack(String packageName, String label, String... actions) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable());
        for (String action : actions) {
            TestLauncher.addActivity(packageName, new IntentFilter(action));
        }
    }

    @Test
    public void choosingAnIconThemeStoresItForTheNextStart() throws Exception {
        addIconPack("com.example.nova", "Nova pack", "com.novalauncher.THEME", "org.adw.launcher.icons.ACTION_PICK_ICON");
        addIconPack("com.example.go", "Go pack", "com.gau.go.launcherex.theme");
        ActivityController<SettingsAdvancedActivity> controller = open(SettingsAdvancedActivity.class);
        SettingsAdvancedActivity screen = controller.get();

        ListView list = clickBehindTheCheck(screen, "icon_theme");
        // The list holds the default entry plus the two packs. The first pack matches two actions
        // but appears only once.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(screen.getString(R.string.settings_default), list.getAdapter().getItem(0));
        // The two packs can come in either order. If the first pack is at 1 the other is at 3 - 1
        // = 2, and if it is at 2 the other is at 1.
        int nova = list.getAdapter().getItem(1).equals("Nova pack") ? 1 : 2;
        assertEquals("Go pack", list.getAdapter().getItem(3 - nova));
        list.performItemClick(null, nova, 0);

        assertEquals("Nova pack", screen.findPreference("icon_theme").getSummary());
        controller.pause();
        // Clearing the theme in memory and then running onCreate again can only bring back "Nova
        // pack" if choosing it stored it.
        IconThemePrefs.setIconTheme("", "");
        LauncherContext.getInstance().onCreate();
        assertEquals("Nova pack", IconThemePrefs.getIconThemeLabel());

        // Position 0 is the default entry, and choosing it sets the label to empty.
        clickBehindTheCheck(screen, "icon_theme").performItemClick(null, 0, 0);
        assertEquals("", IconThemePrefs.getIconThemeLabel());
    }

    @Test
    public void withNoIconPackAStoreSearchIsAskedFor() {
        SettingsAdvancedActivity screen = open(SettingsAdvancedActivity.class).get();

        // With no pack installed, only the default entry is listed.
        assertEquals(1, clickBehindTheCheck(screen, "icon_theme").getAdapter().getCount());

        assertEquals(screen.getString(R.string.no_icon_pack_installed), ShadowToast.getTextOfLatestToast());
        // When no pack is installed, the screen also shows a toast and starts a store search for
        // icon packs.
        assertEquals("market://search?q=Icon Pack", shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
