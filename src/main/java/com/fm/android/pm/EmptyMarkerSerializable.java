package com.fm.android.pm;

import java.io.Serializable;

/**
 * Saved-state marker of the invitation list; it carries no data.
 */
public class EmptyMarkerSerializable implements Serializable {
}
