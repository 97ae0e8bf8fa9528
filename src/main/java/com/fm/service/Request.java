package com.fm.service;

import java.io.Serializable;

/**
 * Base of all service requests, sent as JSON.
 */
public class Request implements Serializable {
	private static final long serialVersionUID = 1L;
}
