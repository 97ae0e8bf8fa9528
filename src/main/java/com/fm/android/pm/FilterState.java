/*
 * Serializable holder that carries a tab's filter mode through fragment arguments.
 */
package com.fm.android.pm;

import java.io.Serializable;

public class FilterState implements Serializable {
    public FilterMode mode;
}
