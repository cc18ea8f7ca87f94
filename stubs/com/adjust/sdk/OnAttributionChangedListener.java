// Stand-in for com.adjust.sdk.OnAttributionChangedListener (told of the install's attribution).
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
