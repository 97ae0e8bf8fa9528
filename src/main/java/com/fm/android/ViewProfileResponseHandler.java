/*
 * Routes the server's profile-view reply for one member to GlobalState. A successful response goes
 * to onViewProfileSuccess, a failed or null one goes to onViewProfileError, and a transport
 * failure goes to onViewProfileFailure with the raw HTTP details.
 */
package com.fm.android;

import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.service.MemberInfo;
import com.fm.service.Response;
import com.fm.service.ViewProfileResponse;

import org.apache.http.Header;

public final class ViewProfileResponseHandler extends ErrorAwareResponseHandler {
  
  final GlobalState globalState;
  private MemberInfo member;
  private boolean shouldSaveTokens;

  public ViewProfileResponseHandler(GlobalState globalState, Class responseType, MemberInfo member) {
    super(responseType);
    this.globalState = globalState;
    this.member = member;
  }

  @Override
  public void handleResponse(Response resp) {
    
    // The cast relies on the responseType given to the constructor being ViewProfileResponse or a
    // subclass of it.
    ViewProfileResponse response = (ViewProfileResponse)resp;
    
    if (response != null && response.isSuccess()) {
      
      // Token counts are saved only when shouldSaveTokens is true; the field starts false.
      if (shouldSaveTokens) {
        globalState.saveTokenCounts(response.getFreeToken(), response.getReferalToken());
      }

      globalState.onViewProfileSuccess(member, response);
    } else {
      globalState.onViewProfileError(member, response);
    }
  }
  
  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
    globalState.onViewProfileFailure(member, statusCode, headers, error, content);
  }
}
