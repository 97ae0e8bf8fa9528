/*
 * Base activity that gives its subclasses ORMLite DAOs, calls to the JSON services and image
 * downloads through ApiClient, and a photo-pick and upload flow. Each network method builds a
 * request, serializes it with the shared GSON and hands a response handler that reports back
 * through one of the on...Success, on...Failure or on...Error hooks; here those hooks only log, or
 * show the shared error dialog or a toast. onCreate must run first because it sets the DAOs,
 * dialogFactory and globalState the other methods use. A local sync receiver is live only between
 * onResume and onPause. A picked image goes from openImageChooser to onActivityResult, then to
 * createUploadPhotoDialog, and its Upload button calls the empty onFacesDetected hook.
 */
package com.fm.android.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.FaceDetector;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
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
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.model.PersonalMessageEntry;
import com.fm.android.net.ApiClient;
import com.fm.android.pm.SimpleDataEntry;
import com.fm.android.service.SyncService;
import com.fm.service.MemberAPIRequest;
import com.fm.service.MemberAPIResponse;
import com.fm.service.MemberInfo;
import com.fm.service.PhotoAPIRequest;
import com.fm.service.PhotoAPIResponse;
import com.fm.service.SigninRequest;
import com.fm.service.SigninResponse;
import com.fm.service.ViewProfileResponse;
import com.fm.service.pm.SendFIRequest;
import com.fm.service.pm.SendFIResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;

public class OrmLiteActivity extends OrmLiteBaseActivity<DatabaseHelper> implements DialogInterface.OnClickListener {
	static final String TAG = OrmLiteActivity.class.getSimpleName();
	/**
	 * One Gson shared by every request below; the date pattern applies to Date fields both when
	 * writing requests and when parsing responses.
	 */
	public static final Gson	GSON = new GsonBuilder().setDateFormat("yyyyMMdd'T'HH:mm:ss.SSSZ").create();
	public ErrorDialogHelper dialogFactory;
	
	protected RuntimeExceptionDao<BrowseHistoryEntry, Integer> browseHistoryDao = null;
	public RuntimeExceptionDao<ConversationListEntry, Integer> conversationListDao = null;
	protected RuntimeExceptionDao<FavoriteListEntry, Integer> favoriteListDao = null;
	public RuntimeExceptionDao<MemberInfoEntry, Integer> memberInfoDao = null;
	public RuntimeExceptionDao<PersonalMessageEntry, Long> personalMessageDao = null;
	protected RuntimeExceptionDao<SimpleDataEntry, Integer> pmDao = null;
	public RuntimeExceptionDao<FriendInvitationEntry, Long> friendInvitationDao;
	
	public GlobalState globalState;
	
