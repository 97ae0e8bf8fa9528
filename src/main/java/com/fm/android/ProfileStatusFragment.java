/*
 * Shows the member's ID, a rounded thumbnail over a blurred copy of itself, a countdown to the
 * next token and the free-token count. onResume reads the stored thumbnail from the database; if
 * there is none, it requests the profile, onViewProfileSuccess caches it and asks for the
 * thumbnail, and onThumbnailSuccess stores the bytes and draws both images. Text colors follow the
 * blurred background's luminance so the labels stay readable. The countdown timer is recreated on
 * every resume and cancelled in onStop.
 */
package com.fm.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm.android.cache.ImageCache;
import com.fm.android.display.BitmapUtils;
import com.fm.android.display.ImageLoader;
import com.fm.android.framework.MemberFragment;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.profile.ProfileActivity;
import com.fm.service.MemberInfo;
import com.fm.service.ViewProfileResponse;
import com.image.blur.BlurUtils;
import com.image.blur.LuminanceHolder;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.apache.commons.lang3.StringUtils;

public class ProfileStatusFragment extends MemberFragment {
    static final String TAG = ProfileStatusFragment.class.getSimpleName();
    View rootView;

    TextView countDownText;
    TextView tokenCountText;
    ImageView profilePhoto;
    ImageView profileBackground;
    TextView accountInfoText;
    TextView editProfileText;

