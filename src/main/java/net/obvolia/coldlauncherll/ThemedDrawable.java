/*
 * Wraps a fixed bitmap so it can be scaled into any bounds, faded with setAlpha and dimmed.
 * fromDrawable turns any other drawable into such a bitmap.
 */
package net.obvolia.coldlauncherll;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/** An app icon bitmap drawn in this drawable's bounds; a dimmed icon is drawn at half its alpha. */
public class ThemedDrawable extends Drawable {

    private final Bitmap icon;
    /**
     * Bitmap filtering smooths the icon when its bounds differ from the bitmap's size.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int alpha = 255;
    private boolean dimmed;

    public ThemedDrawable(Bitmap icon) {
        this.icon = icon;
    }

    /** Renders any drawable into a bitmap of its intrinsic size, 48 px where it has none. */
    public static ThemedDrawable fromDrawable(Drawable drawable) {
        // A size of 0 or less, such as the -1 reported by drawables without one, falls back to 48.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Sets bounds on the passed drawable itself, which it needs in order to fill the bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new ThemedDrawable(bitmap);
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Dimming halves the set alpha; e.g. 255 draws at 127.
        paint.setAlpha(dimmed ? alpha / 2 : alpha);
        canvas.drawBitmap(icon, null, getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent, since the bitmap and the alpha may let the background show through.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return icon.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return icon.getHeight();
    }
}
