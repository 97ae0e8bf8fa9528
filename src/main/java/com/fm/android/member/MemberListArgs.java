/*
 * Serializable arguments for MemberListFragment, holding its two service paths and title resource.
 */
package com.fm.android.member;

import java.io.Serializable;

public class MemberListArgs implements Serializable {
    public String service;
    public String moreService;
    public int titleResId;
}
