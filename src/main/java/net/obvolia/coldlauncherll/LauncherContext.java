/*
 * The application object holds the single GridConfig and LauncherModel, which activities reach
 * through getInstance.
 */
package net.obvolia.coldlauncherll;

import android.app.Application;

public class LauncherContext extends Application {

    private static LauncherContext instance;

    private GridConfig gridConfig;
    private LauncherModel model;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything that reaches getInstance during the rest of onCreate sees this
        // object.
        instance = this;
        // Settings screens kill the process to apply changes, so saved values are loaded here.
        IconThemePrefs.loadPreferences(this);
        gridConfig = new GridConfig(this);
        // Created last, after the grid exists; creating the model starts its loader thread and
        // registers it for install sessions.
        model = new LauncherModel(this);
    }

    public static LauncherContext getInstance() {
        return instance;
    }

    /** The application while a Launcher is bound to its model, else null. */
    public static LauncherContext getRunningInstance() {
        return instance != null && instance.model.getLauncher() != null ? instance : null;
    }

    public GridConfig getGridConfig() {
        return gridConfig;
    }

    public LauncherModel getModel() {
        return model;
    }
}
