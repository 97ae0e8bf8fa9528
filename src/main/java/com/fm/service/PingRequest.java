/*
 * Request that carries only the shared Request fields.
 */
package com.fm.service;

import java.io.Serializable;

public class PingRequest extends Request implements Serializable {

	private static final long serialVersionUID = 7632321816092483442L;
	
}
