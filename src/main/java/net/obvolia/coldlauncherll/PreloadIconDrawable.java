/*
 * Draws an app icon in a pending state: an overlay behind it, a progress ring and the icon shrunk
 * to half size. The drawable level (0 to 100) sets how much of the ring is drawn while progress is
 * -1. animateProgress then runs progress from 0 to 1, fading the overlay and ring out while the
 * icon grows back to full size. Bounds changes resize the icon and an outward-padded overlay at
 * once, while the ring rectangle is recomputed lazily at the next draw.
 */
package net.obvolia.coldlauncherll;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

class PreloadIconDrawable extends Drawable {

    /**
     * One scratch rect shared by every instance; its contents only mean something within a single
     * call.
     */
    private static final Rect tempBounds = new Rect();

    private final Paint ringPaint;
    private final RectF progressBounds = new RectF();
    
    /*package*/final Drawable iconDrawable;
    private Drawable overlayDrawable;
    private boolean boundsDirty;
    private ObjectAnimator progressAnimator;
    private int overlayPadding;
    /**
     * 0 means no color has been computed yet.
     */
    private int cachedColor = 0;

    private int level = 0;
    /**
     * Progress of the completion animation, from 0 to 1.
     * {@code -1} means that no animation is running and the static progress is drawn.
     */
    private float progress = -1;

    public PreloadIconDrawable(final Drawable iconDrawable, final Resources.Theme theme) {
        this.iconDrawable = iconDrawable;
        this.ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setStrokeCap(Paint.Cap.ROUND);
        // overlayDrawable is still null here, so this first bounds pass only sizes the icon;
        // applyTheme sizes the overlay afterwards.
        setBounds(iconDrawable.getBounds());
        applyTheme(theme);
        // Starts in static mode at level 0, which also sets the themed icon's dimmed state.
        onLevelChange(0);
    }

    @Override
    public void applyTheme(final Resources.Theme theme) {
        final TypedArray a = theme.obtainStyledAttributes(R.styleable.PreloadIconDrawable);
        this.overlayDrawable = a.getDrawable(R.styleable.PreloadIconDrawable_preloadOverlay);
        // The theme must provide preloadOverlay, because this line dereferences the drawable it
        // returns.
        this.overlayDrawable.setFilterBitmap(true);
        this.ringPaint.setStrokeWidth(a.getDimension(R.styleable.PreloadIconDrawable_preloadRingStrokeWidth, 0));
        this.overlayPadding = a.getDimensionPixelSize(R.styleable.PreloadIconDrawable_preloadOverlayPadding, 0);
        a.recycle();
        // Re-runs the bounds pass so the new overlay and padding match the current bounds.
        onBoundsChange(getBounds());
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        iconDrawable.setBounds(bounds);
        if (overlayDrawable != null) {
            tempBounds.set(bounds);
            // A negative inset grows the rect, so bounds of 0,0,96,96 with a padding of 8 give the
            // overlay -8,-8,104,104.
            tempBounds.inset(-overlayPadding, -overlayPadding);
            overlayDrawable.setBounds(tempBounds);
        }
        boundsDirty = true;
    }

    public int getOverlayPadding() {
        return overlayPadding;
    }

    private void updateBounds() {
        final Drawable overlay = this.overlayDrawable;
        final Rect bounds = overlay.getBounds();
        overlay.getPadding(tempBounds);
        // The overlay's own padding is given at intrinsic size and is scaled to the drawn size.
        // For example, an overlay 100 wide drawn at 200 gives a scale of 2, so a left padding of
        // 10 places the ring 20 pixels in.
        final float progressBoundsScaleX = ((float) bounds.width()) / overlay.getIntrinsicWidth();
        final float progressBoundsScaleY = ((float) bounds.height()) / overlay.getIntrinsicHeight();
        this.progressBounds.set(
                bounds.left + (tempBounds.left * progressBoundsScaleX),
                bounds.top + (tempBounds.top * progressBoundsScaleY),
                bounds.right - (progressBoundsScaleX * tempBounds.right),
                bounds.bottom - (progressBoundsScaleY * tempBounds.bottom)
                );
        // The stroke is centred on the oval's edge, so pulling in by half its width keeps the
        // whole ring inside the padded area.
        final float inset = ringPaint.getStrokeWidth() / 2f;
        this.progressBounds.inset(inset, inset);
        boundsDirty = false;
    }

