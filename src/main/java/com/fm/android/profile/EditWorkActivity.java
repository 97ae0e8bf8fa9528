/*
 * Lets the member edit five work fields, each shown as a row whose value is picked with a
 * SingleChoicePicker seeded from the cached member's MemberWork. onCreate builds the rows and
 * binds each picker to the FormValidator. save() copies each picker's selected key into a fresh
 * MemberWork, wraps it in an EditProfileRequest and posts it as JSON. Replies go through
 * ServiceResponseHandler, and error replies are shown one server message per line.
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

import com.fm.android.R;
import com.fm.android.cache.ImageCache;
import com.fm.android.display.ErrorDialogHelper;
import com.fm.android.display.FormValidator;
import com.fm.android.display.ResponseListener;
import com.fm.android.display.ServiceResponseHandler;
import com.fm.android.net.ApiClient;
import com.fm.service.EditProfileRequest;
import com.fm.service.EditProfileResponse;
import com.fm.service.MemberInfo;
import com.fm.service.MemberWork;
import com.fm.service.Response;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ByteArrayEntity;

public class EditWorkActivity extends EditFormActivity implements
		DialogInterface.OnClickListener, ResponseListener, ValueChangeListener {

	protected static final String TAG = EditFormActivity.class.getSimpleName();

	/**
	 * Value cells of the five rows, each handed to the matching picker below.
	 */
	TextView bizIndustryView;
	TextView yearOfExpView;
	TextView monthlyIncomeView;
	TextView shiftView;
	TextView tripView;

	/**
	 * One picker per field; save() reads only their selected keys, never the text views.
	 */
	SingleChoicePicker bizIndustryPicker;
	SingleChoicePicker yearOfExpPicker;
	SingleChoicePicker monthlyIncomePicker;
	SingleChoicePicker shiftPicker;
	SingleChoicePicker tripPicker;

	public EditWorkActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalState.trackScreen("/" + EditWorkActivity.class.getSimpleName());

		formState = new FormValidator(this);
		exitDialogFactory = new ErrorDialogHelper(this, this);

		Log.i(TAG, "instacne created");
		MemberInfo memberInfoCache = ImageCache.getInstance().getMemberInfo();

		setContentView(R.layout.edit_work);
		// Makes sure there is a MemberWork so the pickers below can read its getters. The new
		// empty object stays on the shared cached member info; with none cached an empty one is
		// used.
		if ( memberInfoCache != null && memberInfoCache.getWork() == null ) {
			memberInfoCache.setWork(new MemberWork());
		}

		// Picker edits are not written back to this object, because save() builds its own
		// MemberWork.
		final MemberWork workInfo =
				memberInfoCache != null ? memberInfoCache.getWork() : new MemberWork();

		initIdCounter();
		final ViewGroup tableForm = (ViewGroup) findViewById(R.id.tableForm);

		// All five rows reuse the privacy row layout, and each call gives back the row's TextView
		// that its picker is attached to.
		bizIndustryView = addOptionalValueRow(tableForm, R.layout.edit_privacy_row, R.string.work_bizIndustry);
		yearOfExpView = addOptionalValueRow(tableForm, R.layout.edit_privacy_row, R.string.work_yearOfExp);
		monthlyIncomeView = addOptionalValueRow(tableForm, R.layout.edit_privacy_row, R.string.work_monthlyIncome);
		shiftView = addOptionalValueRow(tableForm, R.layout.edit_privacy_row, R.string.work_shift);
		tripView = addOptionalValueRow(tableForm, R.layout.edit_privacy_row, R.string.work_trip);
		// Each picker gets its row's view, the option list from options, the field's current value
		// from workInfo and the row's title string.
		bizIndustryPicker = new SingleChoicePicker(this, bizIndustryView, options.bizIndustryOption, workInfo.getBizIndustry(), R.string.work_bizIndustry, this);
		yearOfExpPicker = new SingleChoicePicker(this, yearOfExpView, options.yearOfExpOption, workInfo.getYearOfExp(), R.string.work_yearOfExp, this);
		monthlyIncomePicker = new SingleChoicePicker(this, monthlyIncomeView, options.monthlyIncomeOption, workInfo.getMonthlyIncome(), R.string.work_monthlyIncome, this);
		shiftPicker = new SingleChoicePicker(this, shiftView, options.shiftOption, workInfo.getShift() , R.string.work_shift, this);
		tripPicker = new SingleChoicePicker(this, tripView, options.tripOption, workInfo.getTrip(), R.string.work_trip, this);

		// Each picker is registered with the FormValidator created in this onCreate.
		formState.bindField(bizIndustryPicker);
		formState.bindField(yearOfExpPicker);
		formState.bindField(monthlyIncomePicker);
		formState.bindField(shiftPicker);
		formState.bindField(tripPicker);
	}

	@Override
	protected boolean save() {
		// The request carries a new MemberWork built from the pickers, so the cached MemberWork is
		// not changed here. The true return only means the post has started.
		ApiClient api = ApiClient.getDefaultInstance();
		ByteArrayEntity entity = null;
		MemberWork wrk = new MemberWork();
		EditProfileRequest req = new EditProfileRequest();
		req.setWork(wrk);
		wrk.setBizIndustry(bizIndustryPicker.getSelectedKey());
		wrk.setYearOfExp(yearOfExpPicker.getSelectedKey());
		wrk.setMonthlyIncome(monthlyIncomePicker.getSelectedKey());
		wrk.setShift(shiftPicker.getSelectedKey());
		wrk.setTrip(tripPicker.getSelectedKey());
		// The request is GSON-serialised to UTF-8 bytes, matching the charset in the content type.
		try {
			entity = new ByteArrayEntity(GSON.toJson(req).toString()
					.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.saving));
		progressDialog.show();

		// Posted to the work endpoint, with the reply parsed as an EditProfileResponse, the same
		// type the privacy form uses.
		api.asyncPost(this, "json/EditWorkService", entity,
				"application/json;charset=UTF-8",
				new ServiceResponseHandler(this, this,
						EditProfileResponse.class));
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_profile_action_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.action_save:
			// Save's result is ignored, and the item counts as handled.
			save();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onChange(View field) {
		// Only logs the field id; every picker change takes the empty default case.
		Log.d(TAG, String.format("onChange() called, View Id = [%d]", field.getId()));
		switch(field.getId()) {
		default:
			break;
		}
	}
	
	@Override
	protected void showErrorMessage(TextView messageView, Response resp) {
		// After the base class has filled the view, an EditProfileResponse replaces its text.
		super.showErrorMessage(messageView, resp);

		if (resp instanceof EditProfileResponse) {
			String s = "unknown error";
			EditProfileResponse profileResponse = (EditProfileResponse) resp;
			StringBuilder errors = new StringBuilder();
			if (profileResponse.getErrors() != null) {
				int count = 0;
				// Messages are joined with newlines and none before the first, so errors x and y
				// give x, a newline, then y. An empty list shows nothing, and a null list shows
				// "unknown error".
				for (String err : profileResponse.getErrors()) {
					if (count > 0)
						err = "\n" + err;
					errors.append(err);
					count++;
				}
				s = errors.toString();
			}

			messageView.setText(s);
		}
	}
}
