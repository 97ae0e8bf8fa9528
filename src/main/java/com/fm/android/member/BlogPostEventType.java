/*
 * Kinds of BlogPostEvent: a post was added, or the list filter changed.
 */
package com.fm.android.member;

public enum BlogPostEventType {
	NEW_POST, LIST_FILTER_UPDATED
}