    ImageCache imageCache = ImageCache.getInstance();
    CountDownTimer countDownTimer;
    ImageLoader activityHelper;
    MemberInfoEntry memberInfoEntry;
    /**
     * Obtained in onActivityCreated; onResume and onThumbnailSuccess both depend on it being set.
     */
    private RuntimeExceptionDao<MemberInfoEntry, Integer> memberEntryDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, String.format("onCreate()"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile_status, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityHelper = new ImageLoader(getActivity());
        memberEntryDao = getDbHelper().getMemberInfoDao();
        countDownText = (TextView) findView(R.id.txtCountDown);
        tokenCountText = (TextView) findView(R.id.txtTokenCount);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The whole status panel acts as one button that opens the profile screen.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ProfileActivity.class));
            }
        });

        // These lookups use getView(), which is available only once onCreateView has returned
        // rootView.
        profilePhoto = (ImageView) getView().findViewById(R.id.profilePhotoTb);
        profileBackground = (ImageView) getView().findViewById(R.id.profilePhotoTbBg);
        accountInfoText = (TextView) getView().findViewById(R.id.accountInfo);
        editProfileText = (TextView) getView().findViewById(R.id.txtEditProfile);
    }

    @Override
    public void onResume() {
        super.onResume();
        Integer memberId = ImageCache.getInstance().getMemberId();
        memberInfoEntry = new MemberInfoEntry(memberId, null, 0);
        // Same pattern as the upload screen: ensure a row exists for the member, then load its
        // stored thumbnail into the entry.
        memberEntryDao.createIfNotExists(memberInfoEntry);
        memberEntryDao.refresh(memberInfoEntry);

        // With no stored thumbnail, the profile is requested from the server. The blurred
        // background stays hidden until onThumbnailSuccess delivers an image.
        if (memberInfoEntry == null || memberInfoEntry.getPhotoTb() == null || memberInfoEntry.getPhotoTb().length <= 0) {
            // An empty MemberInfo is enough to start the request, since the success handler takes
            // the member from the response.
            viewProfile(new MemberInfo());
            hide(profileBackground);
        } else {

            Bitmap roundedPhoto = BitmapUtils.toRoundedCorners(BitmapFactory.decodeByteArray(memberInfoEntry.getPhotoTb(), 0, memberInfoEntry.getPhotoTb().length));
            profilePhoto.setImageBitmap(roundedPhoto);
            profilePhoto.postInvalidate();

            // BlurUtils fills lum while blurring; its value then picks the text color for all four
            // labels over the background.
            LuminanceHolder lum = new LuminanceHolder();
            Bitmap bgPhoto = BlurUtils.blur(getActivity().getApplicationContext(), roundedPhoto, 20, lum);
            profileBackground.setImageBitmap(bgPhoto);

            Log.d(TAG, String.format("lum = " + lum.value));

            setTextColorForBackground(accountInfoText, lum.value);
            setTextColorForBackground(countDownText, lum.value);
            setTextColorForBackground(tokenCountText, lum.value);
            setTextColorForBackground(editProfileText, lum.value);

            profileBackground.postInvalidate();
            profileBackground.setVisibility(View.VISIBLE);
        }


        // Cancelling the previous timer first leaves only one timer writing the countdown text.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Duration is the seconds until the next token in milliseconds, with a tick every second.
        countDownTimer = new CountDownTimer(globalState.getSecondsToNextToken() * 1000, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 125000 ms left gives 125 s, so 2 min and 5 s, shown as "02:05".
                int sec = (int) (millisUntilFinished / 1000L);
                int min = sec / 60;
                sec = sec % 60;
                String count = String.format("%02d:%02d", min, sec);
                countDownText.setText(getString(R.string.time_to_meet_new_user, count));
            }

            @Override
            public void onFinish() {
                // The timer can outlive the view, so the text is touched only while the view still
                // exists.
                if (!viewDestroyed) {
                    makeInvisible(countDownText);
                }
            }
        };

        countDownTimer.start();

        accountInfoText.setText(getString(R.string.userBasicInfo_userID) + " : " + ImageCache.getInstance().getMemberId());

        int freeToken = globalState.getFreeTokenCount();
        MemberInfo memberInfo = ImageCache.getInstance().getMemberInfo();
       // VIP members never see the count. For others it shows only when the profile is complete
       // and both photo and profile are approved: a negative count hides it, 0 shows the no-token
       // message and, for example, 3 shows the token-count text.
       if(globalState.isVip()){ // member is vip
           hide(tokenCountText);
        } else if(memberInfo != null && memberInfo.isComplete() && memberInfo.isPhotoApproved() && memberInfo.isProfileApproved()) {
           if(freeToken < 0){
               hide(tokenCountText);
           } else if (freeToken == 0) {
               show(tokenCountText);
               tokenCountText.setText(getString(R.string.no_token, freeToken));
           } else {
               show(tokenCountText);
               tokenCountText.setText(getString(R.string.token_count, freeToken));
           }

        }
       else { // account is not complete or not approved yet.
           hide(tokenCountText);
        }

    }

    @Override
    public void onViewProfileSuccess(MemberInfo member, ViewProfileResponse rsp) {
        super.onViewProfileSuccess(member, rsp);
        MemberInfo memberInfo = rsp.getMemberInfo();
        // The response's member replaces the cached one before saving, so later readers of
        // ImageCache see the fresh profile.
        imageCache.setMemberInfo(memberInfo);
        // Saves the fresh info and token counts, then fetches the thumbnail, which arrives in
        // onThumbnailSuccess.
        globalState.saveMemberInfo(memberInfo, rsp.getFreeToken(), rsp.getReferalToken());

        // A blank thumbnail URL means no photo exists yet, so nothing is fetched and the
        // background stays hidden.
        if (StringUtils.isNotBlank(memberInfo.getPhotoTbUrl())) {
            loadThumbnail(memberInfo);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onThumbnailSuccess(MemberInfo memberInfo, byte[] binary) {
        super.onThumbnailSuccess(memberInfo, binary);
        // The bytes are stored on the member and persisted even when null; only non-null bytes are
        // drawn.
        memberInfo.setPhotoTb(binary);

        memberInfoEntry.setPhotoTb(binary);
        memberEntryDao.update(memberInfoEntry);

        if (memberInfo.getPhotoTb() != null) {

            Bitmap roundedPhoto = BitmapUtils.toRoundedCorners(BitmapFactory.decodeByteArray(memberInfo.getPhotoTb(), 0, memberInfo.getPhotoTb().length));
            profilePhoto.setImageBitmap(roundedPhoto);
            profilePhoto.postInvalidate();

            LuminanceHolder lum = new LuminanceHolder();
            Bitmap bgPhoto = BlurUtils.blur(getActivity().getApplicationContext(), roundedPhoto, 20, lum);
            profileBackground.setImageBitmap(bgPhoto);

            Log.d(TAG, String.format("lum = " + lum.value));

            setTextColorForBackground(accountInfoText, lum.value);
            setTextColorForBackground(countDownText, lum.value);
            setTextColorForBackground(tokenCountText, lum.value);
            setTextColorForBackground(editProfileText, lum.value);

            profileBackground.postInvalidate();
            profileBackground.setVisibility(View.VISIBLE);
        }
    }
}
