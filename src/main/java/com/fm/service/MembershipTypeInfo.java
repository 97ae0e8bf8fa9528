/*
 * Lists the two membership kinds, FREE and VIP.
 */
package com.fm.service;

public enum MembershipTypeInfo {
	FREE,VIP;
}
