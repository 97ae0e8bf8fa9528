/*
 * Serializable holder for a single integer member id.
 */
package com.fm.android.pm;

import java.io.Serializable;

public class ConversationArgs implements Serializable {
	public int memberId;
}
