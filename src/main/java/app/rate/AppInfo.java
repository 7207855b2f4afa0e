/*
 * Reads the application's label, version code and version name from the PackageManager for the
 * running package and returns them in a holder whose fields have only getters. fromContext is the
 * only way to build one, because the constructor is private.
 */
package app.rate;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppInfo {
    private String appName;
    private int versionCode;
    private String versionName;

    public final String getAppName() {
        return appName;
    }

    public final int getVersionCode() {
        return versionCode;
    }

    public final String getVersionName() {
        return versionName;
    }

    private AppInfo() {
    }

    public static AppInfo fromContext(final Context context) {
        final PackageManager pm = context.getPackageManager();
        PackageInfo pInfo = null;
        ApplicationInfo appInfo = null;
        try {
            // Both lookups use the package name from the context's own ApplicationInfo, so they
            // describe the calling app itself, and flag 0 asks for no extra data.
            appInfo = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
            pInfo = pm.getPackageInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }

        final AppInfo result = new AppInfo();
        result.appName = pm.getApplicationLabel(appInfo).toString();
        result.versionCode = pInfo.versionCode;
        result.versionName = pInfo.versionName;

        return result;
    }
}
