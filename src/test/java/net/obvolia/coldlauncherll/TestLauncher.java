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

import org.robolectric.shadows.ShadowInstrumentation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the Launcher as Android starts a home screen, with apps in the package manager.
 */
class TestLauncher {

    static ComponentName addLaunchableApp(String packageName) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    /**
     * Starts it in touch mode, as on a phone.
     */
    static Launcher start() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        return Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
    }

    /**
     * Waits for the model's loader thread, then for the bind on the main thread.
     */
    static void finishLoading() {
        shadowOf(LauncherContext.getInstance().getModel().worker.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The icon views of every page, in order.
     */
    static java.util.List<TextView> icons(ViewGroup appsView) {
        java.util.List<TextView> icons = new java.util.ArrayList<TextView>();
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
            if (icon.getText().toString().equals(label)) {
                return icon;
            }
        }
        return null;
    }

    static boolean touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }
}
