/*
 * No-argument click callback; SetupView holds one for its button and one for its instruction text.
 */
package com.brivirel.emojikeypad.activity.setup;

public interface OnActionClickListener {
    void onClick();
}
