package com.fm.android.framework;

import org.apache.commons.lang3.StringUtils;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fm.android.GlobalState;
import com.fm.android.R;
import com.fm.android.cache.ImageCache;
import com.fm.android.display.BitmapUtils;
import com.fm.android.display.ErrorDialogHelper;
import com.fm.android.display.ImageLoader;
import com.fm.android.model.BrowseHistoryEntry;
import com.fm.android.model.ConversationListEntry;
import com.fm.android.model.FavoriteListEntry;
import com.fm.android.model.FriendInvitationEntry;
import com.fm.android.model.IABEntry;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.model.PersonalMessageEntry;
import com.fm.android.net.ApiClient;
import com.fm.android.pm.SimpleDataEntry;
import com.fm.service.AbuseInfo;
import com.fm.service.BlogPostAPIRequest;
import com.fm.service.BlogPostAPIResponse;
import com.fm.service.BlogPostInfo;
import com.fm.service.MemberAPIRequest;
import com.fm.service.MemberAPIResponse;
import com.fm.service.MemberInfo;
import com.fm.service.MemberSearchCriteriaRequest;
import com.fm.service.MemberListResponse;
import com.fm.service.NotifyInfo;
import com.fm.service.NotifyRequest;
import com.fm.service.NotifyResponse;
import com.fm.service.PhotoAPIRequest;
import com.fm.service.PhotoAPIResponse;
import com.fm.service.SystemResponse;
import com.fm.service.ViewProfileResponse;
import com.fm.service.pm.SendFIRequest;
import com.fm.service.pm.SendFIResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import roboguice.fragment.RoboFragment;

/**
 * Base fragment for the app's screens. It owns a database helper tied to the fragment's lifetime
 * and exposes its DAOs. It also has request helpers that post to the API, with on...Success and
 * on...Failure hooks that only log or show generic errors. It listens for clicks on its own error
 * dialog.
 */
public class MemberFragment extends RoboFragment implements OnClickListener{
	
	static final String TAG = MemberFragment.class.getSimpleName();
	
	/**
	 * Shared by every request in this class, so all dates go out as a compact date, a literal T,
	 * time with milliseconds, then an RFC 822 zone such as +0000. The server must parse the same
	 * pattern.
	 */
	public static final Gson gson = new GsonBuilder().setDateFormat(
	"yyyyMMdd'T'HH:mm:ss.SSSZ").create();
	

	public ErrorDialogHelper dialogFactory;
    AlertDialog errorDialog;
    protected AlertDialog uploadDialog;
    ProgressDialog progressDialog;
    
    private DatabaseHelper dbHelper = null;
	protected Activity currentActivity(){
		return getActivity();
	}

