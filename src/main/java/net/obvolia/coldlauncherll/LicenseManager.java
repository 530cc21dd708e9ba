/*
 * One instance per process, created on first use. isLicensed asks the package manager on every
 * call, so installing or removing the key takes effect without a restart.
 */
package net.obvolia.coldlauncherll;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The launcher is licensed while the unlock key app is installed and signed with the launcher's
 * own certificate.
 */
public class LicenseManager {

    private static final String KEY_PACKAGE = "net.obvolia.coldlauncherll.key";

    private static LicenseManager instance;

    private final Context context;

    private LicenseManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized, so callers racing on first use all get the same instance.
     */
    public static synchronized LicenseManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton holds on to no Activity that a
            // caller passed in.
            instance = new LicenseManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isLicensed() {
        // An uninstalled key gives SIGNATURE_UNKNOWN_PACKAGE, another certificate a mismatch.
        return context.getPackageManager().checkSignatures(context.getPackageName(), KEY_PACKAGE)
                == PackageManager.SIGNATURE_MATCH;
    }
}
