/*
 * Row and column counts, written by GridConfig and read by AppsView and the tests.
 */
package net.obvolia.coldlauncherll;

public class GridSizeInfo {
    public int numRows;
    public int numColumns;
}
