/*
 * Checks runtime permissions through ActivityCompat and stops at the first one that is not
 * granted.
 */
package com.draderia.makemp3cut.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    /**
     * Returns false if any of the given permissions is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // A null context, a null array or an empty list skips the loop and reports true.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
