/*
 * Pairs two SimpleShapeRepresentation objects, one for the pressed state and one for the normal
 * state, fixed at construction and read through getters.
 */
package com.brivirel.emojikeypad.helpers.theming.representations;

/**
 * Representation of LayerDrawable with pressed and normal shapes
 *
 */
public class LayeredShapeRepresentation {
    private SimpleShapeRepresentation normal;
    private SimpleShapeRepresentation pressed;

    /**
     * Arguments come pressed first, then normal.
     */
    public LayeredShapeRepresentation(SimpleShapeRepresentation pressed, SimpleShapeRepresentation normal){
        this.pressed = pressed;
        this.normal = normal;
    }

    public SimpleShapeRepresentation getPressed() {
        return pressed;
    }
    public SimpleShapeRepresentation getNormal() {
        return normal;
    }
}