	public com.fm.android.display.ImageLoader imageLoader;
	ProgressDialog progressDialog;
	/**
	 * Gets the sync lists broadcast locally; a null or empty list is skipped, so the handle hooks
	 * only ever see lists with at least one entry.
	 */
	private BroadcastReceiver syncReceiver = new SyncService.Receiver() {

		@Override
		public void onListsReceived(List<PersonalMessageEntry> newPmdList, List<FriendInvitationEntry> newFIdList) {
			// Logs -1 for a null list so that it can be told apart from an empty one.
			Log.d(TAG, String.format("newPmdListSize =[%d]", newPmdList == null ? -1 : newPmdList.size()));
			if (null != newPmdList && newPmdList.size() > 0) {
				handlePersonalMessages(newPmdList);
			}
			if (null != newFIdList && newFIdList.size() > 0) {
				handleFriendInvitations(newFIdList);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoader(this);
		dialogFactory = new ErrorDialogHelper(this, this);
		globalState = (GlobalState) getApplication();
		
		// getHelper() works only after super.onCreate has set up the ORMLite helper; the count and
		// latest-message queries below rely on these DAOs being set.
		memberInfoDao = getHelper().getMemberInfoDao();
		personalMessageDao = getHelper().getPmEntryDao();
		conversationListDao = getHelper().getConversationListDao();
		friendInvitationDao = getHelper().getFIEntryDao();
		// The error counter restarts with each new activity instance, so each instance can show
		// the error dialog once.
		errorCount = 0;
		
	}
	
	/**
	 * Returns this activity; used below as the Context for dialogs, layout inflation, the content
	 * resolver and the API posts.
	 */
	public Activity getActivity(){
		return this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The broadcast action string must match the one SyncService sends; the receiver is
		// registered here and removed in onPause, so lists arrive only while the activity is in
		// the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, new IntentFilter("SyncServiceBroadcast"));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
	}
	
	/**
	 * Null entries are skipped, so callers can pass views that a layout does not contain.
	 */
	protected void hideViews(View... views) {
		for (int i = 0; i < views.length; i++) {
			if (views[i] != null) {
				views[i].setVisibility(View.GONE);
			}
		}
	}

	protected void showViews(View... views) {
		for (int i = 0; i < views.length; i++) {
			if (views[i] != null) {
				views[i].setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Empty hooks called from syncReceiver.
	 */
	void handlePersonalMessages(List<PersonalMessageEntry> newPmdList) { }
	void handleFriendInvitations(List<FriendInvitationEntry> newFIdList) { }
	
	/**
	 * Each view gets its own one-second fade from transparent to opaque, started at once.
	 */
	public void fadeInViews(View... views) {
		for (int i = 0; i < views.length; i++) {
			AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
			fade.setDuration(1000);
			fade.setRepeatCount(0);
			views[i].setAnimation(fade);
			fade.startNow();
		}
	}
	
	/**
	 * The default client is used with relative service paths such as "json/signinservice", while
	 * imageClient is given full photo URLs.
	 */
	ApiClient apiClient = ApiClient.getDefaultInstance();

	/**
	 * The raw ApiClient used for image downloads; the ImageLoader instance is imageLoader.
	 */
	ApiClient imageClient = ApiClient.getRawInstance();
	ImageCache imageCache = ImageCache.getInstance();
	
	public final String[] imageMimeTypes = {"image/png", "image/jpeg"};
	
	/**
	 * The same handler type serves thumbnails and full photos; the boolean argument is the only
	 * difference from loadPhoto.
	 */
	public void loadPhotoTbThumbnail(final MemberInfo profile) {
		ImageResponseHandler handler = new ImageResponseHandler(this, profile, true);
		imageClient.asyncGet(profile.getPhotoTbUrl(), handler);
	}
		
	public void onThumbnailSuccess(MemberInfo profile, byte[] fileData) {
		Log.d(TAG, String.format("onThumbnailSuccess(), MemberInfo.id=[%d], filddData.length", profile.getId(), (null != fileData ? fileData.length : -1)));
	}

	public void loadPhoto(final MemberInfo profile) {
		ImageResponseHandler handler = new ImageResponseHandler(this, profile, false);
		imageClient.asyncGet(profile.getPhotoUrl(), handler);		
	}
	
	public void onPhotoSuccess(MemberInfo profile, byte[] fileData) {
		Log.d(TAG, String.format("onPhotoSuccess(), MemberInfo.id=[%d], filddData.length", profile.getId(), (null != fileData ? fileData.length : -1)));
	}

	/**
	 * Downloads an image by URL alone, with no member attached to the handler.
	 */
	public void loadPhotoUrl(final String url) {
		ImageResponseHandler handler = new ImageResponseHandler(this, url);
		imageClient.asyncGet(url, handler);		
	}
	
	public void onPhotoUrlSuccess(final String url, byte[] fileData) {
		Log.d(TAG, String.format("onPhotoSuccess(), url=[%s], filddData.length=[%d]", url, (null != fileData ? fileData.length : -1)));
	}


	
	/**
	 * The request path carries no id; info is given only to the handler, so the callbacks can tell
	 * which member the response is for.
	 */
	public void loadProfile(MemberInfo info) {
		ViewProfileResponseHandler handler = new ViewProfileResponseHandler(this, ViewProfileResponse.class, info);
		
		apiClient.asyncGet("json/viewProfileService", handler);
	}

	/**
	 * Builds a MemberInfo holding only the id so that the callbacks get the same kind of argument
	 * as in loadProfile.
	 */
	public void loadProfileById(int id) {
		MemberInfo info = new MemberInfo();
		info.setId(id);
		ViewProfileResponseHandler handler = new ViewProfileResponseHandler(this, ViewProfileResponse.class, info);
		
		apiClient.asyncGet("json/viewProfileService/" + id, handler);
	}

	public void onViewProfileSuccess(MemberInfo info, ViewProfileResponse response) {
		Log.d(TAG, String.format("onViewProfileRequestSuccess"));
	}
	
	public void onViewProfileError(MemberInfo info, ViewProfileResponse response) {
		Log.d(TAG, String.format("onViewProfileRequestError"));
	}
	
	/**
	 * A status code of 0 shows the shared error dialog; any other code shows a long server-error
	 * toast. The sign-in, upload, description and invite failure hooks follow the same rule.
	 */
	public void onViewProfileFailure(MemberInfo info, int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
		Log.d(TAG, String.format("onViewProfileRequestFailure"));
		
		if (statusCode == 0){
			showErrorDialog();
		}
		else{
			Toast.makeText(getApplicationContext(), R.string.error_server, Toast.LENGTH_LONG).show();			
		}
	}
	
	/* Sign in Methods Here Use SigninResponseHandler class to handle Result from Server.*/

	public void signin(SigninRequest request) {
		// The request is posted as JSON text; if encoding throws, the stack trace is printed and s
		// stays null, and that null entity is still passed to asyncPost.
		SigninResponseHandler handler = new SigninResponseHandler(this, SigninResponse.class);
		
		String signinRequestJson = GSON.toJson(request);
		StringEntity s = null;
		
		try {
		    s = new StringEntity(signinRequestJson);
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		}

		apiClient.asyncPost(getActivity(), "json/signinservice", s, "application/json", handler);
	}

	public void onSigninSuccess(SigninResponse response) {
		Log.d(TAG, String.format("onSigninRequestSuccess"));
	}
	
	public void onSigninFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
		Log.d(TAG, String.format("onSigninRequestFailure"));
		
		if (statusCode == 0){
			showErrorDialog();
		}
		else{
			Toast.makeText(getApplicationContext(), R.string.error_server, Toast.LENGTH_LONG).show();			
		}
	}
	/* Upload Photo methods */
	public void uploadPhoto(Bitmap bitmap, Matrix matrix, int faceCount) {
		scaleAndUploadPhoto(bitmap, matrix, faceCount, "json/uploadPhotoService");
	}
	
	/**
	 * The arguments are reordered into deletePhoto(url, id, filename); the photo is identified to
	 * the server by id, while the filename only goes to the handler.
	 */
	public void deleteMorePhoto(String filename, long photoId) {
		deletePhoto("json/uploadMorePhotoService", photoId, filename);
		
	}

	public void updateMorePhotoDescription(String filename, long photoId, String description) {
		updatePhotoDescription("json/uploadMorePhotoService", photoId, filename, description);
	}

	/**
	 * Does nothing for a null bitmap. Otherwise it scales, rotates, JPEG-encodes at quality 80,
	 * Base64-encodes and posts the image as an ADD request with the face count.
	 */
	public void scaleAndUploadPhoto(Bitmap bitmap, Matrix matrix, int faceCount, String url) {
		if (null == bitmap) return;
		
		Bitmap resized = bitmap;
		int outWidth = bitmap.getWidth();
		int outHeight = bitmap.getHeight();

		int minOrg = Math.min(outWidth, outHeight);
		int maxOrg = Math.max(outWidth, outHeight);
		
		// Scale so that the shorter side is at most 800 pixels
		if (minOrg > 800) {
			// For example, a 1600x1200 photo has minOrg 1200, so the factor is 800/1200 ≈ 0.667
			// and it is scaled to 1066x800; a 1000x700 photo is sent at its own size.
			float factor = 800.0f / (float) minOrg;
			int width = (int) (outWidth * factor);
			int height = (int) (outHeight * factor);
			Log.d(TAG, String.format("Factor  = " + factor + " Size = " + height + " x " + width));
			
			resized = Bitmap.createScaledBitmap(bitmap, width, height, true);
		} else {
			Log.d(TAG, String.format("No resize needed"));
		}
		
		// The matrix is applied after scaling, so a 90-degree rotation turns the 1066x800 image
		// into 800x1066.
		Bitmap rotated = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(), resized.getHeight(), matrix, true);
		
		Log.d(TAG, String.format("new dimension = %d,%d", rotated.getWidth(), rotated.getHeight()));
		
		// Starting capacity of 1 MiB; ByteArrayOutputStream grows past it if the JPEG is larger.
		int capacity = 1024*1024;
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream(capacity);
		rotated.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		// This local default instance shadows the apiClient field.
		ApiClient apiClient = ApiClient.getDefaultInstance();

		// Base64.DEFAULT breaks the output into lines; the string is the whole image payload of
		// the request.
		String base64String = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
			
		com.fm.service.PhotoAPIRequest request = new com.fm.service.PhotoAPIRequest(base64String);
		request.setAction(com.fm.service.PhotoAPIRequest.Action.ADD);
		request.setFaceCount(faceCount);
		String jsonRequest = GSON.toJson(request);
	
		// The indeterminate dialog is kept in the progressDialog field; nothing in this method
		// dismisses it.
		progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.uploading), true);
		// The handler gets the original, unscaled bitmap, so the upload callbacks get back what
		// the caller passed in.
		PhotoResponseHandler handler = new PhotoResponseHandler(this, com.fm.service.PhotoAPIResponse.class, bitmap);
		apiClient.asyncPostJson(getActivity(), url, jsonRequest, handler);
	}
	
		public void deletePhoto(String url, long id, String filename) {
		ApiClient apiClient = ApiClient.getDefaultInstance();

		// The DELETE action is set both by the constructor and by the setter; only the photo id
		// goes into the request body.
		com.fm.service.PhotoAPIRequest request = new com.fm.service.PhotoAPIRequest(com.fm.service.PhotoAPIRequest.Action.DELETE);
		request.setAction(PhotoAPIRequest.Action.DELETE);
		request.setPhotoId(id);
		String jsonRequest = GSON.toJson(request);
	
		// id and filename are kept by the handler so onDeletePhotoSuccess can name the deleted
		// photo.
		PhotoResponseHandler handler = new PhotoResponseHandler(this, PhotoAPIResponse.class, id, filename);
		apiClient.asyncPostJson(getActivity(), url, jsonRequest, handler);
	}
		
	public void onUploadPhotoSuccess(final Bitmap bitmap, PhotoAPIResponse response) {
		Log.d(TAG, String.format("onUploadPhotoSuccess"));
	}
	
	public void onUploadPhotoReject(final Bitmap bitmap, PhotoAPIResponse response) {
		Log.d(TAG, String.format("onUploadPhotoReject"));
	}
	
	public void onUploadFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
		Log.d(TAG, String.format("onSigninRequestFailure"));
		if (statusCode == 0){
			showErrorDialog();
		}
		else{
			Toast.makeText(getApplicationContext(), R.string.error_server, Toast.LENGTH_LONG).show();			
		}
	}
	
