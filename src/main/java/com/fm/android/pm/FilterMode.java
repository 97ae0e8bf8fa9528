package com.fm.android.pm;

/**
 * Selects which rows a tab loads and which synced entries it accepts.
 */
public enum FilterMode {
    INBOX,
    SENT,
    // both inbox and sent
    ALL,
    MATCHED
}
