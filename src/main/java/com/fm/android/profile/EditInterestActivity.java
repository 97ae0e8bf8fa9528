/*
 * Edit screen for the member's interests: four multi-choice pickers for pet, food, hobby and sport
 * choices, pre-filled from the cached member and registered with formState through
 * bindProfileItem. save posts the current selections as JSON to json/EditInterestService without
 * any validation, and the inherited onResponse and onError report the result. showErrorMessage
 * replaces the generic failure text with the server's error strings, one per line.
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
import com.fm.service.ChoiceItem;
import com.fm.service.ConvertHelper;
import com.fm.service.EditProfileRequest;
import com.fm.service.EditProfileResponse;
import com.fm.service.MemberInfo;
import com.fm.service.MemberInterest;
import com.fm.service.Response;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;

public class EditInterestActivity extends EditFormActivity implements
		DialogInterface.OnClickListener, ResponseListener, ValueChangeListener {
	
	 protected final static String TAG = EditFormActivity.class
				.getSimpleName();
	
	/**
	 * Value views of the four rows, each handed to its picker.
	 */
	TextView petView;
	TextView foodView;
	TextView hobbyView;
	TextView sportView;

	/**
	 * Pickers that start from the saved choice keys; their selected keys are what save sends.
	 */
	MultiChoicePicker petSelector;
	MultiChoicePicker foodSelector;
	MultiChoicePicker hobbySelector;
	MultiChoicePicker sportSelector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalState.trackScreen("/" + EditInterestActivity.class.getSimpleName());
		formState = new FormValidator(this);
		exitDialogFactory = new ErrorDialogHelper(this, this);

		Log.i(TAG, "instacne created");
		// With no cached member the pickers start empty.
		MemberInfo memberInfo = ImageCache.getInstance().getMemberInfo();
		// A missing interest object is replaced by an empty one on the cached member, so the
		// choice getters below have something to read; with no cached member an empty one is used.
		if(memberInfo != null && memberInfo.getInterest() == null){
			memberInfo.setInterest(new MemberInterest());
		}
		MemberInterest interest = memberInfo != null ? memberInfo.getInterest() : new MemberInterest();

		// The layout must be set before tableForm is looked up.
		setContentView(R.layout.edit_interest);

		ViewGroup container = (ViewGroup) findViewById(R.id.tableForm);

		// Reset before the rows are added, so the four value views get ids 6000 to 6003.
		initIdCounter();

		// Saved choice items are turned into integer keys for the pickers.
		List<Integer> pets = ChoiceItem.toIntegerList(interest.getPetChoices());
		List<Integer> foods = ChoiceItem.toIntegerList(interest.getFoodChoices());
		List<Integer> hobbies = ChoiceItem.toIntegerList(interest.getHobbyChoices());
		List<Integer> sports = ChoiceItem.toIntegerList(interest.getSportChoices());

		// The rows must exist before the pickers, which are constructed with these views.
		petView = addOptionalValueRow(container, R.layout.edit_privacy_row,
				R.string.interest_petChoices);
		foodView = addOptionalValueRow(container, R.layout.edit_privacy_row,
				R.string.interest_foodChoices);
		hobbyView = addOptionalValueRow(container, R.layout.edit_privacy_row,
				R.string.interest_hobbyChoices);
		sportView = addOptionalValueRow(container, R.layout.edit_privacy_row,
				R.string.interest_sportChoices);

		this.petSelector = new MultiChoicePicker(this, petView,
				options.petOption, pets, R.string.interest_petChoices,
				this);
		this.foodSelector = new MultiChoicePicker(this, foodView,
				options.foodOption, foods, R.string.interest_foodChoices,
				this);
		this.hobbySelector = new MultiChoicePicker(this, hobbyView,
				options.hobbyOption, hobbies, R.string.interest_hobbyChoices,
				this);
		this.sportSelector = new MultiChoicePicker(this, sportView,
				options.sportOption, sports, R.string.interest_sportChoices,
				this);

		// Registered with formState; unlike the friend-requirement screen, nothing here is
		// validated before saving.
		formState.bindProfileItem(this.petSelector);
		formState.bindProfileItem(this.foodSelector);
		formState.bindProfileItem(this.hobbySelector);
		formState.bindProfileItem(this.sportSelector);
	}

	/**
	 * Always sends and returns true, so the exit dialog's positive button always sets
	 * finishAfterSave and the screen closes after a successful response.
	 */
	protected boolean save() {

		ApiClient apiClient = ApiClient.getDefaultInstance();
		MemberInterest interest = new MemberInterest();
		EditProfileRequest saveRequest = new EditProfileRequest();

		saveRequest.setInterest(interest);
		// Each picker's selected keys are converted back to choice items for the matching list.
		interest.setPetChoices(ConvertHelper.toChoiceItem(petSelector.getSelectedKeys()));
		interest.setFoodChoices(ConvertHelper.toChoiceItem(foodSelector.getSelectedKeys()));
		interest.setHobbyChoices(ConvertHelper.toChoiceItem(hobbySelector.getSelectedKeys()));
		interest.setSportChoices(ConvertHelper.toChoiceItem(sportSelector.getSelectedKeys()));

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

		// This activity is passed as the listener, and the reply is read as an
		// EditProfileResponse.
		apiClient.asyncPost(this, "json/EditInterestService", bae,
				"application/json;charset=UTF-8",
				new ServiceResponseHandler(this, this, EditProfileResponse.class));

		return true;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_profile_action_menu, menu);
		return super.onCreateOptionsMenu(menu);
	};

	/**
	 * The toolbar save calls save() directly, bypassing the exit dialog, so it does not finish the
	 * screen.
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

	@Override
	public void onChange(View view) {
		// Only logs the id of the view that changed; nothing else reacts here.
		Log.d(TAG, String.format("onChange() called, View Id = [%d]", view.getId()));
		view.getId();
	}

	/**
	 * Replaces the base text with the response's errors joined by line breaks; a null error list
	 * shows unknown error and an empty one leaves the text empty.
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

}
