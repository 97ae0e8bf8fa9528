/*
 * Shows the member's profile hub: a header with the thumbnail photo, id and summary lines above a
 * list of eight entries, each opening an edit screen. onStart shows the thumbnail stored in the
 * local MemberInfoEntry row at once, then starts a fresh profile load tied to a new MemberInfo
 * object. onViewProfileSuccess and onThumbnailSuccess act only on replies for that same object.
 * They cache the new member info, fetch the thumbnail when its URL changed, store it in the local
 * row, and refresh the menu statuses, heading text and VIP badge.
 */
package com.fm.android.profile;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fm.android.R;
import com.fm.android.WebActivity;
import com.fm.android.cache.ImageCache;
import com.fm.android.display.BitmapUtils;
import com.fm.android.display.MemberFormatter;
import com.fm.android.framework.OrmLiteActivity;
import com.fm.android.model.MemberInfoEntry;
import com.fm.service.MemberInfo;
import com.fm.service.MembershipTypeInfo;
import com.fm.service.ViewProfileResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ProfileActivity extends OrmLiteActivity {
	static final String TAG = ProfileActivity.class.getSimpleName();

	ImageView photoView;
	TextView infoView;
	LinearLayout headingContainer;
	View vipBadge;

	/**
	 * Built once in onCreate in display order; updateMenuStatuses changes their statusResId in
	 * place.
	 */
	List<ProfileMenuItem> menuItems;
	ProfileMenuAdapter menuAdapter;

	public ProfileActivity() {

	}

	/**
	 * Local database row holding the member's thumbnail. It is created or reloaded in each onStart
	 * and updated when a new thumbnail arrives or the photo URL turns blank.
	 */
	MemberInfoEntry cachedInfo;
	ImageCache imageCache = ImageCache.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalState.trackScreen("/" + ProfileActivity.class.getSimpleName());
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(false);
		setContentView(R.layout.profile);

		menuItems = new ArrayList<ProfileMenuItem>();
		// Each entry starts as required or optional. updateMenuStatuses later overwrites this only
		// for the EditBasicInfoActivity, EditFriendReqActivity and UploadPhotoActivity entries.
		menuItems.add(new ProfileMenuItem(this, getString(R.string.edit_basic_info),
				EditBasicInfoActivity.class, R.string.required));
		menuItems.add(new ProfileMenuItem(this, getString(R.string.edit_friend_req),
				EditFriendReqActivity.class, R.string.required));
		menuItems.add(new ProfileMenuItem(this, getString(R.string.menu_profile_upload_photo),
				UploadPhotoActivity.class, R.string.required));
		menuItems.add(new ProfileMenuItem(this, getString(R.string.edit_interest),
				EditInterestActivity.class, R.string.optional));
		menuItems.add(new ProfileMenuItem(this, getString(R.string.edit_work),
				EditWorkActivity.class, R.string.optional));
		menuItems.add(new ProfileMenuItem(this, getString(R.string.edit_family),
				EditFamilyActivity.class, R.string.optional));
		menuItems.add(new ProfileMenuItem(this, getString(R.string.contact_info),
				EditContactActivity.class, R.string.optional));
		menuItems.add(new ProfileMenuItem(this, getString(R.string.edit_privacy),
				EditPrivacyActivity.class, R.string.optional));
		menuAdapter = new ProfileMenuAdapter(this, menuItems);
		ListView menuList = (ListView) findViewById(R.id.profile_menu_list);

		// *** header
		View header = getActivity().getLayoutInflater().inflate(
				R.layout.profile_header, null);

		photoView = (ImageView) header.findViewById(R.id.profilePhotoTb);
		infoView = (TextView) header.findViewById(R.id.txtInfo);
		// Tapping the photo opens the same upload screen as the photo list entry.
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this,
						UploadPhotoActivity.class);
				startActivity(intent);
			}
		});

		// *** Display Member Info
		updateUserId();
		// ***Display Member Info Ends

		menuList.addHeaderView(header, null, false);

		// The adapter is set after the header is added, because older ListView versions accept
		// header views only before an adapter is set.
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position 0 is the header view
				ProfileMenuItem item = menuAdapter.getItem(position - 1);
				Log.d(TAG, item.toString() + " clicked. Action is "
						+ item.activityClass.getSimpleName());
				// With the header at position 0, a tap at position 3 reads menuItems index 2 and
				// opens UploadPhotoActivity.
				Intent intent = new Intent(ProfileActivity.this, item.activityClass);
				startActivity(intent);
			}
		});
		headingContainer = (LinearLayout) findViewById(R.id.linHeadingInfo);
		vipBadge = findViewById(R.id.imgVip);
		
		// The badge stays hidden until a profile reply shows a VIP membership.
		hideViews(new View[] { vipBadge });

	}

	/**
	 * The member id is shown only while a member is signed in (an id other than -1).
	 */
	public void updateUserId() {
		if (globalState.getMemberId() != -1) {
			// The id shown comes from ImageCache, while the signed-in test uses globalState's id;
			// when that id is -1 the text is left as it was.
			String userId = "" + ImageCache.getInstance().getMemberId();
			this.infoView.setText(userId);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart()");
		// load photoTb again to ensure always have the latest
		Integer id = ImageCache.getInstance().getMemberId();
		// A row for this id is inserted only if none exists, and refresh then reloads its stored
		// fields, so an existing thumbnail survives.
		cachedInfo = new MemberInfoEntry(id, null, 0);
		memberInfoDao.createIfNotExists(cachedInfo);

		// load photo cache
		memberInfoDao.refresh(cachedInfo);
		// Stored bytes are shown at once with rounded corners, before the profile reply arrives.
		if (cachedInfo != null && cachedInfo.getPhotoTb() != null) {
			Bitmap bmp = BitmapFactory.decodeByteArray(cachedInfo.getPhotoTb(),
					0, cachedInfo.getPhotoTb().length);
			bmp = BitmapUtils.toRoundedCorners(bmp);
			photoView.setImageBitmap(bmp);
			photoView.postInvalidate();
			Log.d(TAG, "Photo exist.");
		}

		// make sure it is always the latest
		memberInfo = new MemberInfo();

		// The object created just above identifies this load, so replies carrying an older object
		// fail the identity checks in the callbacks.
		loadProfile(memberInfo);

	}

	/**
	 * APPROVED, PENDING and UNKNOWN all show as completed, and REJECTED shows as rejected; any
	 * other status keeps the optional text.
	 */
	public int getApprovalStatusText(MemberInfo.ApprovalStatus approvalStatus) {
		int res = R.string.optional;
		switch (approvalStatus) {
		case APPROVED:
			res = R.string.completed;
			break;
		case PENDING:
			res = R.string.completed;
			break;
		case UNKNOWN:
			res = R.string.completed;
			break;
		case REJECTED:
			res = R.string.rejected;
			break;
		}
		return res;
	}

	/**
	 * Only three entries are updated, and the other five keep the status they were built with.
	 * Basic info that is incomplete shows incomplete whatever its approval, and the photo entry
	 * does the same for a blank thumbnail URL.
	 */
	public void updateMenuStatuses(MemberInfo memInfo) {
		for (ProfileMenuItem item : menuItems) {
			if (item.activityClass.equals(EditBasicInfoActivity.class)) {
				if (memInfo.isBasicInfoComplete()) {
					item.statusResId = getApprovalStatusText(memInfo
							.getProfileApprovalStatus());
				} else {
					item.statusResId = R.string.incomplete;
				}
			}
			if (item.activityClass.equals(EditContactActivity.class)) {
			}
			if (item.activityClass.equals(EditFamilyActivity.class)) {
			}
			if (item.activityClass.equals(EditFriendReqActivity.class)) {
				item.statusResId = memInfo.isFriendReqComplete() ? R.string.completed
						: R.string.incomplete;
			}
			if (item.activityClass.equals(EditWorkActivity.class)) {
			}

			if (item.activityClass.equals(EditInterestActivity.class)) {
			}

			if (item.activityClass.equals(UploadPhotoActivity.class)) {
				if (StringUtils.isEmpty(memInfo.getPhotoTbUrl())) {
					item.statusResId = R.string.incomplete;
				} else {
					item.statusResId = getApprovalStatusText(memInfo
							.getPhotoApprovalStatus());
				}
			}
		}
		// Turned on only after the statuses are filled, then the list is redrawn.
		menuAdapter.showStatus = true;
		menuAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.profile_status_action_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.action_help:

			// The help address is the server base URL from resources plus a fixed path, passed to
			// WebActivity in the URL extra.
			Intent i = new Intent(ProfileActivity.this, WebActivity.class);
			i.putExtra("URL", getString(R.string.server_base_url)
					+ "m/staticpage/help");
			startActivity(i);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onNavigateUp() {
		// Up closes this screen instead of opening a parent, and returning false reports that no
		// up navigation took place.
		finish();
		return false;
	}

	MemberInfo memberInfo;

	@Override
	public void onViewProfileSuccess(MemberInfo memInfo, ViewProfileResponse response) {
		super.onViewProfileSuccess(memInfo, response);
		updateUserId();
		// Only the reply to the load started by the latest onStart is used. Each onStart replaces
		// memberInfo, so an older reply's object no longer matches.
		if (memInfo == this.memberInfo) {
			this.memberInfo = response.getMemberInfo();
			memInfo = this.memberInfo;
			// From here the reply's member info replaces the placeholder in this field, in the
			// shared ImageCache and, further down, in globalState.
			ImageCache.getInstance().setMemberInfo(memberInfo);
			
			// A blank photo URL clears the stored thumbnail and URL so the next onStart shows no
			// stale photo. A URL that differs from the stored one starts a download, while an
			// equal one keeps the bitmap shown in onStart.
			if ( StringUtils.isBlank(memberInfo.getPhotoTbUrl()) ) {
				cachedInfo.setPhotoTb(null);
				cachedInfo.setPhotoTbUrl(null);
				memberInfoDao.update(cachedInfo);
				photoView.setImageResource(R.drawable.empty);
			} else {
				if ( ! StringUtils.equals(cachedInfo.getPhotoTbUrl(), memberInfo.getPhotoTbUrl()) ) {
					loadPhotoTbThumbnail(memberInfo);
				}
			}
			updateMenuStatuses(memberInfo);
			updateBasicInfo();

			// The badge shows only for the VIP membership type; missing membership info hides it.
			if (memberInfo.getMembershipInfo() == null
					|| memberInfo.getMembershipInfo().getType() != MembershipTypeInfo.VIP) {
				hideViews(new View[] { vipBadge });
			} else {
				showViews(new View[] { vipBadge });

			}
			globalState.saveMemberInfo(memberInfo, response.getFreeToken(), response.getReferalToken());
		}
	}
	
	@Override
	public void onThumbnailSuccess(MemberInfo memInfo, byte[] data) {
		// memberInfo was set to the reply's object before the download started, so only the
		// thumbnail for the latest load passes this check.
		if ( memInfo == memberInfo ) {
			if (data != null) {
				memberInfo.setPhotoTb(data);
				// The URL is stored with the bytes, so the next profile reply with the same URL
				// skips the download.
				cachedInfo.setPhotoTbUrl(memInfo.getPhotoTbUrl());
				cachedInfo.setPhotoTb(data);
				memberInfoDao.update(cachedInfo);

				Bitmap bmp = BitmapFactory.decodeByteArray(memberInfo.getPhotoTb(),
						0, memberInfo.getPhotoTb().length);
				bmp = BitmapUtils.toRoundedCorners(bmp);
				photoView.setImageBitmap(bmp);
				photoView.postInvalidate();
			} else {
				// A null download leaves both the shown photo and the local row as they were.
				Toast.makeText(getActivity(), "unable to get photo",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Rebuilds the heading from memberInfo, so it must run after onViewProfileSuccess has set that
	 * field from the reply. Clearing the container first stops repeated calls from stacking rows.
	 * The three rows are the nickname, the id line and the formatted details, and the first and
	 * last are empty when there is no basic info.
	 */
	public void updateBasicInfo() {
		String introduction = null;
		
		if ( memberInfo.getBasicInfo() != null )
			introduction = memberInfo.getBasicInfo().getIntro();
		if ( StringUtils.isBlank(introduction))
			introduction = getString(R.string.blankfield);

		headingContainer.removeAllViews();
		TextView tv = new TextView(getActivity());
		tv.setText(memberInfo.getBasicInfo() != null ? memberInfo.getBasicInfo().getNickName() : null);
		tv.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
		tv.setTypeface(null, Typeface.BOLD);
		tv.setGravity(Gravity.LEFT);

		tv.setTextColor(getActivity().getResources().getColor(
				R.color.light_blue_300));
		headingContainer.addView(tv, 0);
		
		// One grey colour is shared by the two smaller lines.
		int color = getActivity().getResources().getColor(R.color.grey_700);
		tv = new TextView(getActivity());
		// For id 42, this line reads the userBasicInfo_userID string, then " : 42".
		String userId = getString(R.string.userBasicInfo_userID) + " : " + memberInfo.getId() ;
		tv.setText(userId);
		tv.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
		tv.setGravity(Gravity.LEFT);
		tv.setTextColor(color);
		headingContainer.addView(tv, 1);
		
		
		String summary = memberInfo.getBasicInfo() != null
				? MemberFormatter.buildProfileDetails(getActivity(), memberInfo) : null;
		tv = new TextView(getActivity());
		tv.setText(summary);
		tv.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
		tv.setGravity(Gravity.LEFT);
		tv.setTextColor(color);
		headingContainer.addView(tv, 2);
		LinearLayout lytContactType = (LinearLayout) findViewById(R.id.lytContactType);
		LinearLayout lytContactContainer = (LinearLayout) findViewById(R.id.lytContactContainer);
	}
	
}
