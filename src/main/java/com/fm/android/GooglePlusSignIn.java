/*
 * Manages a Google Play services client for Plus sign-in with the login scope. buildClient must
 * run before connect, disconnect or onResolutionResult, because all of them use the client it
 * creates. When a failed connection offers a resolution, the activity is started on that
 * resolution, and onResolutionResult reconnects once an account is chosen. On connection it
 * requests the visible people, which arrive in onResult and are logged. It also stores the current
 * person and tells the ConnectionListener only when a person is present.
 */
package com.fm.android;

import android.app.Activity;
import android.content.IntentSender.SendIntentException;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusClient.OnPeopleLoadedListener;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import org.apache.commons.lang3.StringUtils;

public class GooglePlusSignIn implements ConnectionCallbacks,
    OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult>,
    OnPeopleLoadedListener {

  static final String tag = GooglePlusSignIn.class.getSimpleName();
  private GoogleApiClient apiClient;
  /**
   * True while a resolution launched from onConnectionFailed is outstanding. It is cleared by
   * onResolutionResult, or when the launch throws.
   */
  private boolean resolutionPending;
  private Activity activity;
  private ConnectionListener listener;
  /**
   * Filled in onConnected from the People API, and read by callers after the listener fires.
   */
  private Person currentPerson;

  @Override
  public void onResult(People.LoadPeopleResult peopleData) {
      logVisiblePeople(peopleData);
  }

  public GooglePlusSignIn(Activity activity) {
    this.activity = activity;
  }
  
  public void buildClient() {
    apiClient = new GoogleApiClient.Builder(activity)
      .addConnectionCallbacks(this)
      .addOnConnectionFailedListener(this)
      .addApi(Plus.API)
      .addScope(Plus.SCOPE_PLUS_LOGIN)
      .build();
  }

  protected void connect() {
    apiClient.connect();
  }

  /**
   * The resolution started in onConnectionFailed has returned; once the account is chosen, this
   * connects again.
   */
  public void onResolutionResult(boolean chosen) {
    // Clearing the flag first lets a later failure start a new resolution, even when no account
    // was chosen.
    resolutionPending = false;
    if (chosen) {
      apiClient.connect();
    }
  }

  protected void disconnect() {
    // Only a connected client is disconnected; a client that is still connecting is left alone.
    if (apiClient.isConnected()) {
      apiClient.disconnect();
    }
  }

  @Override
  public void onPeopleLoaded(ConnectionResult result, PersonBuffer buffer,
      String token) {

  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {

    Log.d(tag, String.format("onConnectionFailed"));
    
    // The flag lets only one resolution activity run at a time; later failures are ignored until
    // onResolutionResult clears it.
    if (!resolutionPending) {
      
      if (result.hasResolution()) {
        
        try {
          
          resolutionPending = true;
          // Request code 0 is what the activity's onActivityResult receives for this resolution;
          // it passes the result to onResolutionResult.
          activity.startIntentSenderForResult(result.getResolution().getIntentSender(), 0, 
              null, 0, 0, 0);
          
        } catch (SendIntentException e) {
          // Because the resolution intent could not be sent, the flag is cleared and a fresh
          // connect is tried, which may lead back into onConnectionFailed.
          resolutionPending = false;
          apiClient.connect();
        }
      }
    }
  }

  @Override
  public void onConnected(Bundle bundle) {
    Log.d(tag, String.format("onConnected(%s)", bundle));
    // The call is asynchronous. Results come back to onResult on this object, which logs them and
    // closes the buffer.
    Plus.PeopleApi.loadVisible(apiClient, null).setResultCallback(this);
    
    // When the API returns no current person, currentPerson keeps any earlier value, so the
    // listener check below can still pass on that earlier person.
    if (Plus.PeopleApi.getCurrentPerson(apiClient) != null) {
      
      setCurrentPerson(Plus.PeopleApi.getCurrentPerson(apiClient));
      String personName = getCurrentPerson().getDisplayName();
      String personPhotoUrl = getCurrentPerson().hasImage() ? getCurrentPerson().getImage().getUrl() : null;
      String personGooglePlusProfile = getCurrentPerson().getUrl();
      
      if (personPhotoUrl != null) {
        // Drops the query string, so for example a/photo.jpg?sz=50 becomes a/photo.jpg.
        personPhotoUrl = personPhotoUrl.split("\\?")[0];
      }
      
      Log.d(tag, String.format("personName = " + personName));
      Log.d(tag, String.format("personPhoto = " + personPhotoUrl));
      Log.d(tag, String.format("personGooglePlusProfile = " + personGooglePlusProfile));
    } 
    
    // The listener is told only when a current person was found.
    if (listener != null && getCurrentPerson() != null)
      listener.onConnected();
  }

  @Override
  public void onConnectionSuspended(int errorCode) {
    Log.d(tag, String.format("onConnectionSuspended(%d)", errorCode));
  }

  public void logVisiblePeople(People.LoadPeopleResult peopleData) {
    // Only a SUCCESS status carries a buffer to walk; any other status is logged as an error.
    if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
      PersonBuffer personBuffer = peopleData.getPersonBuffer();
      // The finally block closes the buffer even if reading a person throws.
      try {
        int count = personBuffer.getCount();
        for (int i = 0; i < count; i++) {
          Log.d(tag, "Display name: " + personBuffer.get(i).getDisplayName());
        }
      } finally {
        personBuffer.close();
      }
    } else {
      Log.e(tag,
          "Error requesting visible circles: " + peopleData.getStatus());
    }
  }

  public void setListener(ConnectionListener listener) {
    this.listener = listener;
  }
  
  public Person getCurrentPerson() {
    return currentPerson;
  }
  
  public void setCurrentPerson(Person person) {
    this.currentPerson = person;
  }
  
  /**
   * True when the URL equals the one fixed address, or when the data is exactly 16970 bytes long.
   * The || short-circuits, so binaryData is read only when the URL does not match, and a null
   * array then throws NullPointerException.
   */
  public static boolean isDefaultPhoto(String url, byte[] binaryData) {
    return 
        StringUtils.equals(url, "https://lh3.googleusercontent.com/-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg") ||
         (binaryData.length) == 16970;    
  }
}
