// Stand-in for the analytics SDK's identity calls: keeps the identity and user properties it is given.
package com.heapanalytics.android.internal;

import java.util.HashMap;
import java.util.Map;

public final class t0 {
    static String identity;
    static final Map<String, String> userProperties = new HashMap<>();

    private t0() {
    }

    /** Resets the identity. */
    public static void k() {
        identity = null;
        userProperties.clear();
    }

    /** Identifies the user. */
    public static void g(String id) {
        identity = id;
    }

    /** Adds user properties. */
    public static void a(Map<String, String> properties) {
        userProperties.putAll(properties);
    }
}
