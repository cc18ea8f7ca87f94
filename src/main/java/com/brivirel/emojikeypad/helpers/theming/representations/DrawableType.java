package com.brivirel.emojikeypad.helpers.theming.representations;

/**
 * Type of drawable required to be created
 *
 */

enum DrawableType {
    LAYER_DRAWABLE, COLOR_STATE_LIST_DRAWABLE, SINGLE_SHAPE_DRAWABLE, MULTI_SHAPE_DRAWABLE, GRADIENT_DRAWABLE

}