	public void onDeletePhotoSuccess(final long photoId, final String filename, PhotoAPIResponse response) {		
		Log.d(TAG, String.format("onSigninRequestSuccess"));
	}
	
	public void updatePhotoDescription(String url, long id, String filename, String desc) {
		ApiClient apiClient = ApiClient.getDefaultInstance();

		// Like deletePhoto, but the request also carries the new description, and the handler
		// keeps it together with the id and filename.
		PhotoAPIRequest request = new PhotoAPIRequest(PhotoAPIRequest.Action.UPDATE_DESC);
		request.setAction(PhotoAPIRequest.Action.UPDATE_DESC);
		request.setPhotoId(id);
		request.setDesc(desc);
		String jsonRequest = GSON.toJson(request);
	
		PhotoResponseHandler handler = new PhotoResponseHandler(this, PhotoAPIResponse.class, id, filename, desc);
		apiClient.asyncPostJson(getActivity(), url, jsonRequest, handler);
	}
	
	public void onUpdatePhotoDescSuccess(final long photoId, final String filename, PhotoAPIResponse response) {		
		Log.d(TAG, String.format("onSigninRequestSuccess"));
	}
	
	public void onUpdatePhotoDescFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
		Log.d(TAG, String.format("onSigninRequestFailure"));
		if (statusCode == 0){
			showErrorDialog();
		}
		else{
			Toast.makeText(getApplicationContext(), R.string.error_server, Toast.LENGTH_LONG).show();			
		}
	}
	/***********************************
	 * MemberAPIService
	 ***********************************/

	public void onMemberApiSuccess(MemberAPIResponse response) {
		Log.d(TAG, String.format("onMemberAPISuccess"));
	}
	
	public void onMemberApiFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
		Log.d(TAG, String.format("onMemberAPIFailure"));
	}

	/**
	 * The JSON is sent as UTF-8 bytes with a content type that states the charset; if encoding
	 * throws, entity stays null and the post is still made.
	 */
	public void sendMemberApiRequest(MemberAPIRequest request) {
			ByteArrayEntity entity = null;
			
			try {
			    String requestJson = GSON.toJson(request);

			    byte[] rawJsonBytes = requestJson.toString().getBytes("UTF-8");
			    entity = new ByteArrayEntity(rawJsonBytes);
			    
			} catch (UnsupportedEncodingException e) {
			    e.printStackTrace();
			}
	
			MemberApiResponseHandler handler = new MemberApiResponseHandler(this, MemberAPIResponse.class);
			apiClient.asyncPost(getActivity(), "json/MemberAPIService", entity, "application/json;charset=UTF-8", handler);

	}

	public void setMemberBlocked(int memberId, boolean blocked) {
		MemberAPIRequest request = new MemberAPIRequest();
		request.setMemberId(memberId);
		
		// true maps to BLOCK and false to UNBLOCK for the same member id.
		request.setAction(blocked ? MemberAPIRequest.Action.BLOCK : MemberAPIRequest.Action.UNBLOCK);
		sendMemberApiRequest(request);
	}
	
	public void sendFriendInvite(SendFIRequest request) {
		ByteArrayEntity entity = null;
		
		try {
		    // Same UTF-8 byte encoding as sendMemberApiRequest; the request object also goes to
		    // the handler so that both callbacks get it back.
		    entity = new ByteArrayEntity(GSON.toJson(request).toString().getBytes("UTF-8"));
		    
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		}
		SendFIResponseHandler handler = new SendFIResponseHandler(this, SendFIResponse.class, request);
		apiClient.asyncPost(getActivity(), "json/pm/FIServiceV3/Invite", entity, "application/json;charset=UTF-8", handler);
	}
	
	public void onFriendInviteSuccess(SendFIRequest request, SendFIResponse response){
		Log.d(TAG, String.format("onSigninRequestSuccess"));
		
		// After an invite is accepted by the server, globalState.startSyncService() starts a sync.
		globalState.startSyncService();
	}
	public void onFriendInviteFailure(SendFIRequest request, int statusCode, Header[] headers, Throwable throwable, String errorResponse){
		Log.d(TAG, String.format("onSigninRequestFailure"));
		if (statusCode == 0){
			showErrorDialog();
		}
		else{
			Toast.makeText(getApplicationContext(), R.string.error_server, Toast.LENGTH_LONG).show();			
		}
	}
	
	public long getNewPmCount() {
		Log.d(TAG, String.format("getNewPMCount()"));
		long count = 0L;
		try {
			// Counts personal messages whose readTime column is null; returns 0 if the query
			// throws.
			count = personalMessageDao.queryBuilder().where().isNull("readTime").countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	public long getNewPmCountForMember(int memberId) {
		Log.d(TAG, String.format("getNewPMCount()"));
		long count = 0L;
		try {
			// Same unread count, limited to rows whose member_id matches; for example, three
			// unread messages from member 7 and two from others give 3 for memberId 7.
			count = personalMessageDao.queryBuilder().where().isNull("readTime").and().eq("member_id", memberId).countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	public PersonalMessageEntry getLatestPmForMember(int memberId) {
		PersonalMessageEntry result = null;
		CloseableIterator<PersonalMessageEntry> iterator = null;
		try {
			// Orders by id descending so that the first row is the one with the highest id for
			// this member.
			iterator = personalMessageDao.queryBuilder().orderBy("id", false).where().eq("member_id", memberId).iterator();
			if (iterator.hasNext()) {
				result = iterator.next();
				Log.d(TAG, String.valueOf(result.getContent()));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (iterator != null) {
				try {
					iterator.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public long getNewFriendInviteCount() {
		Log.d(TAG, String.format("getNewFICount()"));
		long count = 0L;
		try {
			// Counts friend invitations whose readTime is null; returns 0 if the query throws.
			count = friendInvitationDao.queryBuilder().where().isNull("readTime").countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/* Display Error Dialog when network error happen. */
	
		AlertDialog errorDialog;
		/**
		 * Number of showErrorDialog calls since onCreate; it is only ever incremented after that.
		 */
		int errorCount;
		
		/**
		 * A dialog is created only when the counter is still 0 and none is open, so only the first
		 * failure after onCreate shows one; later calls only raise the counter.
		 */
		void showErrorDialog() {
			if((errorCount == 0) && (errorDialog == null)) {
				errorDialog = dialogFactory.createErrorDialogBuilder().show();
			}
			
			errorCount++;
		}
		
		/**
		 * Handles clicks for the dialogs dialogFactory builds with this activity as listener; only
		 * the current error dialog is dismissed and its reference cleared.
		 */
		public void onClick(DialogInterface dialog, int which) {
			if(dialog.equals(errorDialog)) {
				dialog.dismiss();
				errorDialog = null;
			}
		}
		
		/**
		 * Request code 1 here must match the case in onActivityResult.
		 */
		public void openImageChooser () {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");

			Intent chooser = Intent.createChooser(intent, "File Chooser");

			getActivity().startActivityForResult(chooser,
					1);
		}
		protected AlertDialog photoDialog;
		
		public void onFacesDetected(Bitmap bitmap, Matrix matrix, FaceDetector.Face[] faces) {
			
		}
		
		/**
		 * bitmap is shown as the preview and used for face detection, while uploadBitmap and
		 * matrix are only passed on; the negative button calls the hook with three nulls, so an
		 * override has to handle nulls.
		 */
		public android.app.AlertDialog createUploadPhotoDialog(final Bitmap bitmap, final boolean isLargeEnough, final Bitmap uploadBitmap, final Matrix matrix) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
			 
			 View view = getActivity().getLayoutInflater().inflate(R.layout.upload_photo_dialog, null);
			 ImageView imageView = (ImageView)view.findViewById(R.id.imgUploadPhotoPreview);
			 TextView txtError = (TextView) view.findViewById(R.id.txt_error);
			 
			 if (isLargeEnough){
				 txtError.setVisibility(View.GONE);
			 }
			 else{
				 txtError.setVisibility(View.VISIBLE);
			 }
			 // Faces are found on the preview bitmap, before the dialog is shown, and the array is
			 // captured for the Upload button.
			 final FaceDetector.Face[] faces = BitmapUtils.detectFaces(bitmap, 20);
			 Log.d(TAG, "createUploadPhotoDialog: faces = " + faces.length);
			 
			 imageView.setImageBitmap(bitmap);
			 imageView.postInvalidate();
			 dialogBuilder.setTitle(R.string.menu_profile_upload_photo).setView(view)
			 .setPositiveButton(R.string.upload, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   onFacesDetected(uploadBitmap, matrix, faces);
				           }
				       })
				       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   onFacesDetected(null, null, null);
				           }
				       });
			 android.app.AlertDialog dialog = dialogBuilder.create();
			 // The upload button is only enabled when the photo is large enough
			 dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialog) {
					((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isLargeEnough);
				}
			});
			 return dialog;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			android.net.Uri selectedImageUri = null;
			// Only the image chooser's request code is handled; any other code does nothing.
			switch (requestCode) {
			case 1:
				if (data != null && resultCode == RESULT_OK) {
					selectedImageUri = data.getData();
				}

				if (null != selectedImageUri) {
					// Opening the stream only checks that the chosen content is readable, so it is
					// closed at once. A FileNotFoundException shows a toast and abandons the pick.
					try {
						final InputStream imageStream = getActivity().getContentResolver().openInputStream(selectedImageUri);
						imageStream.close();
					} catch (IOException e) {
						Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
						break;
					}
					
					Bitmap bitmap = null;
					try {
						// Decoded scaled with 800 as the size argument; this bitmap decides
						// isLargeEnough and is the one passed on for upload.
						bitmap = BitmapUtils.decodeScaledFromUri(getActivity(), selectedImageUri, 800);
					} catch (IOException e) {
						e.printStackTrace();
					}
					String path = BitmapUtils.getRealPathFromUri(getActivity(), selectedImageUri);
					Log.d(TAG, String.format("Path = " + path));
					Matrix matrix = new Matrix();
					if (path!= null) {
						// EXIF rotation is read only when the Uri resolves to a file path, with 0
						// as the default; the matrix holds the rotation and the preview stays
						// unrotated.
						int rotation = BitmapUtils.readExifRotation(path, 0);
						matrix.postRotate(rotation);
					}
					Bitmap scaledPhoto = null;
					try {
						// A second decode with the same arguments, used as the dialog preview and
						// for face detection.
						scaledPhoto = BitmapUtils.decodeScaledFromUri(getActivity(), selectedImageUri, 800);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// An image that cannot be decoded is dropped.
					if (bitmap == null) {
						break;
					}
					Log.d(TAG, "onActivityResult: width = " + bitmap.getWidth() + ", Height = " + bitmap.getHeight());
					boolean isLargeEnough = true;
					// Both sides must be at least 200 pixels; a 640x180 image fails, so the dialog
					// shows the error text and disables Upload.
					if ((bitmap.getWidth() < 200 ||  bitmap.getHeight() < 200)) {
						isLargeEnough = false;
					} else {
						isLargeEnough = true;
					}
					photoDialog = createUploadPhotoDialog(scaledPhoto, isLargeEnough, bitmap, matrix);
					photoDialog.show();
				}
			}
		}
		
		protected void showAlertResource(int resource) {
			showAlert(getString(resource));
		}
		
		protected void showComplaint(String message) {
			Log.e(TAG, "**** Complain: " + message);
			showAlert(message);
		}
		
		/**
		 * The neutral button has no listener, so tapping it just closes the dialog.
		 */
		protected void showAlert(String message) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setNeutralButton(R.string.confirm, null);
			Log.d(TAG, "Showing alert dialog: " + message);
			builder.create().show();
		}

}
