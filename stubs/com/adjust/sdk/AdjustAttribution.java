// Stand-in for com.adjust.sdk.AdjustAttribution (the install's attribution; campaign null = organic).
package com.adjust.sdk;

public class AdjustAttribution {

    public String campaign;

    @Override
    public String toString() {
        return "AdjustAttribution{campaign=" + campaign + "}";
    }
}
