package com.onesignal.a.a;

/**
 * Stand-in for a OneSignal type (a push service, not rebuilt) that com.onesignal.b.a.a names.
 */
public interface a {
}
