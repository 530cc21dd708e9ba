/*
 * The home activity binds itself to the shared model, so that loaded apps reach its apps view.
 * Tapping the apps button fades that view in over the workspace. While the fade runs, the
 * workspace reports switchingState, and while the model loads, dragging is off.
 */
package net.obvolia.coldlauncherll;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class Launcher extends Activity {

    private static final int FADE_DURATION = 200;

    private Workspace workspace;
    private AppsView appsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        workspace = findViewById(R.id.workspace);
        appsView = findViewById(R.id.apps_view);
        findViewById(R.id.all_apps_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppsView(true);
            }
        });
        // Runs after the views are found, since binding starts a load whose result is put into the
        // apps view.
        LauncherContext.getInstance().getModel().bindLauncher(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The model ignores this if a newer Launcher has already bound.
        LauncherContext.getInstance().getModel().unbindLauncher(this);
    }

    /** Back hides the apps view; the home screen itself never finishes. */
    @Override
    public void onBackPressed() {
        if (isAppsViewVisible()) {
            showAppsView(false);
        }
    }

    /** Fades the apps view in or out; the workspace is switching state until the fade ends. */
    private void showAppsView(final boolean show) {
        workspace.switchingState = true;
        // Made visible before hiding too, so the fade-out can be seen; it becomes GONE only when
        // the fade ends, so isAppsViewVisible stays true until then.
        appsView.setVisibility(View.VISIBLE);
        appsView.setAlpha(show ? 0f : 1f);
        appsView.animate().alpha(show ? 1f : 0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!show) {
                    appsView.setVisibility(View.GONE);
                }
                workspace.switchingState = false;
            }
        });
    }

    public boolean isDraggingEnabled() {
        // False from onCreate until the first load lands.
        return !LauncherContext.getInstance().getModel().isLoading();
    }

    public boolean isAppsViewVisible() {
        return appsView.getVisibility() == View.VISIBLE;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    AppsView getAppsView() {
        return appsView;
    }
}
