/*
 * A FrameLayout that only carries the switching flag; the Launcher sets it around its fade, and
 * others read it through isSwitchingState.
 */
package net.obvolia.coldlauncherll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Workspace extends FrameLayout {

    /** Set by the Launcher while it fades between this and the apps view. */
    boolean switchingState = false;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSwitchingState() {
        return switchingState;
    }
}
