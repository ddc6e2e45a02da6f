/*
 * Lists three arrangement kinds; fromIndex returns the constant at an ordinal.
 */
package com.obrotia.android.widget.arc.type;

public enum Arrangement {
    FAN, STRAIGHT, CURVE;
    
    public static Arrangement fromIndex(int index) {
        return Arrangement.values()[index];
    }
}