    /**
     * Takes the helper on first use and reuses it after that. Each fragment holds at most one
     * OpenHelperManager reference, which onDestroy gives back. Needs an attached activity.
     */
    protected DatabaseHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }
        return dbHelper;
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Releases only when a helper was taken, which keeps the manager's count balanced.
        // Clearing the field lets a later getDbHelper take a fresh one.
        if (dbHelper != null) {
            OpenHelperManager.releaseHelper();
            dbHelper = null;
        }
    }
	/**
	 * All DAOs start as null. onActivityCreated fills only the member info, personal message,
	 * conversation list and friend invitation DAOs; the others stay null here.
	 */
	protected RuntimeExceptionDao<BrowseHistoryEntry, Integer> browseHistoryDao = null;
	protected RuntimeExceptionDao<ConversationListEntry, Integer> conversationListDao= null;
	protected RuntimeExceptionDao<FavoriteListEntry, Integer> favoriteListDao = null;
	
	public RuntimeExceptionDao<FriendInvitationEntry, Long> friendInvitationDao= null;
	public RuntimeExceptionDao<MemberInfoEntry, Integer> memberInfoDao = null;
	protected RuntimeExceptionDao<PersonalMessageEntry, Long> personalMessageDao = null;
	protected RuntimeExceptionDao<IABEntry, Long> iabEntryDao = null;
	protected RuntimeExceptionDao<SimpleDataEntry, Integer> pmDao= null;

	protected ImageLoader sessionHelper;
	private String title;
	public boolean viewDestroyed = false;
	protected boolean paused = false;
    /**
     * These initializers can run before ApiClient.init, so onCreate fetches the instances again
     * after init.
     */
    ApiClient apiClient = ApiClient.getDefaultInstance();
    ApiClient imageClient = ApiClient.getRawInstance(); 
    ImageCache imageCache = ImageCache.getInstance();
    public final String[] imageMimeTypes = {"image/png", "image/jpeg"};

    public GlobalState globalState;
    
    int errorCount;
	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Init must come before the three instance lookups below so they see the initialized
        // client.
        ApiClient.init(getActivity());
        apiClient = ApiClient.getDefaultInstance();
        imageClient = ApiClient.getRawInstance(); 
        imageCache = ImageCache.getInstance();
		if (savedInstanceState != null) {
			// Falls back to the current title when the saved state has no "_TITLE" entry.
			title = savedInstanceState.getString("_TITLE", title);
		}
		// A zero count is what lets showErrorDialog show its dialog.
		errorCount = 0;
		dialogFactory = new ErrorDialogHelper(getActivity(),this);

	}

    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the application object is a GlobalState. The cache and config calls below use
        // globalState, so they must not run before this point.
        globalState = (GlobalState)this.getActivity().getApplication();
        sessionHelper = new ImageLoader(this.getActivity());

        // countNewPms, countNewPmsFrom, getLatestPersonalMessage and countNewFriendInvitations use
        // these DAOs. Calling them before this runs fails on a null DAO.
        memberInfoDao = this.getDbHelper().getMemberInfoDao();
        personalMessageDao = this.getDbHelper().getPmEntryDao();
        conversationListDao = this.getDbHelper().getConversationListDao();
        friendInvitationDao = this.getDbHelper().getFIEntryDao();

        errorCount = 0;
        // A fragment back from the back stack has a view again.
        viewDestroyed = false;

		
	}

    public String getTitle() {
        return title;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
    		// The title only reaches the action bar on resume, so setScreenTitle must be called
    		// before then.
    		if(getTitle() != null){	
    			actionBar.setTitle(getTitle());
    		}
        }
    }
	
	/**
	 * Marks the fragment's view as destroyed.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.viewDestroyed = true;
	}

	@Override
	public void onPause() {
		this.paused = true;
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one onCreate reads back.
		outState.putString("_TITLE", title);
	}

    /**
     * Only valid while the fragment has a view: after onCreateView and before onDestroyView.
     */
    public View findView(int resId) {
        return getView().findViewById(resId);
    }
    public void hide(View... views) {
        for (int i = 0; i < views.length; i++)
            views[i].setVisibility(View.GONE);
    }
    public void show(View... views) {
        for (int i = 0; i < views.length; i++)
            views[i].setVisibility(View.VISIBLE);
    }
    public void makeInvisible(View... views) {
        for (int i = 0; i < views.length; i++)
            views[i].setVisibility(View.INVISIBLE);
    }

    public void fadeIn(View... views) {
        for (int i = 0; i < views.length; i++) {
            // Fades from transparent to opaque over 1000 ms and runs once.
            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(1000);
            fadeIn.setRepeatCount(0);
            views[i].setAnimation(fadeIn);
            fadeIn.startNow();
        }
    }
    protected void setGroupBackground(ViewGroup viewgroup, Drawable drawable) {
        for (int i = 0; i < viewgroup.getChildCount(); i++) {
            viewgroup.setBackground(drawable);
        }
    }
	public void fetchMemberList(String path, int page){
		MemberListCallback callback = new MemberListCallback(this, MemberListResponse.class);
		// The path and page are joined by a slash, e.g. ("list", 3) requests "list/3".
		this.apiClient.asyncGet(path+"/" +page,
				callback);	
	}
	public void onMemberListSuccess(MemberListResponse response){
		Log.d(TAG, String.format("onMemberListSuccess"));
		if(response.getMemberInfoList()!= null){
			int i=0;
			for(MemberInfo m : response.getMemberInfoList()){
				if(Log.isLoggable(TAG, Log.DEBUG)){
					Log.d(TAG,String.format("m[%d]=[%s]", i++, m));
				}
			}
		}
	}
	public void onMemberListFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
		Log.d(TAG, String.format("onMemberListFailure"));
		// Status 0 means no HTTP response came back. That case goes to the shared one-time error
		// dialog; any real status shows a toast instead.
		if(statusCode == 0){
			showErrorDialog();
		}else{
			Toast.makeText(currentActivity(), R.string.error_server, Toast.LENGTH_LONG).show();;
		}
	}
	public void searchMembers(String path, int page, MemberSearchCriteriaRequest request){
        ByteArrayEntity entity = null;
        try {
        	// UTF-8 is a charset every Java platform must support, so this catch is not expected
        	// to run.
        	byte[] bytes = gson.toJson(request).toString().getBytes("UTF-8");
            entity = new ByteArrayEntity(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } 
		MemberListCallback callback = new MemberListCallback(this, MemberListResponse.class);
		this.apiClient.asyncPost(getActivity(), path+"/" +page, 
				entity,"application/json;charset=UTF-8",
				callback);	
		
	}
	public void loadThumbnail(MemberInfo m){
        if(StringUtils.isNotBlank(m.getPhotoTbUrl())){
        	byte[] fileData = globalState.readCacheFile(m.getPhotoTbUrl());
        	PhotoCallback pc = new PhotoCallback(this, m, true);
        	// A cache hit goes through the same callback a download would, so the result is
        	// handled one way. The cache key is the thumbnail URL, the same key onThumbnailSuccess
        	// writes.
        	if(fileData != null){
        		pc.onSuccess(fileData);
        	}else{
        		this.imageClient.asyncGet(m.getPhotoTbUrl(),pc);
        	}    	  	
        }
	}
	public void onThumbnailSuccess(MemberInfo member,byte[] fileData) {
		Log.d(TAG, String.format("onThumbnailSuccess(), MemberInfo.id=[%d], filddData.length",
					member.getId(), fileData == null ?-1: fileData.length));
		globalState.writeCacheFile(member.getPhotoTbUrl(), fileData);
	}
    public void loadPhoto(MemberInfo m){
        if(StringUtils.isNotBlank(m.getPhotoUrl())){
        	byte[] fileData = globalState.readCacheFile(m.getPhotoUrl());
        	PhotoCallback pc = new PhotoCallback(this, m, false);
        	if(fileData != null){
        		pc.onSuccess(fileData);
        	}else{
        		this.imageClient.asyncGet(m.getPhotoUrl(),pc);
        	}    	        		
        }
	}
	public void onPhotoBytesLoaded(MemberInfo member,byte[] fileData) {
		Log.d(TAG, String.format("onPhotoSuccess(), MemberInfo.id=[%d], filddData.length",
					member.getId(), fileData == null ?-1: fileData.length));
		globalState.writeCacheFile(member.getPhotoUrl(), fileData);
	}

    public void loadPhotoFromUrl(String url){
        if(StringUtils.isNotBlank(url)){
        	PhotoCallback pc = new PhotoCallback(this, url);
        	// The URL is the cache key both here and in onUrlPhotoLoaded.
        	byte[] fileData = globalState.readCacheFile(url);
        	if(fileData != null){
        		pc.onSuccess(fileData);
        	}else{
                this.imageClient.asyncGet(url, pc);
        	}
        }
	}
	
	public void onUrlPhotoLoaded(String  url, byte[] fileData) {
		Log.d(TAG, String.format("onPhotoSuccess(), url=[%s], filddData.length=[%d]",
				url, fileData == null ?-1: fileData.length));
		globalState.writeCacheFile(url, fileData);
	}
	
	public void viewProfile(MemberInfo m){
		ViewProfileCallback callback = new ViewProfileCallback(this, ViewProfileResponse.class, m); 
		this.apiClient.asyncGet("json/viewProfileService", callback);
	}
	public void viewProfileById(int memberId){
		MemberInfo m = new MemberInfo();
		m.setId(memberId);
		ViewProfileCallback callback = new ViewProfileCallback(this, ViewProfileResponse.class,m) ;
		this.apiClient.asyncGet("json/viewProfileService/"+memberId,callback);
	}
	public void onViewProfileSuccess(MemberInfo member, ViewProfileResponse response){
		Log.d(TAG, String.format("onViewProfileRequestSuccess"));
	}
	public void onViewProfileError(MemberInfo member, ViewProfileResponse response) {
		Log.d(TAG, String.format("onViewProfileRequestError"));
	}

	public void onViewProfileFailure(MemberInfo member, int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
		Log.d(TAG, String.format("onViewProfileRequestFailure"));
		if(statusCode == 0){
			showErrorDialog();
		}else{
			Toast.makeText(currentActivity(), R.string.error_server, Toast.LENGTH_LONG).show();;
		}
	}


    public void uploadPhoto(Bitmap bitmap, Matrix rotateMatrix) {
        uploadPhotoTo(bitmap, rotateMatrix, "json/uploadMorePhotoService");
    }


    public void uploadPhotoTo(Bitmap bitmap, Matrix rotateMatrix, String url) {
    	
    	if(bitmap != null){
    		int w = bitmap.getWidth();
    		int h = bitmap.getHeight();
    		// Only the shorter side is capped, at SIZE, and the aspect ratio is kept. For example,
    		// 3264 x 2448 gives a factor of 800/2448, about 0.327, so roughly 1066 x 800. The int
    		// casts truncate, so a side can come out one pixel short.
    		int minWH = Math.min(w, h);
    		int maxWH = Math.max(w, h);
    		
    		final int SIZE  = 800;
    		Bitmap resized = null;
    		if(minWH>SIZE){
        		float factor = ((float)SIZE)/((float)minWH);
        		
        		int newWidth = (int)(factor * w);
        		int newHeight = (int)(factor * h);
        		
        		
        		Log.d(TAG, String.format("Factor  = "+factor+ " Size = " +newHeight+" x "+ newWidth));
                resized = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    		}else{
    			Log.d(TAG, String.format("No resize needed"));
    			resized = bitmap;
    			
    		}
            
			// Rotation is applied to the already reduced bitmap, so the matrix works on at most
			// the capped size. Re-encoding writes no orientation tag, so the turn has to be in the
			// pixels.
			Bitmap rotated = Bitmap.createBitmap(resized, 0, 0,  resized.getWidth(), resized.getHeight(), rotateMatrix, true);
			
			Log.d(TAG, String.format("new dimension = %d,%d" , rotated.getWidth(), rotated.getHeight()));
			
    		// Starts at 1 MiB so that a typical JPEG at quality 80 seldom makes the buffer grow.
    		ByteArrayOutputStream out = new ByteArrayOutputStream(1024*1024);
    		rotated.compress(Bitmap.CompressFormat.JPEG, 80, out); 
    		ApiClient client = ApiClient.getDefaultInstance();
    		// Base64.DEFAULT breaks lines every 76 characters. The image goes to the server as
    		// text inside the JSON body.
    		PhotoAPIRequest request = new PhotoAPIRequest(Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
    		request.setAction(PhotoAPIRequest.Action.ADD);
            String reqText = gson.toJson(request);
    		// ProgressDialog.show with four arguments gives an indeterminate dialog that cannot be
    		// cancelled. The reference is kept in progressDialog so it can be closed when the
    		// upload ends.
    		progressDialog= ProgressDialog.show(getActivity(), "", getString(R.string.uploading), true);
    		// The callback gets the caller's original bitmap, not the resized or rotated copy.
    		UploadCallback callback = new UploadCallback(this, PhotoAPIResponse.class, bitmap);
    		client.asyncPostJson(getActivity(), url,
    	    			reqText, callback);

    	}
    }

    public void onUploadSuccess(Bitmap bitmap, PhotoAPIResponse response){
		Log.d(TAG, String.format("onSigninRequestSuccess"));
	}

	public void onUploadReject(Bitmap bitmap, PhotoAPIResponse response) {
		Log.d(TAG, String.format("onSigninRequestSuccess"));
	}

	public void onUploadFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
		Log.d(TAG, String.format("onSigninRequestFailure"));
		if(statusCode == 0){
			showErrorDialog();
		}else{
			Toast.makeText(currentActivity(), R.string.error_server, Toast.LENGTH_LONG).show();;
		}
	}
	
	public void onPhotoApiSuccess(long rowid, String imagePath, PhotoAPIResponse response){
		Log.d(TAG, String.format("onSigninRequestSuccess"));
	}

	public void onPhotoApiReject(long rowid, String imagePath, PhotoAPIResponse response) {
		Log.d(TAG, String.format("onSigninRequestSuccess"));
	}

	public void onBlogPostSuccess(BlogPostAPIResponse response){
		Log.d(TAG, String.format("onBlogPostAPISuccess"));
		if(response.getPosts()!= null){
			int i=0;
			for(BlogPostInfo m : response.getPosts()){
				if(Log.isLoggable(TAG, Log.DEBUG)){
					Log.d(TAG,String.format("m[%d]=[%s]", i++, m));
				}
			}
		}
	}
	
	public void onBlogPostFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse){
		Log.d(TAG, String.format("onBlogPostAPIFailure"));
		if(statusCode == 0){
			Toast.makeText(getActivity(), "Server Unreachable"+statusCode, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
		}
		
	}
	
	public void listReplies(int pageNum, long postId){
		BlogPostAPIRequest request = new BlogPostAPIRequest();
		request.setAction(BlogPostAPIRequest.Action.LIST_REPLIES);
		request.setPostId(postId);
		request.setPageNum(pageNum);
		sendBlogPostRequest(request);
	}
	public void listLikes(int pageNum, long postId){
		BlogPostAPIRequest request = new BlogPostAPIRequest();
		request.setAction(BlogPostAPIRequest.Action.LIST_LIKES);
		request.setPostId(postId);
		request.setPageNum(pageNum);
		sendBlogPostRequest(request);
	}
	
	public void listBlogPosts(int pageNum, BlogPostAPIRequest.Filter filter){
		BlogPostAPIRequest request = new BlogPostAPIRequest();
		request.setAction(BlogPostAPIRequest.Action.LIST);
		// A null filter means Filter.ALL.
		request.setFilter(filter==null? BlogPostAPIRequest.Filter.ALL : filter);
		request.setPageNum(pageNum);
          
		sendBlogPostRequest(request);
		
	}
	
	public void replyToPost(long postId, String content){
		BlogPostAPIRequest request = new BlogPostAPIRequest();
		request.setAction(BlogPostAPIRequest.Action.REPLY);
		request.setPostId(postId);
		request.setContent(content);
		sendBlogPostRequest(request);
	}

	public void addBlogPost(String content){
		BlogPostAPIRequest request = new BlogPostAPIRequest();
		request.setAction(BlogPostAPIRequest.Action.ADD);
		request.setContent(content);
		sendBlogPostRequest(request);
	}
	
	
	public void likePost(long blogPostId) {
		BlogPostAPIRequest request = new BlogPostAPIRequest();
        request.setAction(BlogPostAPIRequest.Action.LIKE);
		request.setPostId(blogPostId);
		sendBlogPostRequest(request);
	}
	
	/**
	 * Every blog action goes to one endpoint. The request's action field is what tells the server
	 * which operation to run.
	 */
	public void sendBlogPostRequest(BlogPostAPIRequest request){
        ByteArrayEntity entity = null;
        try {
        	byte[] bytes = gson.toJson(request).toString().getBytes("UTF-8");
            entity = new ByteArrayEntity(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } 
		BlogPostCallback callback = new BlogPostCallback(this, BlogPostAPIResponse.class);
		this.apiClient.asyncPost(getActivity(), "json/BlogPostAPIService",
				entity,"application/json;charset=UTF-8", callback);	
	}

	public void onNotifySuccess(NotifyResponse response){
		Log.d(TAG, String.format("onBlogPostAPISuccess"));
		if(response.getNotifyInfos()!= null ){
			int i=0;
			for(NotifyInfo notify : response.getNotifyInfos()){
				if(Log.isLoggable(TAG, Log.DEBUG)){
					Log.d(TAG,String.format("m[%d]=[%s]", i++, notify));
				}
			}
		}
	}
	
	public void onNotifyFailure(int statusCode, Header[] headers,
			Throwable throwable, String errorResponse){
		Log.d(TAG, String.format("onBlogPostAPIFailure"));
		if(statusCode == 0){
			showErrorDialog();
		}else{
			Toast.makeText(currentActivity(), R.string.error_server, Toast.LENGTH_LONG).show();;
		}
		
	}
	
	public void sendNotifyRequest(NotifyRequest request){
        ByteArrayEntity entity = null;
        try {
        	byte[] bytes = gson.toJson(request).toString().getBytes("UTF-8");
            entity = new ByteArrayEntity(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } 
		NotifyCallback callback = new NotifyCallback(this, NotifyResponse.class);
		this.apiClient.asyncPost(getActivity(), "json/NotifyService",
				entity,"application/json;charset=UTF-8", callback);	
	}

    public void loadNotifications() {
        // Lists starting from id 0.
        listNotifications(0);
    }

	public void listNotifications(int listFromId){
		NotifyRequest request = new NotifyRequest();
		request.setAction(NotifyRequest.Action.LIST);
		request.setListFromId(listFromId);
		this.sendNotifyRequest(request);
	}
	public void syncNotifications(){
		NotifyRequest request = new NotifyRequest();
		request.setAction(NotifyRequest.Action.SYNC);
		this.sendNotifyRequest(request);
	}
	
	public void onMemberApiSuccess(MemberAPIResponse response){
		Log.d(TAG, String.format("onMemberAPISuccess"));
	}
	
	public void onMemberApiFailure(int statusCode, Header[] headers,
			Throwable throwable, String errorResponse){
		Log.d(TAG, String.format("onMemberAPIFailure"));
	}
	
	public void sendMemberRequest(MemberAPIRequest request){
        ByteArrayEntity entity = null;
        try {
        	byte[] bytes = gson.toJson(request).toString().getBytes("UTF-8");
            entity = new ByteArrayEntity(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } 
		MemberApiCallback callback = new MemberApiCallback(this, MemberAPIResponse.class);
		this.apiClient.asyncPost(getActivity(), "json/MemberAPIService",
				entity,"application/json;charset=UTF-8", callback);	
	}

    public void reportAbuse(int memberId, AbuseInfo info){
    	MemberAPIRequest request = new MemberAPIRequest();
        request.setMemberId(memberId);
        request.setAbuseInfo(info);
        request.setAction(MemberAPIRequest.Action.REPORT_ABUSE);
        sendMemberRequest(request);
    }

    public void setMemberBlocked(int memberId, boolean blocked) {

    	MemberAPIRequest request = new MemberAPIRequest();
        request.setMemberId(memberId);
        // One call covers both directions; the flag chooses BLOCK or UNBLOCK.
        request.setAction(blocked? MemberAPIRequest.Action.BLOCK : MemberAPIRequest.Action.UNBLOCK);
        sendMemberRequest(request);        
    }


    public void sendFriendInvitation(SendFIRequest request){
        ByteArrayEntity entity = null;
        try {
        	byte[] bytes = gson.toJson(request).toString().getBytes("UTF-8");
            entity = new ByteArrayEntity(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } 
        FriendInviteCallback callback = new FriendInviteCallback(this, SendFIResponse.class, request);
		this.apiClient.asyncPost(getActivity(), "json/pm/FIServiceV3/Invite",
				entity,"application/json;charset=UTF-8", callback);	
	}
	
	public void onFriendInviteSuccess(SendFIRequest request, SendFIResponse response){
		Log.d(TAG, String.format("onSigninRequestSuccess"));
		this.globalState.startSyncService();
	}
	public void onFriendInviteFailure(SendFIRequest request, int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
		Log.d(TAG, String.format("onSigninRequestFailure"));
		if(statusCode == 0){
			showErrorDialog();
		}else{
			Toast.makeText(currentActivity(), R.string.error_server, Toast.LENGTH_LONG).show();;
		}
	}
	public void onSystemInfoSuccess(SystemResponse response){
		Log.i(TAG, String.format("onSystemInfoSuccess"));
		// Promotion info is only logged here; only the app config is stored.
		if(response.getPromotionInfo()!=null){
			Log.i(TAG, String.format("promotionInfoIsNotNull"));
		}
		if(response.getAppConfigInfo()!=null){
			globalState.saveAppConfig(response.getAppConfigInfo());
		}
		
	}
	public void onSystemInfoFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse){
		Log.i(TAG, String.format("onSystemInfoFailure"));
	}
	public void loadSystemInfo(){
		SystemInfoCallback callback = new SystemInfoCallback(this, SystemResponse.class);
		this.apiClient.asyncGet("json/SystemService",
				callback);
	}
	public long countNewPms(){
		long pmCount = 0;
		Log.d(TAG, String.format("getNewPMCount()"));
		try {
			QueryBuilder<PersonalMessageEntry, Long> builder = personalMessageDao.queryBuilder();
			// A null readTime is what counts as unread. The column names in these queries must
			// match the entity's field names.
			builder.where().isNull("readTime");
			pmCount = builder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return pmCount;
		
	}

    public long countNewPmsFrom(int memberId){
        long pmCount = 0;
        Log.d(TAG, String.format("getNewPMCount()"));
        try {
            QueryBuilder<PersonalMessageEntry, Long> builder = personalMessageDao.queryBuilder();
            builder.where().isNull("readTime").and().eq("sender_id", memberId);
            pmCount = builder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return pmCount;

    }

    /**
     * Returns the entry with the highest id for the member, or null when there is none or the
     * query fails. The iterator is closed in finally so the database cursor is released even if
     * reading it throws.
     */
    public PersonalMessageEntry getLatestPersonalMessage(int id){
    	
    	PersonalMessageEntry entry = null;
    	
		CloseableIterator<PersonalMessageEntry> it; 
		try {
			it = personalMessageDao.queryBuilder().orderBy("id", false).where().eq("member_id", id).iterator();
		  try {
		    if(it.hasNext()){
		    	entry = it.next();
		    	Log.d(TAG, entry.getContent());
		    }
		  } finally {
		    it.close();
		  }
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return entry;
    }
	public long countNewFriendInvitations(){
		long fiCount = 0;
		Log.d(TAG, String.format("getNewFICount()"));
		try {
			QueryBuilder<FriendInvitationEntry, Long> builder = this.friendInvitationDao.queryBuilder();
			builder.where().isNull("readTime");
			fiCount = builder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return fiCount;
		
	}
	void showErrorDialog() {
		// Only the first error after onCreate or onActivityCreated can open the dialog, and not
		// while the activity is finishing. Later errors only raise the count. The count is not
		// reset when the dialog closes, so no second dialog appears until the fragment is set up
		// again.
		if(errorCount == 0 && ! this.getActivity().isFinishing()){
			if(errorDialog == null)
				errorDialog = dialogFactory.createErrorDialogBuilder().show();
		}
		errorCount++;
		
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the error dialog is handled here. Clearing the reference lets the same dialog
		// object be dropped.
		if(dialog.equals(errorDialog)) {
			dialog.dismiss();
			errorDialog = null;
		}
	}
	
	public void openImagePicker(){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 1 must match case 1 in onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
	}


    public void onUploadDialogAction(Bitmap bitmap, Matrix rotateMatrix) {

    }

	/**
	 * The positive button hands the resized bitmap and the matrix to onUploadDialogAction; cancel
	 * hands over two nulls. An override must accept both cases.
	 */
	public AlertDialog createUploadDialog (final Bitmap bitmap,
                                           final boolean isImageOk,  final Bitmap resized, final Matrix rotateMatrix){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.upload_photo_dialog, null);
		ImageView img = (ImageView)view.findViewById(R.id.imgUploadPhotoPreview);
		img.setImageBitmap(bitmap);
		img.postInvalidate();

	    // Add the buttons
		builder.setTitle(R.string.menu_profile_upload_photo)
			.setView(view)
	       .setPositiveButton(R.string.upload, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   onUploadDialogAction(resized, rotateMatrix);

	           }
	       })
           .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   // User cancelled the dialog
                   onUploadDialogAction(null,null);
               }
           });
		AlertDialog ret = builder.create();
		// Dialog buttons only exist once the dialog is shown, so the upload button's enabled state
		// is set in the show listener.
		ret.setOnShowListener(new DialogInterface.OnShowListener(){

			@Override
			public void onShow(DialogInterface dialog) {
				AlertDialog alert = (AlertDialog)dialog;
				alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isImageOk);
			}
		});
		return ret;
	}
	
	@Override
	public void onActivityResult(int requestCode,  int resultCode, Intent data){
		Uri uri = null;
		switch(requestCode){
		case 1: // image picker result
			// Only an OK result that carries data yields a URI. Anything else leaves uri null and
			// does nothing.
			if(data != null && resultCode == Activity.RESULT_OK){
				uri = data.getData();
			}
			if(uri != null){
					
				try{
					// Opening the stream checks that the content is reachable, and it is closed at
					// once. If the file is missing, its message is shown as a toast and the pick is
					// dropped.
					getActivity().getContentResolver().openInputStream(uri).close();
					
				}catch(IOException e){
					Toast.makeText(getActivity(), ""+ e.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				Bitmap resized;
				try {
					resized = BitmapUtils.decodeScaledFromUri(getActivity(), uri, 800);
				} catch (IOException e) {
					e.printStackTrace();
					resized = null;
				}
				
		    	final String realPath = BitmapUtils.getRealPathFromUri(getActivity(), uri);
		    	Log.d(TAG, "Path = "+realPath);
				int angle =0;
				Matrix rotateMatrix = new Matrix();
				// Without a file path no EXIF rotation can be read, so the matrix stays identity.
				if(realPath != null){
					angle = BitmapUtils.readExifRotation(realPath, 0);
					rotateMatrix.postRotate(angle);
				}
				
				Bitmap bitmap = null;
				try {
					bitmap = BitmapUtils.decodeScaledFromUri(getActivity(), uri, 800);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(resized == null){
					return;
				}
				Log.d(TAG, "onActivityResult: width = "+resized.getWidth()+ ", Height = " +resized.getHeight());
				// Measured on the decoded bitmap, which is capped near 800. An image under 200 px
				// on either side, such as 150 x 1000, still gets a preview but its upload button
				// is disabled.
				boolean shouldBlockUpload = (resized.getWidth() <200 || resized.getHeight()<200);
				uploadDialog = createUploadDialog(bitmap, !shouldBlockUpload, resized, rotateMatrix);
				uploadDialog.show();

				
			}
			break;
		}
		
	}
    public void setScreenTitle(String title) {
    	this.title = title;
    }


	
    public void showAlertResource(int resourceId) {
        showAlert(this.getString(resourceId));
    }

    protected void showAlert(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(text);
        builder.setNeutralButton(R.string.confirm, null);

        Log.d(TAG, "Showing alert dialog: " + text);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    public void setTextColorForBackground(TextView textView, int color) {
        // Values above 128 get black text; 128 and below get white.
        if (color > 128) {
            textView.setTextColor(getActivity().getResources().getColor(R.color.black));
        }
        else {
            textView.setTextColor(getActivity().getResources().getColor(R.color.white));
        }
    }

}
