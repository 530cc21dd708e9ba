/*
 * Helpers that register apps in Robolectric's package manager, start the Launcher the way Android
 * starts a home screen, and drain its loader. finishLoading must follow any step that makes the
 * model reload. icons and icon read the apps view as pages of rows of TextViews, and any other
 * child type would throw ClassCastException.
 */
package net.obvolia.coldlauncherll;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the Launcher as Android starts a home screen, with apps in the package manager. */
class TestLauncher {

    static ComponentName addLaunchableApp(String packageName) throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        return addActivity(packageName, filter);
    }

    static ComponentName addActivity(String packageName, IntentFilter filter) throws Exception {
        // Each package gets one activity named packageName.Main. addActivityIfNotPresent lets
        // repeated calls add more intent filters to that same activity.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    /** Starts it in touch mode, as on a phone, and waits for the apps to load. */
    static Launcher startLoaded() {
        // Touch mode is set before the activity is built, so its views are created in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        Launcher launcher = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        finishLoading();
        return launcher;
    }

    /** Waits for the model's loader thread, then for the bind on the main thread. */
    static void finishLoading() {
        // The worker looper is drained first because the bind runs on the main thread after
        // loading. Draining the main looper first would leave that bind unrun.
        shadowOf(LauncherContext.getInstance().getModel().worker.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets fades and page snaps end. */
    static void settle() {
        // Moves the main looper's clock ahead one second and runs everything that became due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The icon views of every page (a column of rows), in order. */
    static List<TextView> icons(ViewGroup appsView) {
        List<TextView> icons = new ArrayList<TextView>();
        // Pages, rows and columns are walked in child order, so the list follows reading order.
        for (int p = 0; p < appsView.getChildCount(); p++) {
            ViewGroup page = (ViewGroup) appsView.getChildAt(p);
            for (int r = 0; r < page.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) page.getChildAt(r);
                for (int c = 0; c < row.getChildCount(); c++) {
                    icons.add((TextView) row.getChildAt(c));
                }
            }
        }
        return icons;
    }

    static TextView icon(ViewGroup appsView, String label) {
        for (TextView icon : icons(appsView)) {
            // Returns the first icon whose text matches exactly, or null if none does.
            if (icon.getText().toString().equals(label)) {
                return icon;
            }
        }
        return null;
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0 and there is no meta state. recycle() returns the
        // event to the pool, so the view must not keep a reference to it after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
