package com.fm.android.billing;

import android.content.Context;

import com.fm.android.R;

/**
 * The text shown for a billing response code: the billing service's codes (0 and up) and
 * IabHelper's own (below -1000).
 */
public class BillingMessages {
	public static String getMessage(Context context, int code) {
		switch (code) {
		case 0:
			return context.getString(R.string.billing_ok);
		case 1:
		case IabHelper.USER_CANCELLED:
			return context.getString(R.string.billing_user_cancelled);
		case 4:
			return context.getString(R.string.billing_item_unavailable);
		case 6:
			return context.getString(R.string.billing_not_completed);
		case 8:
			return context.getString(R.string.billing_item_not_owned);
		default:
			return context.getString(R.string.billing_error, code);
		}
	}
}
