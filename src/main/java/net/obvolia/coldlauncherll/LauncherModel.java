/*
 * Keeps the launchable apps and the apps being installed, and pushes both to the bound Launcher's
 * apps view. refresh runs loadApps on the worker thread and applies the result on the main thread.
 * Install session callbacks also arrive on the main thread, so apps, installingApps, launcher and
 * pendingLoads change only there. Without a bound Launcher, results are kept but not shown until
 * the next bindLauncher reloads.
 */
package net.obvolia.coldlauncherll;

import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Loads the launchable apps off the main thread and binds them, with the apps being installed, to
 * the bound Launcher's apps view on the main thread.
 */
public class LauncherModel extends PackageInstaller.SessionCallback {

    private final LauncherContext context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so loads run in the order refresh posted them and the last result applied
     * is the newest.
     */
    final HandlerThread worker = new HandlerThread("launcher-loader");
    private final Handler workerHandler;
    /** Apps being installed, by install session id. */
    private final SparseArray<AppInfo> installingApps = new SparseArray<AppInfo>();
    private List<AppInfo> apps = new ArrayList<AppInfo>();
    private Launcher launcher;
    /**
     * The number of loads posted but not yet applied.
     */
    private int pendingLoads = 0;

    LauncherModel(LauncherContext context) {
        this.context = context;
        worker.start();
        workerHandler = new Handler(worker.getLooper());
        context.getPackageManager().getPackageInstaller().registerSessionCallback(this, mainHandler);
    }

    void bindLauncher(Launcher launcher) {
        this.launcher = launcher;
        // Each new Launcher gets a fresh load, which also shows any apps and sessions that changed
        // while none was bound.
        refresh();
    }

    void unbindLauncher(Launcher launcher) {
        // An older Launcher destroyed after a newer one has bound leaves the newer binding in
        // place.
        if (this.launcher == launcher) {
            this.launcher = null;
        }
    }

    Launcher getLauncher() {
        return launcher;
    }

    public boolean isLoading() {
        return pendingLoads > 0;
    }

    public void refresh() {
        // Counted before posting, so isLoading is true at once; e.g. two refreshes give 2, the
        // first result brings it to 1 and it is still loading, and the second brings it to 0.
        pendingLoads++;
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<AppInfo> loaded = loadApps();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Swapped on the main thread, so bindApps and getHiddenApps see only lists
                        // the worker has finished.
                        apps = loaded;
                        pendingLoads--;
                        bindApps();
                    }
                });
            }
        });
    }

    public HiddenAppList getHiddenApps() {
        // Wraps the current list itself, hidden apps included; a later load replaces the list
        // rather than changing it.
        return new HiddenAppList(apps);
    }

    private List<AppInfo> loadApps() {
        PackageManager pm = context.getPackageManager();
        Set<String> hiddenComponents = HiddenAppList.loadHiddenComponents();
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> loaded = new ArrayList<AppInfo>();
        for (ResolveInfo info : pm.queryIntentActivities(launchable, 0)) {
            AppInfo app = new AppInfo();
            app.label = info.loadLabel(pm);
            app.icon = ThemedDrawable.fromDrawable(info.loadIcon(pm));
            // An explicit copy of the query intent for this one activity, started in a new task.
            app.intent = new Intent(launchable)
                    .setClassName(info.activityInfo.packageName, info.activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Uses the same flattened form that HiddenAppList stores.
            app.hidden = hiddenComponents.contains(app.intent.getComponent().flattenToString());
            loaded.add(app);
        }
        return loaded;
    }

    /** Shows the apps that are not hidden, then the apps being installed. */
    private void bindApps() {
        if (launcher == null) {
            return;
        }
        List<AppInfo> shown = new ArrayList<AppInfo>();
        for (AppInfo app : apps) {
            if (!app.hidden) {
                shown.add(app);
            }
        }
        // SparseArray iterates by ascending session id, so the apps being installed follow in
        // session order.
        for (int i = 0; i < installingApps.size(); i++) {
            shown.add(installingApps.valueAt(i));
        }
        launcher.getAppsView().setApps(shown);
    }

    @Override
    public void onCreated(int sessionId) {
        PackageInstaller.SessionInfo session = context.getPackageManager().getPackageInstaller().getSessionInfo(sessionId);
        // The session may no longer be found, and then nothing is shown.
        if (session == null) {
            return;
        }
        AppInfo app = new AppInfo();
        app.label = session.getAppLabel();
        app.icon = session.getAppIcon() != null ? new ThemedDrawable(session.getAppIcon())
                : ThemedDrawable.fromDrawable(context.getDrawable(R.drawable.sym_def_app_icon));
        app.progress = session.getProgress();
        installingApps.put(sessionId, app);
        bindApps();
    }

    @Override
    public void onBadgingChanged(int sessionId) {
    }

    @Override
    public void onActiveChanged(int sessionId, boolean active) {
    }

    @Override
    public void onProgressChanged(int sessionId, float progress) {
        AppInfo app = installingApps.get(sessionId);
        if (app != null) {
            // Only the drawable's level changes; the pages are not rebuilt.
            app.progress = progress;
            if (launcher != null) {
                launcher.getAppsView().updateProgress(app);
            }
        }
    }

    /**
     * A finished install drops out of the apps being installed; a successful one plays its
     * completion animation and reloads the apps, so the installed app takes its place.
     */
    @Override
    public void onFinished(int sessionId, boolean success) {
        AppInfo app = installingApps.get(sessionId);
        if (app == null) {
            return;
        }
        // Removed first, so neither the rebind nor the reload shows it again.
        installingApps.remove(sessionId);
        if (!success) {
            bindApps();
            return;
        }
        if (launcher != null) {
            // Animates the icon still on screen; the reload replaces it once the load lands.
            launcher.getAppsView().finishInstall(app);
        }
        refresh();
    }
}
