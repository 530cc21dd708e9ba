package net.obvolia.coldlauncherll;

/** Theme attributes read with obtainStyledAttributes; each array is sorted by id. */
public class LauncherAttrs {

    public static class Styleable {
        /** 0: the overlay drawable, 1: the overlay padding, 2: the ring stroke width. */
        public static final int[] PreloadIconDrawable = {
                R.attr.preloadOverlay, R.attr.preloadOverlayPadding, R.attr.preloadRingStrokeWidth
        };
    }
}
