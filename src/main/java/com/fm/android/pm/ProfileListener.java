/*
 * Receives the member whose profile a row's thumbnail tap asks for.
 */
package com.fm.android.pm;

import com.fm.android.model.MemberInfoEntry;

public interface ProfileListener {
    void onProfileRequested(MemberInfoEntry member);
}