    @Override
    public void draw(final Canvas canvas) {
        float scale = 1f;
        final Rect bounds = new Rect(getBounds());
        // Draws unless the canvas reports a clip that misses these bounds.
        if (!canvas.getClipBounds(tempBounds) || Rect.intersects(tempBounds, bounds)) {
            if (boundsDirty) {
                updateBounds();
            }
            if (progress >= 0 && progress < 1) { // Running animation
                // Fades with the animation: progress 0.4 gives alpha 153 and an icon scale of 0.7,
                // and at progress 1 neither branch runs, so only the full-size icon is drawn.
                ringPaint.setAlpha((int) ((1 - progress) * 255));
                overlayDrawable.setAlpha(ringPaint.getAlpha());
                overlayDrawable.draw(canvas);
                canvas.drawOval(progressBounds, ringPaint);
                scale = 0.5f + (progress * 0.5f);
            } else if (progress == -1) { // Static progress
                ringPaint.setAlpha(255);
                overlayDrawable.setAlpha(255);
                overlayDrawable.draw(canvas);
                if (level >= 100) {
                    canvas.drawOval(progressBounds, ringPaint);
                    scale = .5f;
                } else if (level > 0) {
                    // The arc starts at the top (-90 degrees) and sweeps 3.6 degrees per level, so
                    // level 25 draws a quarter ring.
                    canvas.drawArc(progressBounds, -90, 3.6f * level, false, ringPaint);
                    scale = .5f;
                } else {
                    scale = .5f;
                }
            }
            // save and restore keep the icon's scaling from affecting anything drawn on the canvas
            // afterwards.
            canvas.save();
            canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY());
            iconDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(final int alpha) {
        // Alpha and color filter reach only the icon, not the ring or the overlay.
        iconDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        iconDrawable.setColorFilter(colorFilter);
    }

    @Override
    protected boolean onLevelChange(final int level) {
        this.level = level;
        // A level change cancels any running completion animation and returns to static drawing.
        if (this.progressAnimator != null) {
            this.progressAnimator.cancel();
            this.progressAnimator = null;
        }
        this.progress = -1;
        // The ring color is only needed once some progress shows, so it is computed lazily here.
        if (level > 0) {
            this.ringPaint.setColor(computeProgressColor());
        }
        if (iconDrawable instanceof ThemedDrawable) {
            ((ThemedDrawable)iconDrawable).setDimmed(level <= 0);
        }
        invalidateSelf();
        // Returning true tells Drawable that the appearance changed.
        return true;
    }

    public void animateProgress() {
        // Starts only from static mode; a running or finished animation (progress 0 or above) is
        // left alone until onLevelChange resets progress to -1.
        if (progress > -1) return;
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        setAnimationProgress(0);
        // ObjectAnimator finds setAnimationProgress and getAnimationProgress by the property name
        // "animationProgress", so renaming those methods stops the animation.
        progressAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0, 1);
        progressAnimator.start();
    }

    public void setAnimationProgress(final float progress) {
        // Skips the redraw when the value is unchanged.
        if (progress != this.progress) {
            this.progress = progress;
            invalidateSelf();
        }
    }

    public float getAnimationProgress() {
        return progress;
    }

    @Override
    public int getIntrinsicHeight() {
        return iconDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return iconDrawable.getIntrinsicWidth();
    }

    private int computeProgressColor() {
        // The cached value is returned on every later call, so the color is derived from the icon
        // at most once.
        if (cachedColor != 0) return cachedColor;
        if (!(iconDrawable instanceof ThemedDrawable)) {
            return cachedColor = 0xFF009688;
        }
        cachedColor = ColorUtils.findDominantColor(((ThemedDrawable)iconDrawable).getIcon(), 20);
        final float[] hsv = new float[3];
        Color.colorToHSV(cachedColor, hsv);
        // Weakly saturated icons (saturation below 0.2) fall back to the fixed color. Otherwise
        // brightness is raised to at least 0.6, so an HSV of (200, 0.5, 0.3) becomes (200, 0.5,
        // 0.6).
        if (hsv[1] < 0.2f) return cachedColor = 0xFF009688;
        hsv[2] = Math.max(.6f, hsv[2]);
        return cachedColor = Color.HSVToColor(hsv);
    }

}
