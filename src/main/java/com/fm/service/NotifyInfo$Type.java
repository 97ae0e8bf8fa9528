package com.fm.service;

/**
 * Notification kinds. Each has a matching payload class stored on NotifyInfo.
 */
public enum NotifyInfo$Type {
	LIKE, POST_REPLY
}
