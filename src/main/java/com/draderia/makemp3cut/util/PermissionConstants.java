/*
 * Holds the names of the storage read, storage write and phone state permissions in one public,
 * non-final array.
 */
package com.draderia.makemp3cut.util;

public class PermissionConstants {
    public static String PERMISSIONS[] = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE};
}
