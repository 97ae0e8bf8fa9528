/*
 * Edit screen for the member's friend-requirement settings (MemberFriendReq). onCreate reads the
 * cached member's values, adds optional rows for relationship, smoke and drink plus age, height,
 * body size and highest-education ranges, and attaches a picker or RangeSelector to each. save
 * validates the three choice fields, then posts a freshly built MemberFriendReq as JSON to
 * json/EditFriendReqService. The inherited onResponse and onError handle the reply, and
 * showErrorMessage lists the server's errors.
 */
package com.fm.android.profile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.fm.android.R;
import com.fm.android.cache.ImageCache;
import com.fm.android.display.ErrorDialogHelper;
import com.fm.android.display.FormValidator;
import com.fm.android.display.ResponseListener;
import com.fm.android.display.ServiceResponseHandler;
import com.fm.android.net.ApiClient;
import com.fm.service.ChoiceItem;
import com.fm.service.ConvertHelper;
import com.fm.service.EditProfileRequest;
import com.fm.service.EditProfileResponse;
import com.fm.service.MemberBasicInfo;
import com.fm.service.MemberFriendReq;
import com.fm.service.MemberInfo;
import com.fm.service.Response;
import com.obmetra.firstmeet.util.common.Options;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;

public class EditFriendReqActivity extends EditFormActivity implements
		DialogInterface.OnClickListener, ResponseListener, ValueChangeListener {
	
	 protected final static String TAG = EditFormActivity.class
				.getSimpleName();
	
	/**
	 * Value views returned by addOptionalValueRow and handed to the pickers below.
	 */
	TextView relationshipView;
	TextView smokeView;
	TextView drinkView;
	

	private MultiChoicePicker relationshipSelector;
	private SingleChoicePicker smokeSelector;
	private SingleChoicePicker drinkSelector;
	/**
	 * One selector per range row, each built from the three views addRangeRow returns.
	 */
	private RangeSelector ageRange;
	private RangeSelector heightRange;
	private RangeSelector bodySizeRange;
	private RangeSelector highestEduRange;
	/**
	 * Tapping it calls save() directly, without the exit dialog, so a successful save from here
	 * leaves the screen open.
	 */
	private TextView saveButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalState.trackScreen("/" + EditFriendReqActivity.class.getSimpleName());
		formState = new FormValidator(this);
		exitDialogFactory = new ErrorDialogHelper(this, this);

		Log.i(TAG, "instacne created");
		MemberInfo memberInfo = ImageCache.getInstance().getMemberInfo();
		// With no cached member the form starts from empty objects and nothing is pre-filled.
		MemberBasicInfo basicInfo = 
				memberInfo != null ? memberInfo.getBasicInfo() : new MemberBasicInfo();
		// A missing requirement object is replaced by an empty one on the cached member, so the
		// getters below have something to read; with no cached member an empty one is used.
		if(memberInfo != null && memberInfo.getFriendReq() == null){
			memberInfo.setFriendReq(new MemberFriendReq());
		}
		MemberFriendReq friendReq =
				memberInfo != null ? memberInfo.getFriendReq() : new MemberFriendReq();

		// The layout must be set before the findViewById calls for txtSave and tableForm below.
		setContentView(R.layout.edit_friend_req);

		saveButton = (TextView) findViewById(R.id.txtSave);
		this.saveButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				save();
			}

		});

		// Reset before any row is added, so generated ids start at 6000.
		initIdCounter();

		ViewGroup container = (ViewGroup) findViewById(R.id.tableForm);

		// Rows are added in on-screen order: relationship, smoke, drink, then the four ranges.
		relationshipView = addOptionalValueRow(container, R.layout.edit_privacy_row,
				R.string.relationship);
		List<Integer> relationships = ChoiceItem.toIntegerList(friendReq
				.getRelationshipChoices());
		relationshipSelector = new MultiChoicePicker(this, relationshipView,
				options.relationshipOption, relationships,
				R.string.relationship, this);
		smokeView = addOptionalValueRow(container, R.layout.edit_privacy_row,
				R.string.friend_req_smoke);
		drinkView = addOptionalValueRow(container, R.layout.edit_privacy_row,
				R.string.friend_req_drink);

		// Index 0 and 1 are the from and to text views and index 2 the range bar, as addRangeRow
		// returns them; the same variable is reused for each range row.
		View[] rangeRowViews = 
				addRangeRow(container, R.layout.edit_privacy_row,
				R.string.friend_req_age, false);
		
		// Starts from the saved age bounds; getAge() is dereferenced without a check, so the
		// requirement object has to supply a range object.
		this.ageRange = new RangeSelector(getApplicationContext(),
				Options.getInstance().searchAgeOption,
				(TextView)rangeRowViews[0],
				(TextView) rangeRowViews[1],
				(RangeBar) rangeRowViews[2],
				friendReq.getAge().getFrom(),
				friendReq.getAge().getTo());

		rangeRowViews = addRangeRow(container,
				R.layout.edit_privacy_row, R.string.friend_req_height, false);
		this.heightRange = new RangeSelector(getApplicationContext(),
				 Options.getInstance().searchHeightOption,
				(TextView)rangeRowViews[0],
				(TextView) rangeRowViews[1],
				(RangeBar) rangeRowViews[2],
				friendReq.getHeight().getFrom(),
				friendReq.getHeight().getTo());

		rangeRowViews = addRangeRow(container,
				R.layout.edit_privacy_row, R.string.friend_req_bodySize, false);
		this.bodySizeRange = new RangeSelector(getApplicationContext(),
				 Options.getInstance().searchBodySizeOption,
				(TextView)rangeRowViews[0],
				(TextView) rangeRowViews[1],
				(RangeBar) rangeRowViews[2],
				friendReq.getBodySize().getFrom(),
				friendReq.getBodySize().getTo());

		rangeRowViews = addRangeRow(container,
				R.layout.edit_privacy_row, R.string.friend_req_highestEdu, false);
		this.highestEduRange = new RangeSelector(getApplicationContext(),
				 Options.getInstance().highestEduOption,
				(TextView)rangeRowViews[0],
				(TextView) rangeRowViews[1],
				(RangeBar) rangeRowViews[2],
				friendReq.getHighestEdu().getFrom(),
				friendReq.getHighestEdu().getTo());
		
		// These pickers are built after the range rows, but their views were added earlier, so
		// their place on screen does not change.
		this.smokeSelector = new SingleChoicePicker(this, smokeView,
				options.frdReqSmokeOption, friendReq.getSmoke(),
				R.string.friend_req_smoke, this);
		this.drinkSelector = new SingleChoicePicker(this, drinkView,
				options.frdReqDrinkOption, friendReq.getDrink(),
				R.string.friend_req_drink, this);

		// Smoke, drink and the four ranges are registered with formState, while the relationship
		// picker is checked through validateProfileItem in validateForm.
		this.formState.bindField(smokeSelector);
		this.formState.bindField(drinkSelector);
		this.formState.bindGroup(ageRange);
		this.formState.bindGroup(bodySizeRange);
		this.formState.bindGroup(heightRange);
		this.formState.bindGroup(highestEduRange);
	}

	protected boolean validateForm() {
		// Using &= rather than && runs every check even after one fails, so each field is
		// validated on every attempt.
		boolean validatePass = true;
		validatePass &= formState.validateField(smokeSelector);
		validatePass &= formState.validateField(drinkSelector);

		validatePass &= formState.validateProfileItem(relationshipSelector);
		return validatePass;
	}

	/**
	 * Returns false without sending when validation fails; true means the request was posted, not
	 * that it succeeded.
	 */
	protected boolean save() {
		boolean save = true;
		if (!validateForm()) {
			// These lookups are not null-checked, so the edit_friend_req layout has to contain
			// txtErrorMsg and tableRowError.
			TextView txtErrorMsg =  (TextView)findViewById(R.id.txtErrorMsg);
			txtErrorMsg.setText(R.string.incomplete_form);
			findViewById(R.id.tableRowError).setVisibility(View.VISIBLE);
			txtErrorMsg.setVisibility(View.VISIBLE);
			save = false;
		} else {
			ApiClient apiClient = ApiClient.getDefaultInstance();
			// A new MemberFriendReq is filled from the current pickers rather than edited from the
			// cached one.
			MemberFriendReq friendReq = new MemberFriendReq();
			EditProfileRequest saveRequest = new EditProfileRequest();

			
			friendReq.setRelationshipChoices(ConvertHelper
					.toChoiceItem(relationshipSelector.getSelectedKeys()));

			friendReq.setSmoke(smokeSelector.getSelectedKey());
			friendReq.setDrink(drinkSelector.getSelectedKey());

			// Each range stores its selector's min and max keys, e.g. an age selector at keys 3 to
			// 7 saves from 3 and to 7.
			friendReq.getAge().setFrom(ageRange.getMinKey());
			friendReq.getAge().setTo(ageRange.getMaxKey());

			friendReq.getHeight().setFrom(heightRange.getMinKey());
			friendReq.getHeight().setTo(heightRange.getMaxKey());

			friendReq.getBodySize().setFrom(bodySizeRange.getMinKey());
			friendReq.getBodySize().setTo(bodySizeRange.getMaxKey());

			friendReq.getHighestEdu().setFrom(highestEduRange.getMinKey());
			friendReq.getHighestEdu().setTo(highestEduRange.getMaxKey());

			saveRequest
					.setFriendReq(friendReq);

			// Serialised with the inherited GSON instance and sent as UTF-8 bytes.
			String jsonString = GSON.toJson(saveRequest).toString();

			ByteArrayEntity bae = null;
			try {
				bae = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// A new progress dialog for each save; onResponse or onError dismisses it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.saving));
			progressDialog.show();
			

			// This activity is passed as the ResponseListener it implements, and the reply is read
			// as an EditProfileResponse.
			apiClient.asyncPost(this,
					"json/EditFriendReqService",
					bae,"application/json;charset=UTF-8",
					new ServiceResponseHandler(this, this, EditProfileResponse.class));

		}
		return save;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_profile_action_menu, menu);
		return super.onCreateOptionsMenu(menu);
	};

	/**
	 * The menu's save item also calls save() directly, so like the save text view it never
	 * finishes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save:
			save();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	};

	/**
	 * After the base text is set, an EditProfileResponse's errors replace it, one per line: errors
	 * a and b show as a, line break, b; a null list shows unknown error, and an empty list leaves
	 * the text empty.
	 */
	@Override
	protected void showErrorMessage(TextView txtErrorMsg, Response response) {
		super.showErrorMessage(txtErrorMsg, response);
		if (response instanceof EditProfileResponse) {

			EditProfileResponse editProfileResponse = (EditProfileResponse) response;
			String errorMessage = "unknown error";
			if (editProfileResponse.getErrors() != null) {
				errorMessage = "";
				int index = 0;
				for (String s : editProfileResponse.getErrors()) {
					s = index > 0 ? "\n" + s : s;
					errorMessage += s;
					index++;
				}
			}
			txtErrorMsg.setText(errorMessage);
		}
	}

	/**
	 * Value changes from the pickers need no handling on this screen.
	 */
	@Override
	public void onChange(View view) {
		
	}

}
