/*
 * Derives the grid from the display size once, in the constructor. For example, 1080 x 1920 px at
 * density 2.625 is about 411 x 731 dp, which gives 5 columns and 9 rows after truncation.
 */
package net.obvolia.coldlauncherll;

import android.content.Context;
import android.util.DisplayMetrics;

/** This device's default grid: one cell per CELL_SIZE_DP of the display in each direction. */
public class GridConfig {

    private static final int CELL_SIZE_DP = 80;

    private final GridSizeInfo gridSizeInfo = new GridSizeInfo();

    public GridConfig(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        gridSizeInfo.numRows = (int) (metrics.heightPixels / metrics.density / CELL_SIZE_DP);
        gridSizeInfo.numColumns = (int) (metrics.widthPixels / metrics.density / CELL_SIZE_DP);
    }

    public GridSizeInfo getGridSizeInfo() {
        return gridSizeInfo;
    }
}
