/*
 * Stand-in for ActivityCompat of AndroidX Core (androidx.core:core), which no registry here serves.
 * Only requestPermissions, handed on to the activity's own requestPermissions.
 */
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
