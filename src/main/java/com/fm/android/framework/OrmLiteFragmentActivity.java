/*
 * Base fragment activity that ties local storage, the HTTP API and small UI helpers together for
 * subclasses. onCreate acquires the shared DatabaseHelper and caches five DAOs, which the unread
 * counters depend on; onDestroy releases the helper and sets the destroyed flag. Request methods
 * serialise with the shared Gson, send through ApiClient and pass a handler that later calls one
 * of the public success or failure hooks here. Several handlers skip the hook once destroyed is
 * true, and subclasses override the hooks, which mostly just log.
 */
package com.fm.android.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.fm.android.GlobalState;
import com.fm.android.R;
import com.fm.android.display.ImageLoader;
import com.fm.android.model.BrowseHistoryEntry;
import com.fm.android.model.ConversationListEntry;
import com.fm.android.model.FavoriteListEntry;
import com.fm.android.model.FriendInvitationEntry;
import com.fm.android.model.IABEntry;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.model.PersonalMessageEntry;
import com.fm.android.net.ApiClient;
import com.fm.android.cache.ImageCache;
import com.fm.android.pm.SimpleDataEntry;
import com.fm.service.IABAPIRequest;
import com.fm.service.IABAPIResponse;
import com.fm.service.LocationAPIRequest;
import com.fm.service.LocationInfo;
import com.fm.service.MemberInfo;
import com.fm.service.Response;
import com.fm.service.SystemResponse;
import com.fm.service.ViewProfileResponse;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import roboguice.activity.RoboFragmentActivity;

public  class OrmLiteFragmentActivity extends RoboFragmentActivity {
    /**
     * Package-visible so the response handlers in this package log under the same tag.
     */
    static final String LOG_TAG = OrmLiteFragmentActivity.class.getSimpleName();

    /**
     * Shared by all request methods; Date fields, such as the one inside LocationInfo, are written
     * with this pattern, including milliseconds and the numeric zone offset.
     */
    public static final com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setDateFormat("yyyyMMdd'T'HH:mm:ss.SSSZ").create();

    /**
     * Read by several handlers in this package so that replies arriving after onDestroy are
     * dropped instead of reaching a finished activity.
     */
    protected boolean destroyed;
	protected boolean paused;
	/**
	 * Set in onCreate from the application object; handlers also reach it through this field, so
	 * it must not be read before onCreate.
	 */
	public GlobalState globalState;
	
	/**
	 * Acquired on first use and released in onDestroy, which keeps each getHelper call paired with
	 * one releaseHelper.
	 */
	private DatabaseHelper databaseHelper = null;
    /**
     * Only five of these are filled in onCreate; browseHistoryDao, favoriteListDao and simpleDao
     * stay null unless a subclass sets them.
     */
    protected RuntimeExceptionDao<BrowseHistoryEntry, Integer> browseHistoryDao = null;
	protected RuntimeExceptionDao<ConversationListEntry, Integer> conversationListDao = null;
    protected RuntimeExceptionDao<FavoriteListEntry, Integer> favoriteListDao = null;
	protected RuntimeExceptionDao<FriendInvitationEntry, Long> friendInvitationDao = null;
	protected RuntimeExceptionDao<MemberInfoEntry, Integer> memberInfoDao = null;
	protected RuntimeExceptionDao<PersonalMessageEntry, Long> pmEntryDao = null;
	protected RuntimeExceptionDao<IABEntry, Long> iabEntryDao = null;
	protected RuntimeExceptionDao<SimpleDataEntry, Integer> simpleDao = null;
	
