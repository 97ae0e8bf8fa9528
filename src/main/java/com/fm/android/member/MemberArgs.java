/*
 * Serializable arguments for member screens: the member, a ProfileTarget, and a DisplayMode.
 */
package com.fm.android.member;

import android.os.Bundle;

import com.fm.service.MemberInfo;

import java.io.Serializable;

public class MemberArgs implements Serializable {
	public MemberInfo member;
	public  ProfileTarget detail;
	public  DisplayMode mode;
	
    /**
     * Reads the args stored under this class's name. The assert checks for null only when
     * assertions are enabled; otherwise a missing entry is returned as null.
     */
    public static MemberArgs fromBundle(Bundle bundle) {
        MemberArgs param = (MemberArgs) bundle.getSerializable(MemberArgs.class.getName());
        assert (param != null);
        return param;
    }
}
