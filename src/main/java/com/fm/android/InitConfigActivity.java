package com.fm.android;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.fm.android.display.ErrorDialogHelper;
import com.fm.android.display.FormValidator;
import com.fm.android.display.ResponseListener;
import com.fm.android.display.ServiceResponseHandler;
import com.fm.android.net.ApiClient;
import com.fm.android.profile.EditFormActivity;
import com.fm.android.profile.RangeSelector;
import com.fm.android.profile.SingleChoicePicker;
import com.fm.android.profile.ValueChangeListener;
import com.fm.service.AppInitConfigRequest;
import com.fm.service.Location;
import com.fm.service.MemberBasicInfo;
import com.fm.service.MemberFriendReq;
import com.fm.service.Response;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.http.entity.ByteArrayEntity;

/**
 * First-run form: the member's basic info (nickname, gender, birthday, city) and friend
 * requirements (gender, age range), sent together as an AppInitConfigRequest to
 * json/AppInitConfigService. Nothing is sent while a required field is empty. Once the server
 * accepts it, the photo step follows.
 */
public class InitConfigActivity extends EditFormActivity implements ResponseListener, ValueChangeListener {

	EditText nickNameInput;
	TextView dobView;
	SingleChoicePicker genderPicker;
	SingleChoicePicker cityPicker;
	SingleChoicePicker seekingGenderPicker;
	RangeSelector ageRange;
	/**
	 * The chosen birthday; the month is zero-based, as Calendar uses. Until one is chosen the
	 * dialog opens at 1 January 18 years ago.
	 */
	int year = Calendar.getInstance().get(Calendar.YEAR) - 18, month, dayOfMonth = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalState.trackScreen("/" + InitConfigActivity.class.getSimpleName());
		formState = new FormValidator(this);
		exitDialogFactory = new ErrorDialogHelper(this, this);
		setContentView(R.layout.edit_friend_req);
		findViewById(R.id.txtSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		initIdCounter();
		ViewGroup table = (ViewGroup) findViewById(R.id.tableForm);

		nickNameInput = addEditTextRow(table, R.layout.edit_privacy_row, R.string.userBasicInfo_nickName, 30);
		formState.addFocusErrorCheck(nickNameInput, R.string.required);
		formState.watchText(nickNameInput);
		genderPicker = new SingleChoicePicker(this, addRequiredValueRow(table, R.layout.edit_privacy_row,
				R.string.userBasicInfo_gender), options.genderOption, null, R.string.userBasicInfo_gender, this);
		dobView = addRequiredValueRow(table, R.layout.edit_privacy_row, R.string.userBasicInfo_dob);
		dobView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(InitConfigActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int y, int m, int d) {
						year = y;
						month = m;
						dayOfMonth = d;
						dobView.setText(String.format("%d / %02d / %02d", y, m + 1, d));
						dobView.setError(null);
						formState.markChanged();
					}
				}, year, month, dayOfMonth).show();
			}
		});
		cityPicker = new SingleChoicePicker(this, addRequiredValueRow(table, R.layout.edit_privacy_row,
				R.string.userBasicInfo_location), options.locationOption, null, R.string.userBasicInfo_location, this);

		seekingGenderPicker = new SingleChoicePicker(this, addRequiredValueRow(table, R.layout.edit_privacy_row,
				R.string.friend_req_gender), options.searchGenderOption, null, R.string.friend_req_gender, this);
		View[] ageViews = addRangeRow(table, R.layout.edit_privacy_row, R.string.friend_req_age, false);
		ageRange = new RangeSelector(getApplicationContext(), options.searchAgeOption,
				(TextView) ageViews[0], (TextView) ageViews[1], (RangeBar) ageViews[2], null, null);

		formState.bindField(genderPicker);
		formState.bindField(cityPicker);
		formState.bindField(seekingGenderPicker);
		formState.bindGroup(ageRange);
	}

	protected boolean validateForm() {
		boolean valid = true;
		// &= keeps checking after a failure, so every empty field shows its error.
		valid &= formState.validatePattern(nickNameInput, FormValidator.namePattern, R.string.nickName_regexp_message);
		valid &= formState.requireNotBlank(nickNameInput);
		valid &= formState.requireField(genderPicker, R.string.userBasicInfo_gender);
		valid &= formState.requireNotBlank(dobView);
		valid &= formState.requireField(cityPicker, R.string.userBasicInfo_location);
		valid &= formState.requireField(seekingGenderPicker, R.string.friend_req_gender);
		return valid;
	}

	@Override
	protected boolean save() {
		if (!validateForm()) {
			TextView txtErrorMsg = (TextView) findViewById(R.id.txtErrorMsg);
			txtErrorMsg.setText(R.string.incomplete_form);
			showViews(findViewById(R.id.tableRowError), txtErrorMsg);
			return false;
		}
		MemberBasicInfo basicInfo = new MemberBasicInfo();
		basicInfo.setNickName(nickNameInput.getText().toString());
		basicInfo.setGender(genderPicker.getSelectedKey());
		basicInfo.setDob(new GregorianCalendar(year, month, dayOfMonth).getTime());
		Location loc = new Location();
		loc.setCity(cityPicker.getSelectedKey());
		basicInfo.setLivingLocation(loc);

		MemberFriendReq friendReq = new MemberFriendReq();
		friendReq.setGender(seekingGenderPicker.getSelectedKey());
		friendReq.getAge().setFrom(ageRange.getMinKey());
		friendReq.getAge().setTo(ageRange.getMaxKey());

		AppInitConfigRequest request = new AppInitConfigRequest();
		request.setBasicInfo(basicInfo);
		request.setFriendReq(friendReq);

		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(GSON.toJson(request).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.saving));
		progressDialog.show();
		ApiClient.getDefaultInstance().asyncPost(this, "json/AppInitConfigService", entity,
				"application/json;charset=UTF-8", new ServiceResponseHandler(this, this, Response.class));
		return true;
	}

	@Override
	public void onResponse(Response response) {
		super.onResponse(response);
		if (response.isSuccess()) {
			startActivity(new Intent(this, InitUploadPhotoActivity.class));
			finish();
		}
	}

	@Override
	public void onChange(View view) {
	}
}
