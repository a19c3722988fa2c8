package com.onesignal;

/**
 * Stand-in for a OneSignal type (a push service, not rebuilt) that com.onesignal.b.a.a names.
 */
public interface bv {
}
