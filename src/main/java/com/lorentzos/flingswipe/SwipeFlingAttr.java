/*
 * Integer resource ids for the fling view's four custom attributes, gathered into an array by the
 * styleable class.
 */
package com.lorentzos.flingswipe;

/**
 * Attribute resource ids used by SwipeFlingAdapterView.
 */
public final class SwipeFlingAttr {
    public static final int max_visible = 0x7f0100ee;
    public static final int min_adapter_stack = 0x7f0100ed;
    public static final int rotation_degrees = 0x7f0100ec;
    public static final int SwipeFlingStyle = 0x7f0100eb;
}