    /**
     * OpenHelperManager shares one helper across callers and counts them, so this activity fetches
     * it once and holds it until onDestroy.
     */
    protected DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper =
                    OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        // The null check avoids releasing a helper this activity never acquired, which would
        // unbalance the manager's count; nulling the field lets a later call acquire it again.
        super.onDestroy();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        destroyed = true;
    }

	protected ImageLoader imageLoader;
	/**
	 * onCreate Method for the activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		destroyed = false;
		// The cast throws ClassCastException unless the application object is a GlobalState.
		globalState = (GlobalState)getActivity().getApplication();
		imageLoader = new ImageLoader(getActivity());
		
		// The first getDatabaseHelper call opens the database, which can run
		// DatabaseHelper.onCreate or onUpgrade on this thread.
		memberInfoDao = this.getDatabaseHelper().getMemberInfoDao();
		pmEntryDao = this.getDatabaseHelper().getPmEntryDao();
		conversationListDao = this.getDatabaseHelper().getConversationListDao();
		friendInvitationDao = this.getDatabaseHelper().getFIEntryDao();
		iabEntryDao = this.getDatabaseHelper().getIABEntryDao();
	}
	
	public Activity getActivity(){
		return this;
	}

	public void hideViews(View... views) {
		for (int i = 0; i < views.length; ++i) {
			View view = views[i];
			view.setVisibility(View.GONE);
		}
	}

	public void showViews(View... views) {
		for (int i = 0; i < views.length; ++i) {
			View view = views[i];
			view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Each view gets its own animation object that fades alpha from 0 to 1; for example, 300 fades
	 * every view in over 300 ms.
	 */
	public void fadeInViews(int durationMills, View... views) {
		for (int i = 0; i < views.length; ++i) {
			Animation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(durationMills);
			anim.setRepeatCount(0);
			View view = views[i];
			view.setAnimation(anim);
			anim.startNow();
		}
	}
    
    /**
     * Only the id is set on the MemberInfo; for memberId 42 this requests
     * json/viewProfileService/42, and the handler hands the same MemberInfo back to the success or
     * failure hook.
     */
    public void requestViewProfile(int memberId) {
        MemberInfo mi = new MemberInfo();
        mi.setId(memberId);
        final FragmentViewProfileResponseHandler handler = new FragmentViewProfileResponseHandler(this, ViewProfileResponse.class, mi);
        apiClient.asyncGet("json/viewProfileService/" + memberId, handler);
    }
    
    public void onViewProfileSuccess(MemberInfo memberInfo, ViewProfileResponse response) {
    	Log.d(LOG_TAG, String.format("onViewProfileRequestSuccess"));
    	// Called for any parsed reply that reaches the handler, without an isSuccess check, so the
    	// stored token counts follow whatever the response carries.
    	globalState.saveTokenCounts(response.getFreeToken(), response.getReferalToken());
    }
    public void onViewProfileFailure(MemberInfo memberInfo, int statusCode, Header[] headers, Throwable error, String content) {
    	Log.d(LOG_TAG, String.format("onViewProfileRequestFailure"));
	}
    
	public void onMemberListSuccess(final IABAPIResponse response) {
		Log.d(LOG_TAG, String.format("onMemberListSuccess"));
    }
	public void onMemberListFailure(int statusCode, Header[] headers, Throwable error, String content) {
		Log.d(LOG_TAG, String.format("onMemberListFailure"));
	}
	/**
	 * IAB replies are routed to the member-list hooks, so subclasses override onMemberListSuccess
	 * and onMemberListFailure to react to them.
	 */
	public void onIABResponse(IABAPIResponse response) {
		onMemberListSuccess(response);
	}
	public void onIABFailure(int statusCode, Header[] headers, Throwable error, String content) {
		onMemberListFailure(statusCode, headers, error, content);
	}
	
   	/**
   	 * Posts the request as a UTF-8 JSON body. The reply goes to onIABResponse or
   	 * onIABFailure unless the activity is destroyed.
   	 */
   	public void sendIABRequest(IABAPIRequest request) {
   		// Every Java runtime must support UTF-8, so the catch is not expected to run and
   		// byteEntity is set in practice.
   		ByteArrayEntity byteEntity = null;
   		try {
   			byte[] bytes = gson.toJson(request).toString().getBytes("UTF-8");
   			byteEntity = new ByteArrayEntity(bytes);
   		} catch (UnsupportedEncodingException e) {
   			e.printStackTrace();
   		}
   		IABResponseHandler handler = new IABResponseHandler(this, IABAPIResponse.class);
   		// The content type names UTF-8 to match the bytes encoded above.
   		apiClient.asyncPost(getActivity(), "json/IABAPIService", byteEntity, "application/json;charset=UTF-8", handler);
   	}
   	public void sendGcmUpdate(String registrationId) {
		GcmUpdateResponseHandler handler = new GcmUpdateResponseHandler(this, Response.class);
		// The registration id is placed directly in the path; the handler only logs the outcome.
		apiClient.asyncGet("json/GCMService/" + registrationId, handler);
	}
    public void sendLocationUpdate(Location location, String countryName, String cityName) {
    	//updateLocation
    	LocationAPIRequest locationAPIRequest = new LocationAPIRequest();
    	locationAPIRequest.setAction(LocationAPIRequest.Action.UPDATE);
    	// Altitude, latitude, longitude and accuracy come straight from the fix, and its
    	// epoch-millisecond time becomes a Date that Gson writes with the pattern above.
    	LocationInfo locationInfo = new LocationInfo(location.getAltitude(), 
    												location.getLatitude(), 
    												location.getLongitude(),
    												location.getAccuracy(),
    												countryName,
    												cityName,
    												new Date(location.getTime()));
    	locationAPIRequest.setLocationInfo(locationInfo);
    	
   		ByteArrayEntity byteEntity = null;
   		try {
   			byte[] bytes = gson.toJson(locationAPIRequest).toString().getBytes("UTF-8");
   			byteEntity = new ByteArrayEntity(bytes);
   		} catch (UnsupportedEncodingException e) {
   			e.printStackTrace();
   		}
   		LocationUpdateResponseHandler handler = new LocationUpdateResponseHandler(this, Response.class);
   		apiClient.asyncPost(getActivity(), "json/LocationService", byteEntity, "application/json;charset=UTF-8", handler);
	}
    
    public void onSystemInfoSuccess(SystemResponse response) {
    	Log.i(LOG_TAG, String.format("onSystemInfoSuccess"));
    	if (response.getPromotionInfo() != null) {
    		Log.i(LOG_TAG, String.format("promotionInfoIsNotNull"));
    	}
    }
    public void onSystemInfoFailure(int statusCode, Header[] headers, Throwable error, String content) {
    	Log.i(LOG_TAG, String.format("onSystemInfoFailure"));
    }
    
    public void requestSystemInfo() {
    	SystemInfoResponseHandler handler = new SystemInfoResponseHandler(this, SystemResponse.class);
    	 apiClient.asyncGet("json/SystemService", handler);
    }
    
    /**
     * Field initialisers run at construction, so these clients and the image cache are available
     * before onCreate.
     */
    protected ApiClient apiClient = ApiClient.getDefaultInstance();
    protected ApiClient imageClient = ApiClient.getRawInstance();
    protected ImageCache sessionManager = ImageCache.getInstance();
    
    public final String[] imageMimeTypes = {
            "image/png",
            "image/jpeg"
    };
    
    /**
     * Counts personal-message rows whose readTime is null, so 3 unread rows give 3. It returns 0
     * after an SQLException and needs onCreate to have set pmEntryDao first.
     */
    public long getNewPMCount() {
    	Log.d(LOG_TAG, String.format("getNewPMCount()"));
    	long newPM = 0;
    	try {
			newPM = pmEntryDao.queryBuilder().where().isNull("readTime").countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return newPM;
    }
    
    /**
     * Same count for friend invitation rows, with the same 0 fallback and the same dependency on
     * onCreate.
     */
    public long getNewFICount() {
    	Log.d(LOG_TAG, String.format("getNewFICount()"));
    	long newFI = 0;
    	try {
        	newFI = friendInvitationDao.queryBuilder().where().isNull("readTime").countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        
        return newFI;
    }
    
	@Override protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override protected void onResume() {
        super.onResume();
        paused = false;
    }
    
    /**
     * Like {@link #showAlert(String)}, but takes a resource ID instead of a
     * string.
     */
    protected void showAlertFromResource(int resId) {
    	showAlert(getString(resId));
    }
    
    /**
     * Logs the message as an error and displays it in an alert box.
     * @param message The message to display.
     */
    public void showErrorAlert(String message) {
    	Log.e(LOG_TAG, "**** Complain: " + message);
    	showAlert(message);
    }
    
    /**
     * The neutral button has no listener, so tapping it just dismisses the dialog; this must run
     * on the UI thread while the activity can show windows.
     */
    public void showAlert(String message) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNeutralButton(R.string.confirm, null);
		Log.d(LOG_TAG, "Showing alert dialog: " + message);
		Dialog dialog = builder.create();
		dialog.show();
    }
    
}
