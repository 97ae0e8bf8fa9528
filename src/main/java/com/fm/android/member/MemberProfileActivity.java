/*
 * Shows one member's profile, received as a serialized MemberInfo intent extra, and caches a
 * summary of that member in the local database. onCreate builds the screen in order: the thumbnail
 * and action-bar icon, a summary header, a basic-info table, and then more tables for friends or
 * for members whose profile needs no permission. Each table comes from addTableSection and is
 * filled by addTextRow, addOptionRow, addChoiceRow or addRangeRow, which turn stored keys into
 * display text through Options. The full photo and friend-invite results arrive later through the
 * inherited callbacks onPhotoSuccess, onFriendInviteSuccess and onFriendInviteFailure.
 */
package com.fm.android.member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fm.android.R;
import com.fm.android.display.BitmapUtils;
import com.fm.android.display.MemberFormatter;
import com.fm.android.framework.OrmLiteActivity;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.pm.ConversationActivity;
import com.fm.android.pm.ConversationArgs;
import com.fm.android.profile.ContactType;
import com.fm.service.ChoiceItem;
import com.fm.service.IntRange;
import com.fm.service.MemberInfo;
import com.fm.service.pm.SendFIRequest;
import com.fm.service.pm.SendFIResponse;
import com.obmetra.firstmeet.util.common.Option;
import com.obmetra.firstmeet.util.common.Options;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class MemberProfileActivity extends OrmLiteActivity {
	static final String TAG = MemberProfileActivity.class.getSimpleName();

	/**
	 * The member shown on this screen. It is assigned once in onCreate and read by every builder
	 * method and click handler, and onPhotoSuccess also stores the full photo on it.
	 */
	MemberInfo memberInfo;

	ImageView profilePhotoView;
	TextView sendPmView;
	TextView contactView;

	/**
	 * Shared option lists that map stored integer keys to display labels. They must be assigned
	 * before addDetailSections or addOptionalSections run, because every option, choice and range
	 * row reads from them.
	 */
	Options options;

	private int shortAnimTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar();
		setContentView(R.layout.member_profile);

		// Precondition: the launching intent must carry a MemberInfo under this key, because the
		// code below dereferences memberInfo without a check.
		memberInfo = (MemberInfo) getIntent().getSerializableExtra("PARAM_MEMBER_INFO");

		profilePhotoView = (ImageView) findViewById(R.id.profilePhotoTb);
		sendPmView = (TextView) findViewById(R.id.txtSendPm);
		contactView = (TextView) findViewById(R.id.txtViewContact);

		// The same thumbnail bytes are used three times: decoded for the profile image, turned
		// into the action-bar icon, and written to the cache row near the end of onCreate, even
		// when they are null.
		byte[] photoBytes = memberInfo.getPhotoTb();
		if (photoBytes != null) {
			Bitmap photoAsBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
			profilePhotoView.setImageBitmap(photoAsBitmap);
			profilePhotoView.postInvalidate();
			BitmapDrawable iconDrawable = BitmapUtils.createDrawable(getResources(), photoBytes);

			getActionBar().setIcon(iconDrawable);
		}
		/**
		 * The system "short" animation time duration, in milliseconds. This
		 * duration is ideal for subtle animations or animations that occur
		 * very frequently.
		 */
		shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		options = Options.getInstance();

		LinearLayout linBasicInfo = (LinearLayout) findViewById(R.id.linBasicInfo);
		addSummaryViews(linBasicInfo);

		ViewGroup detailContainer = (ViewGroup) findViewById(R.id.detailContainer);
		addDetailSections(detailContainer);

		Button btnInviteAsFriend = (Button) findViewById(R.id.btnInviteAsFriend);
		TextView txtFriendStatus = (TextView) findViewById(R.id.txtFriendStatus);
		View layoutFrindAction = findViewById(R.id.layoutFrindAction);

		// Friends see the friend-status views and all optional sections. Non-friends get an invite
		// button instead, and see optional sections only when their profile does not require
		// permission.
		if (memberInfo.isFriend()) {
			txtFriendStatus.setVisibility(View.VISIBLE);
			layoutFrindAction.setVisibility(View.VISIBLE);
			addOptionalSections(detailContainer);
			if (memberInfo.isShowContactToPublic()) {
			}
		} else {
			layoutFrindAction.setVisibility(View.GONE);
			btnInviteAsFriend.setVisibility(View.VISIBLE);
			btnInviteAsFriend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The member id and request type go unchanged into a SendFIRequest. The
					// outcome arrives later at onFriendInviteSuccess or onFriendInviteFailure, not
					// here.
					sendFriendInvite(memberInfo.getId(), 1);

				}
			});

			if (!memberInfo.isProfileNeedPermission()) {
				addOptionalSections(detailContainer);
			}

		}

		// Opens a conversation with this member. The ConversationArgs object is attached under its
		// own class name as the extra key.
		sendPmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConversationArgs convArgs = new ConversationArgs();
				convArgs.memberId = memberInfo.getId();
				Intent conversationIntent = new Intent(MemberProfileActivity.this, ConversationActivity.class);
				conversationIntent.putExtra(ConversationArgs.class.getName(), convArgs);
				startActivity(conversationIntent);
				Log.i(TAG, String.format("passing [%s] to [%s]", MemberProfileActivity.class.getSimpleName(), "" + memberInfo.getId()));

			}
		});

		// A new dialog is built on every click, so its contact rows always come from the current
		// memberInfo.
		contactView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(MemberProfileActivity.this, "txtViewContact()", Toast.LENGTH_LONG).show();
				AlertDialog dialog = createContactDialog();
				dialog.show();

			}
		});
		//store/update data
		MemberInfoEntry memberInfoEntry = memberInfoDao.createIfNotExists(new MemberInfoEntry(memberInfo.getId()));
		// createIfNotExists returns the stored row for this id, or inserts a new one. The setters
		// then overwrite the cached fields on every visit, and update() persists them. A null
		// gender is stored as -1.
		memberInfoEntry.setNickname(memberInfo.getBasicInfo().getNickName());
		memberInfoEntry.setGender(memberInfo.getBasicInfo().getGender() == null ? -1 : memberInfo.getBasicInfo().getGender());
		memberInfoEntry.setPhotoTb(photoBytes);
		memberInfoEntry.setLastUpdateDate(new Date());
		memberInfoEntry.setLastBrowsedDate(new Date());
		memberInfoDao.update(memberInfoEntry);

		// The full photo is loaded last. Its result goes to onPhotoSuccess, which fills the
		// expanded image and attaches the thumbnail's click handler.
		loadPhoto(memberInfo);
	}

	/**
	 * Inserts three header views at indexes 0, 1 and 2, which places them ahead of any children
	 * linBasicInfo already has from the layout. The third view lists permission notes. For
	 * example, a profile that needs permission and hides its contact gets both lines, while one
	 * that needs neither gets an empty string and so shows a blank view.
	 */
	public void addSummaryViews(LinearLayout linBasicInfo) {

		TextView txtName = new TextView(MemberProfileActivity.this);
		txtName.setText(memberInfo.getBasicInfo().getNickName());
		txtName.setTextAppearance(MemberProfileActivity.this, android.R.style.TextAppearance_Large);
		txtName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		linBasicInfo.addView(txtName, 0);

		String msg = MemberFormatter.buildProfileDetails(MemberProfileActivity.this, memberInfo);
		TextView txtMemerNote = new TextView(MemberProfileActivity.this);
		txtMemerNote.setText(msg);
		txtMemerNote.setTextAppearance(MemberProfileActivity.this, android.R.style.TextAppearance_Medium);
		txtMemerNote.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		linBasicInfo.addView(txtMemerNote, 1);
		String note = "";
		if (memberInfo.isProfileNeedPermission())
			note += "need permission for profile\n";
		if (!memberInfo.isShowContactToPublic()) {
			note += "need permission for contact\n";
		}

		TextView txtNote = new TextView(MemberProfileActivity.this);
		txtNote.setText(note);
		txtNote.setTextAppearance(MemberProfileActivity.this, android.R.style.TextAppearance_Small);
		txtNote.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		linBasicInfo.addView(txtNote, 2);

	}

	/**
	 * Builds the basic-info table, which every visitor sees. Option rows turn keys into labels
	 * through the shared option lists, while the intro and specialist rows show the raw strings.
	 */
	public void addDetailSections(ViewGroup detailContainer) {

		TableLayout tableDetail = addTableSection(detailContainer, getString(R.string.edit_basic_info));

		addOptionRow(tableDetail, getString(R.string.userBasicInfo_gender), memberInfo.getBasicInfo().getGender(), options.genderOption);

		addOptionRow(tableDetail, getString(R.string.userBasicInfo_height), memberInfo.getBasicInfo().getHeight(), options.heightOption);
		addOptionRow(tableDetail, getString(R.string.userBasicInfo_bodySize), memberInfo.getBasicInfo().getBodySize(), options.bodySizeOption);
		addTextRow(tableDetail, getString(R.string.userBasicInfo_intro), memberInfo.getBasicInfo().getIntro());
		addTextRow(tableDetail, getString(R.string.userBasicInfo_specialist), memberInfo.getBasicInfo().getSpecialist());
		addOptionRow(tableDetail, getString(R.string.userBasicInfo_zodiac), memberInfo.getBasicInfo().getZodiac(), options.zodiacOption);
		addOptionRow(tableDetail, getString(R.string.userBasicInfo_smoke), memberInfo.getBasicInfo().getSmoke(), options.smokeOption);
		addOptionRow(tableDetail, getString(R.string.userBasicInfo_drink), memberInfo.getBasicInfo().getDrink(), options.drinkOption);
		addOptionRow(tableDetail, getString(R.string.userBasicInfo_highestEdu), memberInfo.getBasicInfo().getHighestEdu(), options.highestEduOption);
		tableDetail.requestLayout();

	}

	/**
	 * Adds up to four more tables, one each for friend requirements, work, family and interest. A
	 * null part produces no section at all, and the order of these checks sets the order of the
	 * sections on screen.
	 */
	public void addOptionalSections(ViewGroup detailContainer) {

		if (memberInfo.getFriendReq() != null) {
			TableLayout tableDetail = addTableSection(detailContainer, getString(R.string.edit_friend_req));
			addOptionRow(tableDetail, getString(R.string.friend_req_gender), memberInfo.getFriendReq().getGender(), options.searchGenderOption);
			// Most requirement fields are from/to ranges and use addRangeRow. Gender, smoke and
			// drink are single keys and are resolved against the search variants of the option
			// lists.
			addRangeRow(tableDetail, getString(R.string.friend_req_age), memberInfo.getFriendReq().getAge(), options.searchAgeOption);
			addRangeRow(tableDetail, getString(R.string.friend_req_height), memberInfo.getFriendReq().getHeight(), options.heightOption);
			addRangeRow(tableDetail, getString(R.string.friend_req_bodySize), memberInfo.getFriendReq().getBodySize(), options.bodySizeOption);
			addRangeRow(tableDetail, getString(R.string.friend_req_highestEdu), memberInfo.getFriendReq().getHighestEdu(), options.highestEduOption);
			addRangeRow(tableDetail, getString(R.string.friend_req_monthlyIncomeRange), memberInfo.getFriendReq().getMonthlyIncome(), options.monthlyIncomeOption);
			addOptionRow(tableDetail, getString(R.string.friend_req_smoke), memberInfo.getFriendReq().getSmoke(), options.searchSmokeOption);
			addOptionRow(tableDetail, getString(R.string.friend_req_drink), memberInfo.getFriendReq().getDrink(), options.searchDrinkOption);
			tableDetail.requestLayout();

		}

		if (memberInfo.getWork() != null) {
			TableLayout tableDetail = addTableSection(detailContainer, getString(R.string.edit_work));
			addOptionRow(tableDetail, getString(R.string.work_jobNature), memberInfo.getWork().getJobNature(), options.jobNatureOption);
			addTextRow(tableDetail, getString(R.string.work_title), memberInfo.getWork().getTitle());
			addOptionRow(tableDetail, getString(R.string.work_bizIndustry), memberInfo.getWork().getBizIndustry(), options.bizIndustryOption);
			addOptionRow(tableDetail, getString(R.string.work_monthlyIncome), memberInfo.getWork().getMonthlyIncome(), options.monthlyIncomeOption);
			addOptionRow(tableDetail, getString(R.string.work_shift), memberInfo.getWork().getShift(), options.shiftOption);
			addOptionRow(tableDetail, getString(R.string.work_trip), memberInfo.getWork().getTrip(), options.tripOption);
			tableDetail.requestLayout();

		}

		if (memberInfo.getFamily() != null) {
			TableLayout tableDetail = addTableSection(detailContainer, getString(R.string.edit_family));
			addOptionRow(tableDetail, getString(R.string.family_religion), memberInfo.getFamily().getReligion(), options.religionOption);
			addOptionRow(tableDetail, getString(R.string.family_livingStatus), memberInfo.getFamily().getLivingStatus(), options.livingStatusOption);
			addOptionRow(tableDetail, getString(R.string.family_maritalStatus), memberInfo.getFamily().getMaritalStatus(), options.maritalStatusOption);
			addOptionRow(tableDetail, getString(R.string.family_childInd), memberInfo.getFamily().getChildInd(), options.childIndOption);
			addOptionRow(tableDetail, getString(R.string.family_familyOrder), memberInfo.getFamily().getFamilyOrder(), options.familyOrderOption);
			addOptionRow(tableDetail, getString(R.string.family_oversea), memberInfo.getFamily().getOversea(), options.overseaOption);
			tableDetail.requestLayout();
		}

		if (memberInfo.getInterest() != null) {
			TableLayout tableDetail = addTableSection(detailContainer, getString(R.string.edit_interest));
			addChoiceRow(tableDetail, getString(R.string.interest_petChoices), memberInfo.getInterest().getPetChoices(), options.petOption);
			addChoiceRow(tableDetail, getString(R.string.interest_foodChoices), memberInfo.getInterest().getFoodChoices(), options.foodOption);
			addChoiceRow(tableDetail, getString(R.string.interest_hobbyChoices), memberInfo.getInterest().getHobbyChoices(), options.hobbyOption);
			addChoiceRow(tableDetail, getString(R.string.interest_sportChoices), memberInfo.getInterest().getSportChoices(), options.sportOption);
			tableDetail.requestLayout();

		}
	}

	/**
	 * Inflates a section that holds a title and an empty table, appends it to the parent, and
	 * returns the table so that the caller can add rows. The section is inflated without a root,
	 * so the root's layout parameters are not applied until addView gives it default ones.
	 */
	public TableLayout addTableSection(ViewGroup parent, String title) {

		View vsection = LayoutInflater.from(MemberProfileActivity.this).inflate(R.layout.member_profile_table, null);
		TableLayout tableDetail = (TableLayout) vsection.findViewById(R.id.tableDetail);

		TextView txtTitle = (TextView) vsection.findViewById(R.id.txtTitle);
		txtTitle.setText(title);
		parent.addView(vsection);
		return tableDetail;

	}

	/**
	 * A null or empty value still adds the row, with a blank value cell.
	 */
	public void addTextRow(TableLayout tableDetail, String label, String value) {
		TableRow row = (TableRow) LayoutInflater.from(MemberProfileActivity.this).inflate(R.layout.member_profile_table_row, null);
		TextView labelView = (TextView) row.findViewById(R.id.label);
		labelView.setText(label);
		TextView valueView = (TextView) row.findViewById(R.id.value);
		valueView.setText(value);
		tableDetail.addView(row);

	}

	/**
	 * A null key leaves the value cell empty. Otherwise Options.keyToValue looks the key up in
	 * optionSource; for example, a member with no gender set gets a "gender" label next to a blank
	 * value.
	 */
	public void addOptionRow(TableLayout tableDetail, String label, Integer optionKey, List<Option> optionSource) {
		TableRow row = (TableRow) LayoutInflater.from(MemberProfileActivity.this).inflate(R.layout.member_profile_table_row, null);
		TextView labelView = (TextView) row.findViewById(R.id.label);
		labelView.setText(label);
		String value = "";
		if (optionKey != null) {
			value = Options.keyToValue(optionSource, optionKey);
		}

		TextView valueView = (TextView) row.findViewById(R.id.value);
		valueView.setText(value);
		tableDetail.addView(row);

	}

	/**
	 * For multi-select fields: the list of chosen items is turned into one display string in a
	 * single Options.keyToValue call. A null list leaves the value blank.
	 */
	public void addChoiceRow(TableLayout tableDetail, String label, List<ChoiceItem> choiceSource, List<Option> optionSource) {

		TableRow row = (TableRow) LayoutInflater.from(MemberProfileActivity.this).inflate(R.layout.member_profile_table_row, null);
		TextView labelView = (TextView) row.findViewById(R.id.label);

		labelView.setText(label);

		String value = "";

		if (choiceSource != null) {
			value = Options.keyToValue(optionSource, choiceSource);
		}

		TextView valueView = (TextView) row.findViewById(R.id.value);
		valueView.setText(value);
		tableDetail.addView(row);

	}

	/**
	 * Precondition: intRange itself must not be null. Each end is resolved on its own, and the
	 * value cell is filled only when both ends resolve. For example, a range with from set and to
	 * null shows its label with a blank value.
	 */
	public void addRangeRow(TableLayout tableDetail, String label, IntRange intRange, List<Option> optionSource) {
		String from = null;
		String to = null;

		TableRow row = (TableRow) LayoutInflater.from(MemberProfileActivity.this).inflate(R.layout.member_profile_table_row, null);
		TextView labelView = (TextView) row.findViewById(R.id.label);

		labelView.setText(label);

		if (intRange.getFrom() != null) {
			from = Options.keyToValue(optionSource, intRange.getFrom());
		}
		if (intRange.getTo() != null) {
			to = Options.keyToValue(optionSource, intRange.getTo());
		}
		if (from != null && to != null) {
			// The two resolved labels are passed as the format arguments of the from_to string
			// resource.
			String range = getString(R.string.from_to, from, to);

			TextView valueView = (TextView) row.findViewById(R.id.value);
			valueView.setText(range);
		}
		tableDetail.addView(row);

	}

	@Override
	public void onPhotoSuccess(MemberInfo memberInfo, final byte[] photoBytes) {
		super.onPhotoSuccess(memberInfo, photoBytes);
		if (photoBytes != null) {

			this.memberInfo.setPhoto(photoBytes);
			Bitmap photo = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
			final ImageView expandedView = (ImageView) MemberProfileActivity.this.findViewById(R.id.expanded_image);
			// Both sides are multiplied by this factor and truncated to int. For example, a scale
			// of 0.5 on a 2560x1920 photo gives 1280x960.
			float scale = BitmapUtils.computeMaxSideScale(photo.getWidth(), photo.getHeight(), 1280);

			// Passing false for the filter flag turns off bilinear filtering, which is faster but
			// can look blockier.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(photo, (int) (photo.getWidth() * scale), (int) (photo.getHeight() * scale), false);
			expandedView.setImageBitmap(scaledBitmap);

			profilePhotoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), PhotoViewerActivity.class);
					// The viewer receives the original bytes, not the scaled bitmap.
					intent.putExtra("IMAGE_BYTE_ARRAY", photoBytes);
					startActivity(intent);

				}
			});

		}
	}

	@Override
	public boolean onNavigateUp() {
		finish();
		return false;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.member_profile_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home/Up goes to the parent activity through NavUtils and returns true. Every other item is
	 * left to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button; navigate up one level
			// in the application structure.
			NavUtils.navigateUpFromSameTask(this);
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * Builds the read-only contact dialog. Rows are added only for detail-type members: one row
	 * for each ContactType that has a non-null value, with its remove icon hidden. Rows are added
	 * to the inflated view after create(), which works because the dialog holds that same view
	 * object. Both buttons only close the dialog.
	 */
	public AlertDialog createContactDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View contactDialogContainer = getLayoutInflater().inflate(R.layout.view_contact_dialog, null);

		builder.setTitle(R.string.contact_info).setView(contactDialogContainer).setPositiveButton(R.string.upload, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		AlertDialog contactDialog = builder.create();

		ViewGroup container = (ViewGroup) contactDialogContainer.findViewById(R.id.container);

		if (memberInfo.getType() == MemberInfo.Type.isDetail) {

			for (ContactType ct : ContactType.values()) {
				String value = MemberFormatter.getContactValue(memberInfo.getContact(), ct);
				if (value != null) {
					View contactItemRow = getLayoutInflater().inflate(R.layout.contact_item_table_row, null);
					TextView txtContactItemName = (TextView) contactItemRow.findViewById(R.id.txtContactItemName);
					TextView txtContactItemValue = (TextView) contactItemRow.findViewById(R.id.txtContactItemValue);
					View imgRemove = contactItemRow.findViewById(R.id.imgRemove);
					txtContactItemName.setText(getString(ct.getLabelResId()));
					txtContactItemValue.setText(value);
					imgRemove.setVisibility(View.GONE);

					container.addView(contactItemRow);
				}

			}

		}

		return contactDialog;

	}

	/**
	 * Wraps the id and type in a SendFIRequest and hands it to the inherited overload.
	 */
	public void sendFriendInvite(Integer memberId, int requestType) {

		sendFriendInvite(new SendFIRequest(memberId, requestType));

	}

	@Override
	public void onFriendInviteSuccess(SendFIRequest request, SendFIResponse response) {
		super.onFriendInviteSuccess(request, response);
		if (response.isSuccess()) {
			Toast.makeText(getActivity().getApplicationContext(), "Success", Toast.LENGTH_LONG).show();

		} else {
			Toast.makeText(getActivity().getApplicationContext(), "Response Error " + response.getRtnCode(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onFriendInviteFailure(SendFIRequest request, int statusCode, Header[] headers, Throwable error, String note) {
		super.onFriendInviteFailure(request, statusCode, headers, error, note);
		if (statusCode == 0) {
			Toast.makeText(getActivity().getApplicationContext(), "Server Unreachable" + statusCode, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getActivity().getApplicationContext(), "Server error", Toast.LENGTH_LONG).show();
		}
	}
}
