/*
 * Holds one finger's last coordinates and the key it currently holds, which is null when it holds
 * none.
 */
package com.brivirel.emojikeypad.keyboard.view.keyboard.regular;

import com.brivirel.emojikeypad.keyboard.model.keys.layout.XmlKey;

class PointerState {
    final KeyboardTouchListener owner;
    XmlKey key;
    int x, y;

    PointerState(KeyboardTouchListener touchListener) {
        owner = touchListener;
    }
}
