package com.fm.android.pm;

import java.io.Serializable;

/**
 * Saved-state marker of the conversation list; it carries no data.
 */
public class PlaceholderSerializable implements Serializable {
}
