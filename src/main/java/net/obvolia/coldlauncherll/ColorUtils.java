/*
 * Two unrelated static helpers: the rotation setting, and the main colour of a bitmap.
 */
package net.obvolia.coldlauncherll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;

public class ColorUtils {

    /** The stored allow_rotation; when unset, rotation is allowed on screens at least 600 dp wide. */
    public static boolean isRotationEnabled(Context context) {
        boolean largeScreen = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allow_rotation", largeScreen);
    }

    /**
     * Samples about samples x samples pixels and returns the first sampled colour of the hue that
     * most opaque samples share, or 0 when no sample is opaque.
     */
    public static int findDominantColor(Bitmap bitmap, int samples) {
        // Steps for a roughly even grid of samples; e.g. a 48 px bitmap with 4 samples steps by
        // 12, reading x and y at 0, 12, 24 and 36, which is 16 pixels in all.
        int stepX = Math.max(1, bitmap.getWidth() / samples);
        int stepY = Math.max(1, bitmap.getHeight() / samples);
        int[] hueCounts = new int[360];
        int[] hueColors = new int[360];
        float[] hsv = new float[3];
        int dominantHue = -1;
        for (int y = 0; y < bitmap.getHeight(); y += stepY) {
            for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                int color = bitmap.getPixel(x, y);
                // Any transparency, even partial, leaves a pixel out.
                if (Color.alpha(color) != 255) {
                    continue;
                }
                Color.colorToHSV(color, hsv);
                // Hues fall into whole-degree buckets from 0 to 359.
                int hue = (int) hsv[0] % 360;
                // Only the first pixel seen with each hue is kept as that hue's colour.
                if (hueCounts[hue]++ == 0) {
                    hueColors[hue] = color;
                }
                // The comparison is strictly greater, so on a tie the hue that reached that count
                // first stays dominant.
                if (dominantHue == -1 || hueCounts[hue] > hueCounts[dominantHue]) {
                    dominantHue = hue;
                }
            }
        }
        return dominantHue == -1 ? 0 : hueColors[dominantHue];
    }
}
