/*
 * Robolectric tests with native graphics that drive the real application, Launcher and model.
 * Setup adds enough launchable apps to need two pages. The tests cover loading, the apps view
 * fade, paging by swipe, drags, starting apps, and the icons shown for install sessions.
 * Main-looper work such as session callbacks runs only when a test idles the looper.
 */
package net.obvolia.coldlauncherll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageInstaller;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    private int appCount;

    @Before
    public void addMoreAppsThanAPageHolds() throws Exception {
        GridSizeInfo grid = LauncherContext.getInstance().getGridConfig().getGridSizeInfo();
        // With the launcher's own settings entry.
        appCount = grid.numRows * grid.numColumns + 2;
        // The loop starts at 1, so appCount - 1 apps are added; e.g. a 9 by 5 grid gives appCount
        // 47, which is 46 added apps plus the launcher's own entry, one full page of 45 and 2 on a
        // second page.
        for (int i = 1; i < appCount; i++) {
            TestLauncher.addLaunchableApp("com.example.app" + i);
        }
    }

    private static Launcher openAppsView() {
        Launcher launcher = TestLauncher.startLoaded();
        launcher.findViewById(R.id.all_apps_button).performClick();
        TestLauncher.settle();
        return launcher;
    }

    @Test
    public void loadsTheAppsIntoPagesOfTheGridLeavingHiddenOnesOut() throws Exception {
        ComponentName hidden = TestLauncher.addLaunchableApp("com.example.hidden");
        // Stored before the Launcher is created, so the first load already reads it.
        SettingsTest.preferences().edit().putStringSet("hidden_apps", Collections.singleton(hidden.flattenToString())).commit();
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).create();
        // The load that bindLauncher started in onCreate has not landed yet.
        assertFalse(controller.get().isDraggingEnabled());

        controller.start().resume().visible();
        TestLauncher.finishLoading();

        assertTrue(controller.get().isDraggingEnabled());
        ViewGroup appsView = controller.get().getAppsView();
        GridSizeInfo grid = LauncherContext.getInstance().getGridConfig().getGridSizeInfo();
        assertEquals(2, appsView.getChildCount());
        ViewGroup firstPage = (ViewGroup) appsView.getChildAt(0);
        assertEquals(grid.numRows, firstPage.getChildCount());
        assertEquals(grid.numColumns, ((ViewGroup) firstPage.getChildAt(0)).getChildCount());
        // Exactly appCount icons, because the hidden app added here is the one left out.
        assertEquals(appCount, TestLauncher.icons(appsView).size());
        assertNull(TestLauncher.icon(appsView, "com.example.hidden.Main"));
    }

    @Test
    public void theAppsButtonFadesTheAppsViewInAndBackHidesIt() {
        Launcher launcher = TestLauncher.startLoaded();
        assertFalse(launcher.isAppsViewVisible());

        launcher.findViewById(R.id.all_apps_button).performClick();
        // Visible and switching at once, before any animation frame; settling ends the fade.
        assertTrue(launcher.isAppsViewVisible());
        assertTrue(launcher.getWorkspace().isSwitchingState());
        TestLauncher.settle();
        assertFalse(launcher.getWorkspace().isSwitchingState());

        launcher.onBackPressed();
        assertTrue(launcher.getWorkspace().isSwitchingState());
        TestLauncher.settle();
        assertFalse(launcher.getWorkspace().isSwitchingState());
        assertFalse(launcher.isAppsViewVisible());
    }

    private static void swipe(AppsView appsView, float fromX, float toX) {
        TestLauncher.touch(appsView, MotionEvent.ACTION_DOWN, fromX, 10);
        // The middle move crosses touchSlop and starts the swipe, the last move scrolls to the
        // end, and the snap then settles.
        TestLauncher.touch(appsView, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10);
        TestLauncher.touch(appsView, MotionEvent.ACTION_MOVE, toX, 10);
        TestLauncher.touch(appsView, MotionEvent.ACTION_UP, toX, 10);
        TestLauncher.settle();
    }

    @Test
    public void aHorizontalSwipeMovesToTheNextPageAndBack() {
        AppsView appsView = openAppsView().getAppsView();
        int width = appsView.getWidth();

        // Moving left from the right edge gives a negative deltaX, so the pages snap to page 1,
        // scrolled one full width.
        swipe(appsView, width - 10, 10);
        assertEquals(1, appsView.currentPage);
        assertEquals(width, appsView.getScrollX());

        // Moving right from page 1 snaps back to page 0.
        swipe(appsView, 10, width - 10);
        assertEquals(0, appsView.currentPage);
        assertEquals(0, appsView.getScrollX());
    }

    @Test
    public void aLongPressOnAnIconBeginsADragThatStopsSwipes() {
        AppsView appsView = openAppsView().getAppsView();
        TextView icon = TestLauncher.icons(appsView).get(0);

        // A down on the apps view comes before the long press, as in a real touch.
        TestLauncher.touch(appsView, MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(icon.performLongClick());
        // A second long press during the same drag is expected to be refused.
        assertFalse(icon.performLongClick());
        // Once dragging, a full swipe to the right is expected to leave the pages where they were.
        swipe(appsView, 10, appsView.getWidth() - 10);
        assertEquals(0, appsView.currentPage);
        assertEquals(0, appsView.getScrollX());
    }

    @Test
    public void aSteepMoveFromAnIconBeginsADrag() {
        AppsView appsView = openAppsView().getAppsView();

        TestLauncher.touch(appsView, MotionEvent.ACTION_DOWN, 10, 10);
        // Only 2 px sideways but 190 px down, a steep move that the test expects to start a drag
        // rather than a swipe.
        TestLauncher.touch(appsView, MotionEvent.ACTION_MOVE, 12, 200);
        // A drag has begun, so a horizontal move no longer scrolls the pages.
        TestLauncher.touch(appsView, MotionEvent.ACTION_MOVE, appsView.getWidth() - 10, 200);
        assertEquals(0, appsView.getScrollX());
        // The drag already under way is expected to make a further long press fail.
        assertFalse(TestLauncher.icons(appsView).get(0).performLongClick());
    }

    @Test
    public void noDragBeginsWhileHiddenSwitchingOrLoading() {
        Launcher launcher = TestLauncher.startLoaded();
        TextView icon = TestLauncher.icons(launcher.getAppsView()).get(0);
        // With the apps view hidden, a long press starts no drag.
        assertFalse(icon.performLongClick());

        launcher.findViewById(R.id.all_apps_button).performClick();
        // The apps view is visible but still fading, so the workspace is switching state.
        assertFalse(icon.performLongClick());
        TestLauncher.settle();

        LauncherContext.getInstance().getModel().refresh();
        // The fade has settled, but a new load is pending, so isDraggingEnabled is false.
        assertFalse(icon.performLongClick());
    }

    @Test
    public void tappingAnIconStartsThatApp() {
        Launcher launcher = openAppsView();

        TestLauncher.icon(launcher.getAppsView(), "com.example.app1.Main").performClick();

        // The icon's click starts that app's explicit component.
        assertEquals(new ComponentName("com.example.app1", "com.example.app1.Main"),
                shadowOf(launcher).getNextStartedActivity().getComponent());
    }

    private static PackageInstaller packageInstaller() {
        return RuntimeEnvironment.getApplication().getPackageManager().getPackageInstaller();
    }

    private static ShadowPackageInstaller installer() {
        return shadowOf(packageInstaller());
    }

    private static int install(String packageName, int iconColor) throws Exception {
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(iconColor);
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(packageName);
        params.setAppLabel(packageName);
        params.setAppIcon(icon);
        int sessionId = packageInstaller().createSession(params);
        // Idling runs the onCreated callback posted to the main handler, so the preload icon
        // exists when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return sessionId;
    }

    private static PreloadIconDrawable preloadIcon(Launcher launcher, String label) {
        // The top compound drawable, which is where createIcon places an installing app's icon.
        return (PreloadIconDrawable) TestLauncher.icon(launcher.getAppsView(), label).getCompoundDrawables()[1];
    }

    /** Draws the 48 px icon with its 8 px overlay padding on all sides. */
    private static Bitmap draw(PreloadIconDrawable icon) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(8, 8);
        icon.draw(canvas);
        return bitmap;
    }

    @Test
    public void anAppBeingInstalledShowsADimmedPreloadIconFromTheTheme() throws Exception {
        Launcher launcher = TestLauncher.startLoaded();
        install("com.example.new", 0xFF800000);

        PreloadIconDrawable icon = preloadIcon(launcher, "com.example.new");
        // Expects the wrapped icon to be the ThemedDrawable the model built from the session icon.
        assertTrue(icon.iconDrawable instanceof ThemedDrawable);
        assertEquals(8, icon.getOverlayPadding());
        Bitmap drawn = draw(icon);
        // The padding pixel must match a fixed value, and the centre must not be fully opaque.
        assertEquals(0x66000000, drawn.getPixel(2, 32));
        assertTrue(Color.alpha(drawn.getPixel(32, 32)) < 255);
    }

    @Test
    public void theRingFollowsProgressInTheIconsColour() throws Exception {
        Launcher launcher = TestLauncher.startLoaded();
        int colourful = install("com.example.red", 0xFF800000);
        // Two sessions with the same progress, one with a coloured icon and one with a grey icon,
        // so their ring colours can be compared.
        int grey = install("com.example.grey", 0xFF808080);

        installer().setSessionProgress(colourful, 0.25f);
        installer().setSessionProgress(grey, 0.25f);
        // Runs the progress callbacks, which set each preload drawable's level.
        shadowOf(Looper.getMainLooper()).idle();

        PreloadIconDrawable icon = preloadIcon(launcher, "com.example.red");
        // updateProgress turns 0.25 into level 25.
        assertEquals(25, icon.getLevel());
        Bitmap drawn = draw(icon);
        // The 4 px ring starts at the top and sweeps a quarter turn; the icon is drawn at half size.
        assertEquals(0xFF990000, drawn.getPixel(32, 5));
        assertEquals(0xFF990000, drawn.getPixel(32, 7));
        assertEquals(0x66000000, drawn.getPixel(6, 32));
        assertEquals(0xFF800000, drawn.getPixel(32, 32));
        assertEquals(0x66000000, drawn.getPixel(16, 32));
        // The grey icon's ring is expected in a colour other than its own grey.
        assertEquals(0xFF009688, draw(preloadIcon(launcher, "com.example.grey")).getPixel(32, 6));

        installer().setSessionProgress(colourful, 0.6f);
        shadowOf(Looper.getMainLooper()).idle();
        // The same drawable object follows later progress, because the pages were not rebuilt.
        assertEquals(60, icon.getLevel());
    }

    @Test
    public void aFinishedInstallAnimatesAndReloadsAndAFailedOneDropsOut() throws Exception {
        Launcher launcher = TestLauncher.startLoaded();
        int succeeding = install("com.example.done", 0xFF800000);
        int failing = install("com.example.failed", 0xFF800000);
        PreloadIconDrawable icon = preloadIcon(launcher, "com.example.done");

        // Committing succeeds at once here.
        packageInstaller().openSession(succeeding).commit(PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 0,
                new Intent("installed"), PendingIntent.FLAG_IMMUTABLE).getIntentSender());
        // Idling delivers onFinished for the committed session, which starts the completion
        // animation and a reload.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(icon.getAnimationProgress() >= 0);
        // The reload posted by onFinished has not landed yet.
        assertTrue(LauncherContext.getInstance().getModel().isLoading());

        // The test expects abandoning to finish this session without success, which drops it from
        // the apps being installed.
        packageInstaller().abandonSession(failing);
        TestLauncher.finishLoading();
        // After the reload, neither installing entry remains among the icons.
        assertNull(TestLauncher.icon(launcher.getAppsView(), "com.example.done"));
        assertNull(TestLauncher.icon(launcher.getAppsView(), "com.example.failed"));
    }
}
