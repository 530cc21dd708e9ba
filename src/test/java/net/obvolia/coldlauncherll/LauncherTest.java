package net.obvolia.coldlauncherll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private ComponentName hidden;
    private int appCount;

    @Before
    public void addApps() throws Exception {
        // More apps than one page holds, and the launcher's own settings entry.
        GridSizeInfo grid = LauncherContext.getInstance().getGridConfig().getGridSizeInfo();
        appCount = grid.numRows * grid.numColumns + 2;
        for (int i = 1; i < appCount; i++) {
            TestLauncher.addLaunchableApp("com.example.app" + i);
        }
        hidden = TestLauncher.addLaunchableApp("com.example.hidden");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("hidden_apps", Collections.singleton(hidden.flattenToString())).commit();
    }

    private Launcher openAppsView() {
        Launcher launcher = TestLauncher.start();
        TestLauncher.finishLoading();
        launcher.findViewById(R.id.all_apps_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return launcher;
    }

    @Test
    public void loadsTheAppsIntoPagesOfTheGridLeavingHiddenOnesOut() {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).create();
        Launcher launcher = controller.get();
        assertFalse(launcher.isDraggingEnabled());

        controller.start().resume().visible();
        TestLauncher.finishLoading();

        assertTrue(launcher.isDraggingEnabled());
        ViewGroup appsView = launcher.getAppsView();
        GridSizeInfo grid = LauncherContext.getInstance().getGridConfig().getGridSizeInfo();
        assertEquals(2, appsView.getChildCount());
        ViewGroup firstPage = (ViewGroup) appsView.getChildAt(0);
        assertEquals(grid.numRows, firstPage.getChildCount());
        assertEquals(grid.numColumns, ((ViewGroup) firstPage.getChildAt(0)).getChildCount());
        assertEquals(appCount, TestLauncher.icons(appsView).size());
        for (TextView icon : TestLauncher.icons(appsView)) {
            assertFalse(((AppInfo) icon.getTag()).intent.getComponent().equals(hidden));
        }
    }

    @Test
    public void theAppsButtonFadesTheAppsViewInAndBackHidesIt() {
        Launcher launcher = TestLauncher.start();
        TestLauncher.finishLoading();
        assertFalse(launcher.isAppsViewVisible());

        launcher.findViewById(R.id.all_apps_button).performClick();
        assertTrue(launcher.isAppsViewVisible());
        assertTrue(launcher.getWorkspace().isSwitchingState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(launcher.getWorkspace().isSwitchingState());

        launcher.onBackPressed();
        assertTrue(launcher.getWorkspace().isSwitchingState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(launcher.getWorkspace().isSwitchingState());
        assertFalse(launcher.isAppsViewVisible());
    }

    private void swipe(AppsView appsView, float fromX, float toX) {
        TestLauncher.touch(appsView, MotionEvent.ACTION_DOWN, fromX, 10);
        TestLauncher.touch(appsView, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10);
        TestLauncher.touch(appsView, MotionEvent.ACTION_MOVE, toX, 10);
        TestLauncher.touch(appsView, MotionEvent.ACTION_UP, toX, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aHorizontalSwipeMovesToTheNextPageAndBack() {
        AppsView appsView = openAppsView().getAppsView();
        int width = appsView.getWidth();
        assertTrue(width > 0);

        swipe(appsView, width - 10, 10);
        assertEquals(1, appsView.currentPage);
        assertEquals(width, appsView.getScrollX());

        swipe(appsView, 10, width - 10);
        assertEquals(0, appsView.currentPage);
        assertEquals(0, appsView.getScrollX());
    }

    @Test
    public void aLongPressOnAnIconBeginsADragThatStopsSwipes() {
        AppsView appsView = openAppsView().getAppsView();
        TextView icon = TestLauncher.icons(appsView).get(0);

        TestLauncher.touch(appsView, MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(icon.performLongClick());
        assertFalse(icon.performLongClick());
        TestLauncher.touch(appsView, MotionEvent.ACTION_MOVE, appsView.getWidth() - 10, 10);
        TestLauncher.touch(appsView, MotionEvent.ACTION_UP, appsView.getWidth() - 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, appsView.currentPage);
        assertEquals(0, appsView.getScrollX());
    }

    @Test
    public void aSteepMoveFromAnIconBeginsADrag() {
        AppsView appsView = openAppsView().getAppsView();

        TestLauncher.touch(appsView, MotionEvent.ACTION_DOWN, 10, 10);
        TestLauncher.touch(appsView, MotionEvent.ACTION_MOVE, 12, 200);
        // A drag has begun, so a horizontal move no longer scrolls the pages.
        TestLauncher.touch(appsView, MotionEvent.ACTION_MOVE, appsView.getWidth() - 10, 200);
        assertEquals(0, appsView.getScrollX());
        assertFalse(TestLauncher.icons(appsView).get(0).performLongClick());
    }

    @Test
    public void noDragBeginsWhileHiddenSwitchingOrLoading() {
        Launcher launcher = TestLauncher.start();
        TestLauncher.finishLoading();
        TextView icon = TestLauncher.icons(launcher.getAppsView()).get(0);
        assertFalse(icon.performLongClick());

        launcher.findViewById(R.id.all_apps_button).performClick();
        assertFalse(icon.performLongClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        LauncherContext.getInstance().getModel().refresh();
        assertFalse(icon.performLongClick());
    }

    @Test
    public void tappingAnIconStartsThatApp() {
        Launcher launcher = openAppsView();

        TestLauncher.icon(launcher.getAppsView(), "com.example.app1.Main").performClick();

        assertEquals(new ComponentName("com.example.app1", "com.example.app1.Main"),
                shadowOf(launcher).getNextStartedActivity().getComponent());
    }
}
