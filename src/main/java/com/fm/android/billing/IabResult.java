package com.fm.android.billing;

import android.content.Context;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and a
 * message (String). The message is available through {@link #getMessage()}.
 */
public class IabResult {
    int code;
    String message;

    /**
     * The message is looked up from the code through BillingMessages, so a Context is needed when
     * the result is built.
     */
    public IabResult(Context context, int code){
        this.code = code;
        this.message = BillingMessages.getMessage(context, code);
    }

    public String getMessage() { return message; }

    public boolean isSuccess() { return code == 0; }
    /**
     * Two codes count as user cancellation; both are also failures, since only code 0 is success.
     */
    public boolean isUserCancelled() { 
    	return code == 1 || code == -1005; }
    public boolean isFailure() { return !isSuccess(); }
    @Override
    public String toString() { return "IabResult: " + getMessage(); }
}
