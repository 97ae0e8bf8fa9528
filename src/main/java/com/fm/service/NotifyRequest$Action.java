package com.fm.service;

/**
 * Operations a NotifyRequest can ask for. NotifyResponse carries the same type.
 */
public enum NotifyRequest$Action{
	COUNT, LIST, SYNC;
}
