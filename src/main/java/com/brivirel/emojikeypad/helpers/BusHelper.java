/*
 * Exposes one process-wide Otto event bus through static register, unregister and post calls.
 * ThreadEnforcer.ANY lets all three be called from any thread.
 */
package com.brivirel.emojikeypad.helpers;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BusHelper {
    private static final Bus bus = new Bus(ThreadEnforcer.ANY);

    public static void register(Object object) {
        bus.register(object);
    }

    public static void unregister(Object object) {
        bus.unregister(object);
    }

    public static void post(Object object) {
        bus.post(object);
    }
}
