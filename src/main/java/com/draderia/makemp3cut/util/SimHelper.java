/*
 * Lazily builds and caches one snapshot of the device identifiers and SIM readiness for up to two
 * SIM slots. getInstance fills the fields only when READ_PHONE_STATE is granted: first from the
 * standard TelephonyManager calls, then overwriting them with per-slot methods called through
 * reflection, trying the Gemini-named methods before the plain ones. The reflection helpers turn
 * any failure into a ReflectionException so the caller can fall back to the next method name.
 * hasDualDeviceIds reads the cached result.
 */
package com.draderia.makemp3cut.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class SimHelper {
    private static SimHelper instance;

    private String primaryDeviceId;
    private String secondaryDeviceId;

    private boolean primarySimReady;
    private boolean secondarySimReady;

    private SimHelper() {
    }

    /**
     * Later calls return the cached instance without checking again, so a permission granted after
     * the first call is not picked up and the fields stay null and false.
     */
    public static SimHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SimHelper();

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                instance.primaryDeviceId = telephonyManager.getDeviceId();
                instance.secondaryDeviceId = null;

                try {
                    // A method name is used only if both slots succeed; if slot 1 throws after
                    // slot 0 succeeded, the fallback runs and may overwrite the slot 0 value.
                    instance.primaryDeviceId = getDeviceIdForSlot(context, "getDeviceIdGemini", 0);
                    instance.secondaryDeviceId = getDeviceIdForSlot(context, "getDeviceIdGemini", 1);
                } catch (ReflectionException e) {
                    e.printStackTrace();

                    try {
                        instance.primaryDeviceId = getDeviceIdForSlot(context, "getDeviceId", 0);
                        instance.secondaryDeviceId = getDeviceIdForSlot(context, "getDeviceId", 1);
                    } catch (ReflectionException ex) {
                        ex.printStackTrace();
                    }
                }

                instance.primarySimReady = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
                instance.secondarySimReady = false;

                try {
                    instance.primarySimReady = isSimReadyForSlot(context, "getSimStateGemini", 0);
                    instance.secondarySimReady = isSimReadyForSlot(context, "getSimStateGemini", 1);
                } catch (ReflectionException e) {
                    e.printStackTrace();

                    try {
                        instance.primarySimReady = isSimReadyForSlot(context, "getSimState", 0);
                        instance.secondarySimReady = isSimReadyForSlot(context, "getSimState", 1);
                    } catch (ReflectionException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return instance;
    }

    private static String getDeviceIdForSlot(Context context, String methodName, int slotID) throws ReflectionException {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            // Looks the method up on the runtime class of the service, so public methods that only
            // a device-specific subclass declares are also found.
            Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
            Method method = telephonyClass.getMethod(methodName, int.class);
            Object imei = method.invoke(telephony, slotID);
            return imei != null ? imei.toString() : null;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ReflectionException(methodName);
        }
    }

    private static boolean isSimReadyForSlot(Context context, String methodName, int slotID) throws ReflectionException {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
            Method method = telephonyClass.getMethod(methodName, int.class);
            Object simState = method.invoke(telephony, slotID);
            // The result's string form must parse as an int equal to SIM_STATE_READY; a result
            // that is not a number throws and becomes a ReflectionException.
            return simState != null && Integer.parseInt(simState.toString()) == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ReflectionException(methodName);
        }
    }

    public boolean hasDualDeviceIds() {
        // True only when a second id was read and differs from the first, so a slot 1 value equal
        // to slot 0 counts as a single id.
        return secondaryDeviceId != null && !secondaryDeviceId.equals(primaryDeviceId);
    }

    /**
     * Carries the name of the method that failed as its message.
     */
    private static class ReflectionException extends Exception {
        public ReflectionException(String method) {
            super(method);
        }
    }
}
