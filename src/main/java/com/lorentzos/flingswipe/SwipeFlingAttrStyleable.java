/*
 * Groups the four attribute ids into one array and gives each one's position within it.
 */
package com.lorentzos.flingswipe;

/**
 * Attribute array of SwipeFlingAdapterView and the indices into it.
 */
public final class SwipeFlingAttrStyleable {

    public static final int SwipeFlingAdapterView_SwipeFlingStyle = 0x00000000;

    public static final int SwipeFlingAdapterView_rotation_degrees = 0x00000001;

    public static final int SwipeFlingAdapterView_min_adapter_stack = 0x00000002;

    public static final int SwipeFlingAdapterView_max_visible = 0x00000003;

    /**
     * Element order must match the index constants above: style at 0, rotation at 1, minimum stack
     * at 2 and maximum visible at 3, so a lookup by index reads the intended attribute.
     */
    public static final int[] SwipeFlingAdapterView = {
            SwipeFlingAttr.SwipeFlingStyle,
            SwipeFlingAttr.rotation_degrees,
            SwipeFlingAttr.min_adapter_stack,
            SwipeFlingAttr.max_visible
    };
}
