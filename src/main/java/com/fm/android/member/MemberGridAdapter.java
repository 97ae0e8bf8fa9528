/*
 * Binds each MemberInfo in the list to a grid cell, either recycled or freshly inflated. It fills
 * in the name, the VIP and new tags and a detail line, then shows either a distance label or a
 * star rating depending on distanceMode. Thumbnails are decoded from the member's bytes, given
 * rounded corners once, and kept in the shared ImageCache under the thumbnail URL. The first time
 * an item is bound, its cell is handed to the hosting MainActivity for view tracking. Every cell
 * gets a click listener that opens that member's profile.
 */
package com.fm.android.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fm.android.MainActivity;
import com.fm.android.R;
import com.fm.android.cache.ImageCache;
import com.fm.android.display.BitmapUtils;
import com.fm.android.display.MemberFormatter;
import com.fm.service.MemberInfo;
import com.fm.service.MembershipTypeInfo;
import com.obmetra.firstmeet.util.common.Options;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MemberGridAdapter extends ArrayAdapter<MemberInfo> {
	static final String TAG = MemberGridAdapter.class.getSimpleName();

	int layoutResource;
	Context context;
	/**
	 * Read on every getView call, so a change only shows in rows bound after it; existing rows
	 * keep their old layout until they are rebound.
	 */
	private boolean distanceMode = false;
	/**
	 * Members whose cell has already been passed to trackViews; membership follows MemberInfo's
	 * equals and hashCode, so equal items count as one.
	 */
	Set<MemberInfo> trackedMembers = new HashSet<MemberInfo>();

	public MemberGridAdapter(Context context, int layoutResource,
			List<MemberInfo> memberInfos) {
		super(context, layoutResource, memberInfos);
		this.layoutResource = layoutResource;
		this.context = context;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null convertView means the list has no recycled cell to reuse, so a new one is
		// inflated without attaching it to the parent; otherwise every view below is overwritten
		// for the new position.
		if (convertView == null) {
			convertView = inflater.inflate(layoutResource, parent, false);
			Log.w(TAG, String.format("pos[%d] inflate", pos));
		} else {
			Log.w(TAG, String.format("pos[%d] convert", pos));
		}
		// The first bind of each item casts context to MainActivity, so the adapter must be built
		// with that activity or the cast throws ClassCastException.
		if (!trackedMembers.contains(getItem(pos))) {
			// track
			((MainActivity) context).trackViews(100, new View[] { convertView });
			trackedMembers.add(getItem(pos));
		}

		final MemberInfo item = getItem(pos);

		String oNickname = MemberFormatter.infoDisplayName(context, item);

		String oGender = "" + item.getBasicInfo().getGender();
		String oId = "" + item.getId();
		String oAge = "" + item.getBasicInfo().getAge();

		TextView nickname = (TextView) convertView.findViewById(R.id.nickname);
		TextView textContent = (TextView) convertView.findViewById(R.id.textContent);
		ImageView userImage = (ImageView) convertView.findViewById(R.id.userImageTb);
		RatingBar ratingTotal = (RatingBar) convertView
				.findViewById(R.id.ratingTotal);
		TextView txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);
		TextView vipTag = (TextView) convertView.findViewById(R.id.txtVipTag);
		TextView newTag = (TextView) convertView.findViewById(R.id.txtNewTag);

		Options.getInstance();

		nickname.setText(oNickname);
		// The VIP tag shows only when membership info exists and its type is VIP; a null
		// membership hides it instead of failing.
		if (item.getMembershipInfo() != null
				&& item.getMembershipInfo().getType() == MembershipTypeInfo.VIP)
			vipTag.setVisibility(View.VISIBLE);
		else
			vipTag.setVisibility(View.GONE);

		if (item.isNew())
			newTag.setVisibility(View.VISIBLE);
		else
			newTag.setVisibility(View.GONE);

		// The profile details are the default text; distance mode replaces them with the age and
		// location line.
		String textContentValue = MemberFormatter.buildProfileDetails(context,
				item);
		// Distance mode always hides the rating bar; the distance label shows only when location
		// info is present.
		if (getDistanceMode()) {
			ratingTotal.setVisibility(View.GONE);
			if (item.getLocationInfo() != null) {
				txtDistance.setText("" + 
				formatDistance(item.getLocationInfo().getDistance()));
				txtDistance.setVisibility(View.VISIBLE);
			} else {
				txtDistance.setVisibility(View.GONE);
			}
			textContentValue = MemberFormatter.buildAgeLocation(context, item);
		} else {
			txtDistance.setVisibility(View.GONE);
			if (item.getTotalMs() != null) {
				ratingTotal.setVisibility(View.VISIBLE);
				ratingTotal.setMax(5);
				ratingTotal.setNumStars(5);
				ratingTotal.setStepSize(0.25f);
				// The total is halved onto a five-star bar, so a total of 7 shows as 3.5 stars; a
				// null total hides the bar.
				ratingTotal.setRating(item.getTotalMs().floatValue() / 2);
			} else {
				ratingTotal.setVisibility(View.GONE);
			}
		}

		textContent.setText(textContentValue);

		ImageCache cache = ImageCache.getInstance();
		// Both the URL and the bytes are required: the URL is the cache key and the bytes are the
		// source, so a member missing either gets the empty placeholder.
		if (item.getPhotoTbUrl() != null && item.getPhotoTb() != null) {
			Bitmap photo = cache.getBitmap(item.getPhotoTbUrl());

			// Decoding and rounding happen only on a cache miss, so later rebinds of the same URL
			// reuse the stored bitmap.
			if (photo == null) {// not in cache, create the roundcorner
				photo = BitmapUtils.toRoundedCorners(BitmapFactory.decodeByteArray(
						item.getPhotoTb(), 0, item.getPhotoTb().length));
				cache.putBitmap(item.getPhotoTbUrl(), photo);
			}
			userImage.setImageBitmap(photo);
			userImage.postInvalidate();
		} else {
			Log.w(TAG, String.format("photo at pos %d is null", pos));
			userImage.setImageResource(R.drawable.empty);
		}
		// A recycled cell gets a new listener on each bind, replacing the previous one, so a click
		// always refers to the item bound last.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Inside MainActivity the profile is shown in place; any other host must be an
				// Activity, because the transition call casts context to Activity.
				if (context instanceof MainActivity) {
					((MainActivity) context).showMemberProfile(item);
				} else {
					Intent intent = new Intent(context,
							MemberProfileActivity.class);
					intent.putExtra("PARAM_MEMBER_INFO", item);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.slide_right_in, R.anim.slide_right_out);
					Log.i(TAG, String.format("passing [%s] to [%s]",
							MemberProfileActivity.class.getSimpleName(),
							item.getId()));
				}

			}
		});
		return convertView;
	}

	public boolean getDistanceMode() {
		return distanceMode;
	}

	public void setDistanceMode(boolean distanceMode) {
		this.distanceMode = distanceMode;
	}

	/**
	 * Divides the input by 1000 before formatting, so 2500 becomes 2.5 in the distance_in_km
	 * string.
	 */
	public String formatDistance(double distance) {
		return context.getString(R.string.distance_in_km,
				distance / 1000.0);
	}
}
