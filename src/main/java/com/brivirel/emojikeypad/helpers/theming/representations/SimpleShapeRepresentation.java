/*
 * Plain holder for a rounded rectangle's corner radius, fill color and optional stroke.
 */
package com.brivirel.emojikeypad.helpers.theming.representations;

/**
 * Represents a RoundRect Drawable
 * 
 */
public class SimpleShapeRepresentation {


    public int solidColor;
    public int cornerRadius;
    public int strokeWidth;
    public int strokeColor;


    public SimpleShapeRepresentation(int cornerRadius, int solidColor) {
        this.cornerRadius = cornerRadius;
        this.solidColor = solidColor;
        // Without a stroke, both stroke fields are set to -1.
        this.strokeColor = -1;
        this.strokeWidth = -1;
    }

    /**
     * Stroke width comes before stroke color here, unlike the field order.
     */
    public SimpleShapeRepresentation(int cornerRadius, int solidColor, int strokeWidth, int strokeColor) {
        this.cornerRadius = cornerRadius;
        this.solidColor = solidColor;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
    }

}
