/*
 * Response handler that turns a successful JSON body into the configured Response subclass and
 * passes it to the subclass's handleResponse. The static getErrorStringRes maps server result
 * codes to string resources for display. The response is also stored, so getResponse still returns
 * it afterwards.
 */
package com.fm.android.display;

import com.fm.android.R;
import com.fm.service.Response;

public abstract class ErrorAwareResponseHandler extends JsonResponseHandler {

    /**
     * The inherited no-argument constructor runs first, and then the class used for parsing is set
     * here.
     */
    public ErrorAwareResponseHandler(Class<? extends Response> responseClass) {
        this.responseClass = responseClass;
    }

    @Override
    public void onSuccess(String response) {
        // Parsing uses the Gson shared by JsonResponseHandler. handleResponse runs only after the
        // field is set.
        this.response = gson.fromJson(response, responseClass);
        this.handleResponse(this.response);
    }

    public abstract void handleResponse(Response response);

    /**
     * Maps server result codes to string resources. RC_MEMBER_NOT_EXIST and RC_RECORD_NOT_FOUND
     * share one message, and any unlisted code, positive ones included, falls to RC_UNKNOWN_ERROR.
     */
    public static int getErrorStringRes(int errorCode) {
    	int stringRes;
    	
    	// Every case label must be a distinct compile-time constant of Response for this switch to
    	// compile.
    	switch (errorCode) {
        case Response.RC_SUCCESS:
        	stringRes=R.string.RC_SUCCESS;
            break;
        case Response.RC_INVALID_PARAM:
        	stringRes=R.string.RC_INVALID_PARAM;
            break;
        case Response.RC_LOGIN_REQUIRED:
        	stringRes=R.string.RC_LOGIN_REQUIRED;
            break;
        case Response.RC_PROFILE_REQUIRED:
        	stringRes=R.string.RC_PROFILE_REQUIRED;
            break;
        case Response.RC_PHOTO_REQUIRED:
        	stringRes=R.string.RC_PHOTO_REQUIRED;
            break;
        case Response.RC_PROFILE_APPROVAL_REQUIRED:
        	stringRes=R.string.RC_PROFILE_APPROVAL_REQUIRED;
            break;
        case Response.RC_RECORD_ALREADY_EXISTS:
        	stringRes=R.string.RC_RECORD_ALREADY_EXISTS;
            break;
        case Response.RC_LIKE_ALREADY_EXISTS:
        	stringRes=R.string.RC_LIKE_ALREADY_EXISTS;
            break;
        case Response.RC_MEMBER_NOT_EXIST:
        case Response.RC_RECORD_NOT_FOUND:
        	stringRes=R.string.RC_MEMBER_NOT_EXIST;
            break;
        case Response.RC_FRIEND_REQUIRED:
        	stringRes=R.string.RC_FRIEND_REQUIRED;
            break;
        case Response.RC_FI_ALREADY_SENT:
        	stringRes=R.string.RC_FI_ALREADY_SENT;
            break;
        case Response.RC_FI_ALREADY_ACCEPTED:
        	stringRes=R.string.RC_FI_ALREADY_ACCEPTED;
            break;
        case Response.RC_SERVICE_REQUIRE_VIP:
        	stringRes=R.string.RC_SERVICE_REQUIRE_VIP;
            break;
        case Response.RC_NO_FREE_MSG_TOKEN:
        	stringRes=R.string.RC_NO_FREE_MSG_TOKEN;
            break;
        case Response.RC_PHOTO_RETANT_PERIOD:
        	stringRes=R.string.RC_PHOTO_RETANT_PERIOD;
            break;
        default:
        	stringRes=R.string.RC_UNKNOWN_ERROR;
        	break;
        }
    	
    	return stringRes;
    }
}
