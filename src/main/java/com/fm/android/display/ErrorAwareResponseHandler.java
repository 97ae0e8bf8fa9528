package com.fm.android.display;

import com.fm.android.R;
import com.fm.service.Response;

public abstract class ErrorAwareResponseHandler extends JsonResponseHandler {

    public ErrorAwareResponseHandler(Class<? extends Response> responseClass) {
        // The no-argument super constructor runs first, so responseClass is set here.
        this.responseClass = responseClass;
    }

    @Override
    public void onSuccess(String response) {
        // Unlike the base class, this passes the parsed response straight to handleResponse. A
        // body Gson cannot parse throws before the subclass sees it.
        this.response = gson.fromJson(response, responseClass);
        this.handleResponse(this.response);
    }

    public abstract void handleResponse(Response response);

    /**
     * Maps server result codes to string resources. -20 and -22 share one message, and any
     * unlisted code, positive ones included, falls to RC_UNKNOWN_ERROR.
     */
    public static int getErrorStringRes(int errorCode) {
    	int stringRes;
    	
    	switch (errorCode) {
        case 0:
        	stringRes=R.string.RC_SUCCESS;
            break;
        case -1:
        	stringRes=R.string.RC_INVALID_PARAM;
            break;
        case -10:
        	stringRes=R.string.RC_LOGIN_REQUIRED;
            break;
        case -11:
        	stringRes=R.string.RC_PROFILE_REQUIRED;
            break;
        case -12:
        	stringRes=R.string.RC_PHOTO_REQUIRED;
            break;
        case -13:
        	stringRes=R.string.RC_PROFILE_APPROVAL_REQUIRED;
            break;
        case -23:
        	stringRes=R.string.RC_RECORD_ALREADY_EXISTS;
            break;
        case -24:
        	stringRes=R.string.RC_LIKE_ALREADY_EXISTS;
            break;
        case -20:
        case -22:
        	stringRes=R.string.RC_MEMBER_NOT_EXIST;
            break;
        case -21:
        	stringRes=R.string.RC_FRIEND_REQUIRED;
            break;
        case -30:
        	stringRes=R.string.RC_FI_ALREADY_SENT;
            break;
        case -31:
        	stringRes=R.string.RC_FI_ALREADY_ACCEPTED;
            break;
        case -60:
        	stringRes=R.string.RC_SERVICE_REQUIRE_VIP;
            break;
        case -61:
        	stringRes=R.string.RC_NO_FREE_MSG_TOKEN;
            break;
        case -50:
        	stringRes=R.string.RC_PHOTO_RETANT_PERIOD;
            break;
        default:
        	stringRes=R.string.RC_UNKNOWN_ERROR;
        	break;
        }
    	
    	return stringRes;
    }
}
