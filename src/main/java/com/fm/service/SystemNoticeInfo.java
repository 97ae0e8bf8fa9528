package com.fm.service;

import java.io.Serializable;

/**
 * Base of the notices that SystemResponse carries, such as PromotionInfo.
 */
public class SystemNoticeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
