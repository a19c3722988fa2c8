package io.realm;

import android.content.Context;

/**
 * Stand-in for Realm's start-up call (a database engine whose native core cannot run on the JVM);
 * nothing in the app uses Realm after it, so it does nothing.
 */
public class Realm {

    public static void init(Context context) {
    }
}
