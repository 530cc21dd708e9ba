/*
 * setApps rebuilds every page from scratch and forgets the previous preload drawables.
 * updateProgress and finishInstall look the app up among those drawables, so they reach only icons
 * placed by the latest setApps call. For an app that is not shown, both do nothing.
 */
package net.obvolia.coldlauncherll;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Pages of app icons on GridConfig's grid. An app being installed shows a PreloadIconDrawable
 * that follows its install session.
 */
public class AppsView extends PagedViewWithDraggableItems implements View.OnClickListener {

    private static final int ICON_SIZE_DP = 48;

    private final HashMap<AppInfo, PreloadIconDrawable> preloadIcons = new HashMap<AppInfo, PreloadIconDrawable>();

    public AppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the shown icons; each page is a column of rows, every cell an equal share. */
    void setApps(List<AppInfo> apps) {
        removeAllViews();
        preloadIcons.clear();
        GridSizeInfo grid = LauncherContext.getInstance().getGridConfig().getGridSizeInfo();
        LinearLayout page = null;
        LinearLayout row = null;
        for (int i = 0; i < apps.size(); i++) {
            // This is the index within the page; e.g. 4 rows by 5 columns gives 20 cells, so app
            // 20 has cell 0 and opens a second page, and app 22 lands in that page's first row.
            int cell = i % (grid.numRows * grid.numColumns);
            if (cell == 0) {
                page = new LinearLayout(getContext());
                page.setOrientation(LinearLayout.VERTICAL);
                // Weight sums of numRows and numColumns keep the rows and cells of a partly filled
                // page the same size as on a full page, instead of stretching them.
                page.setWeightSum(grid.numRows);
                addView(page);
            }
            if (cell % grid.numColumns == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(grid.numColumns);
                page.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            row.addView(createIcon(apps.get(i)), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the shown page in range when pages disappear; with no apps there are no pages and
        // it becomes 0.
        currentPage = Math.min(currentPage, Math.max(0, getChildCount() - 1));
    }

    private View createIcon(AppInfo app) {
        TextView icon = new TextView(getContext());
        icon.setText(app.label);
        icon.setGravity(Gravity.CENTER_HORIZONTAL);
        icon.setTag(app);
        // Bounds must be set, because setCompoundDrawables draws with them; e.g. 48 dp at density
        // 2 is 96 px.
        int size = (int) (ICON_SIZE_DP * getResources().getDisplayMetrics().density);
        app.icon.setBounds(0, 0, size, size);
        Drawable drawable = app.icon;
        // Apps being installed have no intent, so they get no click listener.
        if (app.progress >= 0) {
            PreloadIconDrawable preload = new PreloadIconDrawable(app.icon, getContext().getTheme());
            preloadIcons.put(app, preload);
            updateProgress(app);
            drawable = preload;
        } else {
            icon.setOnClickListener(this);
        }
        icon.setCompoundDrawables(null, drawable, null, null);
        icon.setOnTouchListener(this);
        icon.setOnLongClickListener(this);
        return icon;
    }

    void updateProgress(AppInfo app) {
        PreloadIconDrawable preload = preloadIcons.get(app);
        if (preload != null) {
            // Progress from 0 to 1 becomes a level from 0 to 100; e.g. 0.25 gives 25.
            preload.setLevel(Math.round(app.progress * 100));
        }
    }

    void finishInstall(AppInfo app) {
        PreloadIconDrawable preload = preloadIcons.get(app);
        if (preload != null) {
            preload.animateProgress();
        }
    }

    @Override
    public void onClick(View v) {
        getContext().startActivity(((AppInfo) v.getTag()).intent);
    }
}
