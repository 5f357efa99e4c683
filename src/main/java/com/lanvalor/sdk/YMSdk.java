/*
 * Holds one lazily created SDK object whose check flag callers toggle, plus a static assertion
 * helper.
 */
package com.lanvalor.sdk;

/**
 * SDK-wide state shared by all placements.
 */
public class YMSdk {
    private static YMSdk instance;
    private static final Object lock = new Object();

    /** Check mode: when on, Placement verifies its input with check(). */
    public boolean check;

    private YMSdk() {
    }

    public static YMSdk getInstance() {
        // Creation happens under the lock, so concurrent first calls still share one instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new YMSdk();
            }
            return instance;
        }
    }

    /**
     * Throws IllegalStateException with the message when the condition is false.
     */
    public static void check(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
