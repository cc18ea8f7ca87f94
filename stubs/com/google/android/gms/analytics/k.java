// Stand-in for com.google.android.gms.analytics.k, the obfuscated event hit builder: a(action),
// b(label), a() gives the built hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class k {

    private final Map<String, String> hit = new HashMap<String, String>();

    public k() {
        hit.put("&t", "event");
    }

    public k a(String action) {
        hit.put("&ea", action);
        return this;
    }

    public k b(String label) {
        hit.put("&el", label);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(hit);
    }
}
