/*
 * Serializable arguments for NotifyFragment, whose serviceUrl is used in its screen-tracking path.
 */
package com.fm.android.member;

import java.io.Serializable;

public class NotifyArgs implements Serializable {
    public String serviceUrl;
}
