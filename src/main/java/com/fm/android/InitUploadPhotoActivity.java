/*
 * Fetches the signed-in user's profile picture from Google+ (sign-in type 1) or Facebook (any
 * other type), skips each provider's default image, shows a rounded copy, counts faces in the
 * original and uploads it; the user can also pick an image through the chooser. Whichever loader
 * runs sets photoUrl before starting the request, because the shared photoHandler reads it to
 * judge the default photo. onStart creates and loads memberInfoEntry, and the thumbnail and
 * photo-URL callbacks write into it, so they rely on onStart having run first. Once a thumbnail
 * arrives it is cached, stored and displayed, and the select button gives way to select-new and
 * confirm.
 */
package com.fm.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.FaceDetector;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fm.android.cache.ImageCache;
import com.fm.android.display.BitmapUtils;
import com.fm.android.framework.OrmLiteActivity;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.net.ApiClient;
import com.fm.service.MemberInfo;
import com.fm.service.PhotoAPIResponse;
import com.fm.service.ViewProfileResponse;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.BinaryHttpResponseHandler;

import org.apache.http.Header;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class InitUploadPhotoActivity extends OrmLiteActivity {
    static final String TAG = InitUploadPhotoActivity.class.getSimpleName();
    /**
     * Gson whose dates use the pattern yyyyMMdd'T'HH:mm:ss.SSSZ: compact date, a literal T, time
     * with milliseconds, then a numeric zone offset.
     */
    public final static Gson gson = new GsonBuilder().setDateFormat("yyyyMMdd'T'HH:mm:ss.SSSZ").create();

    private TextView moreInfoText;

    MemberInfo memberInfo;
    ImageView profileImage;
    private View selectNewButton;
    private View cancelButton;
    GooglePlusSignIn googlePlusClient;
    FacebookClient facebookClient;
    private View deleteButton;
    MemberInfoEntry memberInfoEntry;
    private View selectButton;
    Person googlePerson;
    /**
     * Written by loadGooglePlusPhoto or onFacebookPictureRetrieved just before the download
     * starts, and read back in photoHandler to decide whether the bytes are the provider's default
     * picture.
     */
    String photoUrl;
    Bitmap photo = null;
    private View confirmButton;
    private View skipButton;
    /**
     * Used with the full image URLs the providers return, while the profile request in onStart
     * goes through the default instance with a relative service path.
     */
    ApiClient apiClient = ApiClient.getRawInstance();
    /**
     * Shared download handler for both providers: decode, reject default photos, show a rounded
     * copy, count faces, then upload the unrounded bitmap.
     */
    BinaryHttpResponseHandler photoHandler = new BinaryHttpResponseHandler() {
        @Override
        public void onSuccess(byte[] binaryData) {
            if (binaryData != null) {
                Log.d(TAG, String.format("get google plus image success. length = %d", binaryData.length));
                final Bitmap orgPhoto = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                // The default check gets both the URL and the raw bytes, so it can judge by
                // either.
                boolean defaultPhoto = GooglePlusSignIn.isDefaultPhoto(photoUrl, binaryData);
                if (!defaultPhoto) {
                    // Only the displayed copy is rounded; orgPhoto stays square for face detection
                    // and upload.
                    Bitmap roundedPhoto = BitmapUtils.toRoundedCorners(orgPhoto);
                    profileImage.setImageBitmap(roundedPhoto);
                    profileImage.postInvalidate();
                    fadeInViews(profileImage);
                    FaceDetector.Face[] faces = BitmapUtils.detectFaces(orgPhoto, 20);
                    Log.d(TAG, "createUploadPhotoDialog: faces = " + faces.length);
                    // -1 marks a null detection result, so it stays distinct from a real count of
                    // 0 faces.
                    int faceCount = faces == null ? -1 : faces.length;
                    // No matrix is passed here, unlike the chooser path in onFacesDetected, which
                    // forwards its transform.
                    uploadPhoto(orgPhoto, null, faceCount);
                } else {
                    Log.d(TAG, String.format("Default photo, don't use it."));
                }
            } else {
                Log.d(TAG, String.format("get google plus image onsuccess, data is null"));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
            // A failed download is only logged; the profile image stays as it was and nothing is
            // uploaded.
            Log.e(TAG, String.format("failed to get image, statusCode = %d", statusCode), error);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // sign-in type 1 is Google+, anything else uses Facebook
        if (globalState.getSignInType() == 1) {
            googlePlusClient = new GooglePlusSignIn(this);
            googlePlusClient.setListener(new ConnectionListener() {
                @Override
                public void onConnected() {
                    loadGooglePlusPhoto();
                }

            });
            // The photo load starts in onConnected, so it runs only after connect() in onStart, or
            // the one after a resolution, has succeeded.
            googlePlusClient.buildClient();
        } else {
            facebookClient = new FacebookClient();
        }

        globalState.trackScreen("/" + InitUploadPhotoActivity.class.getSimpleName());
        Log.i(TAG, "instacne created");
        // The layout must be set before any findViewById call below, which would otherwise return
        // null.
        setContentView(R.layout.init_upload_photo);

        selectNewButton = findViewById(R.id.btnSelectNew);
        selectButton = findViewById(R.id.btnSelect);
        cancelButton = findViewById(R.id.btnCancel);
        deleteButton = findViewById(R.id.btnDelete);
        skipButton = findViewById(R.id.btnSkipNow);
        confirmButton = findViewById(R.id.btnConfirmAndDone);
        // Select-new and confirm stay hidden until onPhotoUrlSuccess shows them after a successful
        // upload.
        hideViews(selectNewButton);
        hideViews(confirmButton);

        moreInfoText = (TextView) findViewById(R.id.txtMoreAboutUploadPhoto);

        profileImage = (ImageView) findViewById(R.id.imgProfilePhotoTb);

        ImageCache.getInstance();

        // Confirm and skip both open MainActivity and finish, so Back does not return to this
        // screen.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InitUploadPhotoActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageChooser();
            }
        });

        selectNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageChooser();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InitUploadPhotoActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        moreInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InitUploadPhotoActivity.this, WebActivity.class);
                // The help page URL is the configured server base URL plus a fixed static-page
                // path.
                intent.putExtra("URL", getString(R.string.server_base_url) + "m/staticpage/aboutuploadphoto");
                startActivity(intent);
            }
        });

    }

    /**
     * Runs each time the screen becomes visible, so the provider photo is fetched again after
     * every return from the background.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (globalState.getSignInType() == 1) {
            googlePlusClient.connect();
        } else {
            // The Facebook picture JSON comes back through the callback and is parsed in
            // onFacebookPictureRetrieved.
            facebookClient.fetchPicture(new Callback<JSONObject>() {
                @Override
                public void onResult(JSONObject result) {
                    onFacebookPictureRetrieved(result);
                }
            });
        }


        Integer memberId = ImageCache.getInstance().getMemberId();
        memberInfoEntry = new MemberInfoEntry(memberId, null, 0);
        // createIfNotExists makes sure a row exists for this member, and refresh then loads any
        // stored thumbnail and URL into the entry that later callbacks update.
        memberInfoDao.createIfNotExists(memberInfoEntry);
        memberInfoDao.refresh(memberInfoEntry);

        deleteButton.setVisibility(View.GONE);

        memberInfo = ImageCache.getInstance().getMemberInfo();
        // The app's state loads the member's profile, which a sign-in has not fetched yet.
        ApiClient.getDefaultInstance().asyncGet("json/viewProfileService",
                new ViewProfileResponseHandler(globalState, ViewProfileResponse.class, null));
        // Status string: no cached MemberInfo or an empty thumbnail URL gives incomplete, an
        // approved photo gives completed, and anything else gives pending approval.
        int rst;

        if (memberInfo != null) {
            if(StringUtils.isEmpty(memberInfo.getPhotoTbUrl())) {
                rst = R.string.incomplete;
            } else {
                if (memberInfo.isPhotoApproved()) {
                    rst = R.string.completed;
                } else {
                    deleteButton.setVisibility(View.GONE);
                    rst = R.string.pending_approval;
                }
            }

        } else {
            rst = R.string.incomplete;
        }

        TextView txtPhotoStatus = (TextView) findViewById(R.id.txtPhotoStatus);
        txtPhotoStatus.setText(rst);
    }

    /**
     * Disconnect pairs with the connect in onStart; the Facebook path holds no connection, so
     * nothing is released for it.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (googlePlusClient != null) {
            googlePlusClient.disconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the Google+ resolution that googlePlusClient started.
        if (requestCode == 0 && googlePlusClient != null) {
            googlePlusClient.onResolutionResult(resultCode == RESULT_OK);
        }
    }

    /**
     * Chooser path: the detected-face bitmap is uploaded with its matrix, and a null face array
     * becomes a count of -1 as in photoHandler.
     */
    @Override
    public void onFacesDetected(Bitmap faceDetectedPhoto, Matrix matrix, FaceDetector.Face[] faces) {
        if (faceDetectedPhoto != null) {
            int faceCount = (faces == null ? -1 : faces.length);
            uploadPhoto(faceDetectedPhoto, matrix, faceCount);
        }
    }

    /**
     * Acts only when the result is for the very MemberInfo object read from the cache in onStart;
     * results for any other instance are ignored. A null payload shows a toast instead.
     */
    @Override
    public void onThumbnailSuccess(MemberInfo memberInfo, byte[] binary) {
        if (memberInfo == this.memberInfo) {
            if (binary != null) {
                this.memberInfo.setPhotoTb(binary);
                // The URL comes from the cached member, so the stored row keeps thumbnail bytes
                // and URL matched.
                memberInfoEntry.setPhotoTbUrl(this.memberInfo.getPhotoTbUrl());
                memberInfoEntry.setPhotoTb(binary);
                memberInfoDao.update(memberInfoEntry);
                Bitmap photo = BitmapUtils.toRoundedCorners(BitmapFactory.decodeByteArray
                        (this.memberInfo.getPhotoTb(), 0, this.memberInfo.getPhotoTb().length));
                profileImage.setImageBitmap(photo);
                profileImage.postInvalidate();
                fadeInViews(profileImage);
            } else {
                Toast.makeText(getActivity(), "unable to get photo", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * A null response or a blank photo URL leaves the screen unchanged; otherwise the thumbnail
     * URL from the response is loaded.
     */
    @Override
    public void onUploadPhotoSuccess(Bitmap photo, PhotoAPIResponse rsp) {
        super.onUploadPhotoSuccess(photo, rsp);
        if (rsp != null) {
            if (StringUtils.isNotBlank(rsp.getPhotoUrl())) {
                Log.d(TAG, String.format("update photo after upload success"));
                loadPhotoUrl(rsp.getPhotoTbUrl());
            }
        }
    }

    /**
     * Joins the server's error strings with newlines for one complaint, e.g. ["Too dark", "No
     * face"] becomes "Too dark\nNo face"; with no error list an empty message is shown.
     */
    @Override
    public void onUploadPhotoReject(Bitmap photo, PhotoAPIResponse rsp) {
        String s = "";
        if (rsp.getErrors() != null) {
            int idx = 0;
            for (String err : rsp.getErrors()) {
                if (idx > 0) {
                    s += "\n";
                }
                s += err;

                idx++;
            }
        }

        showComplaint(s);
    }

    @Override
    public void onPhotoUrlSuccess(String photoTbUrl, byte[] photoTb) {
        super.onPhotoUrlSuccess(photoTbUrl, photoTb);
        // Updates the cached MemberInfo and the stored entry. It then shows the thumbnail and
        // swaps the select button for select-new and confirm.
        ImageCache imageCache = ImageCache.getInstance();
        MemberInfo memberInfo = imageCache.getMemberInfo();
        // The profile requested in onStart may not be in yet.
        if (memberInfo != null) {
            memberInfo.setPhotoTb(photoTb);
            memberInfo.setPhotoTbUrl(photoTbUrl);
        }

        Log.d(TAG, String.format("update photo success"));

        // The stored entry is updated even when no MemberInfo is cached, so the new thumbnail
        // survives until the profile arrives.
        memberInfoEntry.setPhotoTbUrl(photoTbUrl);
        memberInfoEntry.setPhotoTb(photoTb);
        memberInfoDao.update(memberInfoEntry);

        // A null photoTb leaves the current image in place.
        byte[] thumbnail = photoTb;
        if (thumbnail != null) {
            Bitmap photo = BitmapUtils.decodeBytes(thumbnail);
            profileImage.setImageBitmap(photo);
            profileImage.postInvalidate();
        }

        showViews(selectNewButton, confirmButton);
        hideViews(selectButton);
    }

    /**
     * Called from the Google+ onConnected listener. A person without an image leaves photoUrl
     * null, and no download starts.
     */
    void loadGooglePlusPhoto() {
        googlePerson = googlePlusClient.getCurrentPerson();
        Log.d(TAG, String.format("hasImage = %s", googlePerson.hasImage()));
        photoUrl = googlePerson.hasImage() ? googlePerson.getImage().getUrl() : null;
        if (StringUtils.isNotBlank(photoUrl)) {
            // strip the query string from the image URL
            photoUrl = photoUrl.split("\\?")[0];
            // For example, a URL ending in photo.jpg?sz=50 is requested as one ending in
            // photo.jpg.
            apiClient.asyncGet(photoUrl, photoHandler);
        }
    }

    /**
     * Reads picture.data.is_silhouette and then picture.data.url from the Graph result. A missing
     * key throws JSONException, which is printed and leaves the photo unloaded; a null result does
     * nothing.
     */
    void onFacebookPictureRetrieved(JSONObject user) {
        if (user != null) {
            Log.d(TAG, "onGraphUserPictureRetrieved: " + user.toString());

            try {
                boolean isSilhouette = user.getJSONObject("picture").getJSONObject("data").getBoolean("is_silhouette");
                if (isSilhouette) {
                    // the silhouette is Facebook's default picture; it is not used
                    Log.d(TAG, "facebook default photo.");
                } else {
                    photoUrl = user.getJSONObject("picture").getJSONObject("data").getString("url");
                    Log.d(TAG, "data.url = : " + photoUrl);
                    if (StringUtils.isNotBlank(photoUrl)) {
                        apiClient.asyncGet(photoUrl, photoHandler);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
