/*
 * Shows the signed-in member's basic profile as an editable form, then sends the edits to the
 * profile service. onCreate reads the cached member info, or empty objects if there is none,
 * builds one row per field, and attaches a picker to each choice row. All fields register with the
 * shared FormValidator. Save checks every field, builds a fresh request from the form's current
 * values only, posts it as JSON and shows a progress dialog. The response comes back through
 * ServiceResponseHandler to this activity, and server errors are shown by showErrorMessage.
 * Choosing a city rebuilds the district picker through onChange.
 */
package com.fm.android.profile;

import org.apache.commons.lang3.StringUtils;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.fm.service.Location;
import com.fm.service.MemberBasicInfo;
import com.fm.service.MemberFamily;
import com.fm.service.MemberFriendReq;
import com.fm.service.MemberInfo;
import com.fm.service.MemberWork;
import com.fm.service.Response;
import com.obmetra.firstmeet.util.common.Option;
import com.obmetra.firstmeet.util.common.Options;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;

public class EditBasicInfoActivity extends EditFormActivity
		implements
			DialogInterface.OnClickListener,
			ResponseListener,
			ValueChangeListener {
	protected final static String LOG_TAG = EditFormActivity.class
			.getSimpleName();

	private final static String PAGE_NAME = EditBasicInfoActivity.class.getSimpleName();

	TextView religionView;
	TextView personalityView;
	TextView relationshipView;
	TextView dobView;

	Date dob;
	/**
	 * Holds the stored birthday while onCreate splits it into year, month and day, or the current
	 * date when the default birthday is computed.
	 */
	private Calendar calendar;
	/**
	 * These hold the chosen birthday with a zero-based month, as Calendar uses. The date dialog is
	 * seeded from them, and save builds the birthday from them once the form shows one.
	 */
	int year, month, dayOfMonth;
	/**
	 * Created by onCreateDialog and seeded from year, month and dayOfMonth at that time.
	 */
	private DatePickerDialog datePickerDialog;

	private SingleChoicePicker genderPicker;
	private SingleChoicePicker drinkPicker;
	private SingleChoicePicker smokePicker;
	private SingleChoicePicker heightPicker;
	private SingleChoicePicker bodySizePicker;
	private SingleChoicePicker highestEduPicker;
	private SingleChoicePicker cityPicker;
	private SingleChoicePicker districtPicker;
	private SingleChoicePicker religionPicker;
	private SingleChoicePicker positionPicker;
	/**
	 * Unlike the single pickers, these two work on lists of integer keys, which are converted to
	 * and from ChoiceItem lists on load and save.
	 */
	private MultiChoicePicker personalityPicker;
	private MultiChoicePicker relationshipPicker;
	private TextView saveButton;

	/*
	 * fields
	 */
	EditText nickNameInput;
	EditText introInput;

	TextView genderView;
	TextView drinkView;
	TextView smokeView;

	TextView heightView;
	TextView bodySizeView;
	TextView highestEduView;

	TextView cityView;

	TextView districtView;

	TextView positionView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each opening of the form is reported as a screen view under its class name.
		globalState.trackScreen("/" + PAGE_NAME);

		formState = new FormValidator(this);
		exitDialogFactory = new ErrorDialogHelper(this, this);

		Log.i(LOG_TAG, "instacne created");

		// 取得使用者資料
		MemberInfo mi = ImageCache.getInstance().getMemberInfo();
		// When the cache holds no member, every part below is a new empty object, so the form
		// opens blank and every required row starts unset.
		MemberBasicInfo basicInfo;
		MemberFamily family;
		MemberWork work;
		MemberFriendReq friendReq;

		if (mi != null) {
			basicInfo = mi.getBasicInfo();
			family = mi.getFamily();
			work = mi.getWork();
			friendReq = mi.getFriendReq();
		} else {
			basicInfo = new MemberBasicInfo();
			family = new MemberFamily();
			work = new MemberWork();
			friendReq = new MemberFriendReq();
		}

		/*
		 * 設定Default Values
		 */
		if (basicInfo.getLivingLocation() == null) {
			// Later steps call getCity and getDistrict on the living location without a null
			// check, so it must exist before them.
			basicInfo.setLivingLocation(new Location());
		}

		Location loc = basicInfo.getLivingLocation();

		// The layout has to be set before findViewById or any addXxxRow call, because all of them
		// look inside this content view.
		setContentView(R.layout.edit_basic_info);
		saveButton = (TextView) findViewById(R.id.txtSave);

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		// This resets the counter the row helpers use, so it has to run before the first row is
		// added.
		super.initIdCounter();

		ViewGroup table = (ViewGroup) findViewById(R.id.tableForm);

		/*
		 * edit input
		 */
		nickNameInput = this.addEditTextRow(table, R.layout.edit_privacy_row,
				R.string.userBasicInfo_nickName, 30);

		dobView = this.addValueRow(table, R.layout.edit_privacy_row,
				R.string.userBasicInfo_dob, R.string.dob_desc);
		// The date picker comes from onCreateDialog.
		dobView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dialog id 0 is only a token; onCreateDialog ignores the id and always returns
				// the birthday picker.
				showDialog(0);
			}
		});

		genderView = this.addRequiredValueRow(table, R.layout.edit_privacy_row,
				R.string.userBasicInfo_gender);

		heightView = this.addRequiredValueRow(table, R.layout.edit_privacy_row,
				R.string.userBasicInfo_height);

		bodySizeView = this.addRequiredValueRow(table,
				R.layout.edit_privacy_row, R.string.userBasicInfo_bodySize);

		highestEduView = this.addRequiredValueRow(table,
				R.layout.edit_privacy_row, R.string.userBasicInfo_highestEdu);

		drinkView = this.addRequiredValueRow(table, R.layout.edit_privacy_row,
				R.string.userBasicInfo_drink);

		smokeView = this.addRequiredValueRow(table, R.layout.edit_privacy_row,
				R.string.userBasicInfo_smoke);

		introInput = this.addEditTextRow(table, R.layout.edit_privacy_row,
				R.string.userBasicInfo_intro, 250, R.string.userBasicInfo_intro_desc);

		relationshipView = this.addOptionalValueRow(table,
				R.layout.edit_privacy_row, R.string.relationship);

		TextView location[] = this.addLocationRow(table,
				R.layout.edit_privacy_row, R.string.userBasicInfo_location);

		cityView = location[0];
		districtView = location[1];

		this.addTextRow(table, R.layout.edit_privacy_row_separator,
				R.string.edit_profile_form_more_label);

		/* 更多選項 */
		formState.addFocusErrorCheck(nickNameInput,
				R.string.required);
		formState.addFocusErrorCheck(introInput,
				R.string.required);
		// The saved nickname and intro are filled in before watchText starts, presumably so that
		// loading them does not count as a user change.
		FormValidator.setTextIfNotBlank(nickNameInput, basicInfo.getNickName());
		FormValidator.setTextIfNotBlank(introInput, basicInfo.getIntro());

		formState.watchText(nickNameInput);
		formState.watchText(introInput);

		positionView = this.addOptionalValueRow(table,
				R.layout.edit_privacy_row, R.string.work_position);

		religionView = this.addOptionalValueRow(table,
				R.layout.edit_privacy_row, R.string.family_religion);

		personalityView = this.addOptionalValueRow(table,
				R.layout.edit_privacy_row, R.string.personality);

		// initialize
		genderPicker = new SingleChoicePicker(this, genderView,
				options.genderOption, basicInfo.getGender(),
				R.string.userBasicInfo_gender, this);
		genderPicker.clearListener();

		drinkPicker = new SingleChoicePicker(this, drinkView,
				options.drinkOption, basicInfo.getDrink(),
				R.string.userBasicInfo_drink, this);
		smokePicker = new SingleChoicePicker(this, smokeView,
				options.smokeOption, basicInfo.getSmoke(),
				R.string.userBasicInfo_smoke, this);
		heightPicker = new SingleChoicePicker(this, heightView,
				options.heightOption, basicInfo.getHeight(),
				R.string.userBasicInfo_height, this);
		bodySizePicker = new SingleChoicePicker(this, bodySizeView,
				options.bodySizeOption, basicInfo.getBodySize(),
				R.string.userBasicInfo_bodySize, this);
		highestEduPicker = new SingleChoicePicker(this, highestEduView,
				options.highestEduOption, basicInfo.getHighestEdu(),
				R.string.userBasicInfo_highestEdu, this);

		formState.bindField(genderPicker);
		formState.bindField(drinkPicker);
		formState.bindField(smokePicker);
		formState.bindField(heightPicker);
		formState.bindField(bodySizePicker);
		formState.bindField(highestEduPicker);

		// Religion and position are optional rows, so validateForm never requires them, but they
		// are bound so that changes to them are tracked.
		religionPicker = new SingleChoicePicker(this, religionView,
				options.religionOption, family.getReligion(),
				R.string.family_religion, this);

		positionPicker = new SingleChoicePicker(this, positionView,
				options.positionOption, work.getPosition(),
				R.string.work_position, this);

		formState.bindField(religionPicker);
		formState.bindField(positionPicker);

		// 設定個性選項
		List<Integer> personality = ChoiceItem.toIntegerList(basicInfo
				.getPersonalityChoices());
		personalityPicker = new MultiChoicePicker(this, personalityView,
				options.personalityOption, personality,
				R.string.personality, this);
		List<Integer> relationship = ChoiceItem.toIntegerList(friendReq
				.getRelationshipChoices());
		relationshipPicker = new MultiChoicePicker(this, relationshipView,
				options.relationshipOption, relationship,
				R.string.relationship, this);

		if (basicInfo != null) {
			dob = basicInfo.getDob();
		}

		// 生日處理
		if (dob != null) {
			calendar = Calendar.getInstance();
			calendar.setTime(dob);
			FormValidator.setTextIfNotBlank(dobView,
					org.apache.commons.lang3.time.DateFormatUtils.format(dob, "yyyy / MM / dd"));
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		} else {
			// 沒有生日資料時以18歲為預設值
			calendar = Calendar.getInstance();
			// With no stored birthday, the dialog opens at January 1, eighteen years before the
			// current year. The row stays empty, so save sends no birthday until one is picked.
			year = calendar.get(Calendar.YEAR) - 18;
			month = 0;
			dayOfMonth = 1;
		}

		// 居住地區處理
		int cityIndex = Options.keyToIndex(options.locationOption,
				basicInfo.getLivingLocation().getCity());
		// The three-argument lookup finds the district within the stored city. NOT_SELECTED means
		// no district matched, and the district picker is then left unbuilt until a city is
		// chosen.
		int cityDistrictIndex = Options.keyToIndex(options.locationOption,
				basicInfo.getLivingLocation().getCity(), basicInfo
						.getLivingLocation().getDistrict());

		Log.d(LOG_TAG, String.format("Location value = [%d,%d]", basicInfo
				.getLivingLocation().getCity(), basicInfo.getLivingLocation()
				.getDistrict()));
		Log.d(LOG_TAG, String.format("Location Index = [%d,%d]", cityIndex,
				cityDistrictIndex));

		cityPicker = new SingleChoicePicker(this, cityView,
				options.locationOption, loc.getCity(),
				R.string.userBasicInfo_location, this);
		formState.bindField(cityPicker);

		if (cityDistrictIndex != Options.NOT_SELECTED) {
			// The district list is the sub-option list of the stored city, so cityIndex must be a
			// valid index whenever a district was found.
			districtPicker = new SingleChoicePicker(this, districtView,
					options.locationOption.get(cityIndex).getSubOption(),
					loc.getDistrict(), R.string.userBasicInfo_location,
					this);
			formState.bindField(districtPicker);
		}

		// 行業類別處理
		int jobNatureIndex = Options.keyToIndex(options.jobNatureOption,
				work.getJobNature());
		// When the stored job nature and position are found together, the position picker built
		// above is replaced. The new one offers only the positions under that job nature, and it
		// is bound as well.
		int natureIndex = Options.keyToIndex(options.jobNatureOption,
				work.getJobNature(), work.getPosition());

		if (natureIndex != Options.NOT_SELECTED) {
			positionPicker = new SingleChoicePicker(this, positionView,
					options.jobNatureOption.get(jobNatureIndex)
							.getSubOption(), work.getPosition(),
					R.string.work_position, this);
			formState.bindField(positionPicker);
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.saving));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog opens at the current year, month and day fields. Its callback writes the pick
		// back into them, which is what save uses.
		datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						EditBasicInfoActivity.this.year = year;
						EditBasicInfoActivity.this.month = monthOfYear;
						EditBasicInfoActivity.this.dayOfMonth = dayOfMonth;

						// DatePicker months are zero-based, so one is added for display; picking
						// month 2, day 5 shows "… / 03 / 05".
						String dobText = String.format("%d / %02d / %02d", year,
								monthOfYear + 1, dayOfMonth);
						dobView.setText(dobText);
						// Picking a date only updates fields and text, so the change is reported
						// by hand.
						formState.markChanged();
					}
				}, year, month, dayOfMonth);
		return datePickerDialog;
	}

	protected boolean validateForm() {
		// Each check uses &=, which evaluates both sides, so every rule runs and flags its own
		// field even after an earlier one has failed.
		boolean valid = true;

		valid &= formState.validatePattern(nickNameInput, FormValidator.namePattern, R.string.nickName_regexp_message);
		valid &= formState.requireNotBlank(nickNameInput);
		valid &= formState.requireField(genderPicker,
				R.string.userBasicInfo_gender);
		valid &= formState.requireField(smokePicker, R.string.userBasicInfo_smoke);
		valid &= formState.requireField(drinkPicker, R.string.userBasicInfo_drink);
		valid &= formState.requireField(heightPicker,
				R.string.userBasicInfo_height);
		valid &= formState.requireField(bodySizePicker,
				R.string.userBasicInfo_bodySize);
		valid &= formState.requireField(highestEduPicker,
				R.string.userBasicInfo_highestEdu);

		/* 交友目的 */
		valid &= formState.validateProfileItem(relationshipPicker);

		// The district is required only once a district picker exists, either built from a stored
		// district or after the user chooses a city.
		if (districtPicker != null)
			valid &= formState.requireField(districtPicker,
					R.string.userBasicInfo_location);
		valid &= formState.requireField(cityPicker,
				R.string.userBasicInfo_location);
		valid &= formState.requireNotBlank(introInput);

		if (valid) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean save() {
		// Nothing is sent while any field is invalid; false tells the caller that no request was
		// made.
		if (!validateForm())
			return false;

		ApiClient client = ApiClient.getDefaultInstance();

		// 儲存個人資料
		MemberBasicInfo basicInfo = new MemberBasicInfo();

		basicInfo.setNickName(nickNameInput.getText().toString());
		basicInfo.setGender(genderPicker.getSelectedKey());
		basicInfo.setSmoke(smokePicker.getSelectedKey());
		basicInfo.setDrink(drinkPicker.getSelectedKey());
		basicInfo.setHeight(heightPicker.getSelectedKey());
		basicInfo.setBodySize(bodySizePicker.getSelectedKey());
		basicInfo.setHighestEdu(highestEduPicker.getSelectedKey());
		Location loc = new Location();
		loc.setCity(cityPicker.getSelectedKey());
		if (districtPicker != null)
			loc.setDistrict(districtPicker.getSelectedKey());
		basicInfo.setLivingLocation(loc);
		basicInfo.setIntro(introInput.getText().toString());
		// 儲存個性選項
		basicInfo.setPersonalityChoices(ConvertHelper
				.toChoiceItem(personalityPicker.getSelectedKeys()));

		// 儲存工作資料
		MemberWork work = new MemberWork();
		work.setPosition(positionPicker.getSelectedKey());

		MemberFamily family = new MemberFamily();
		family.setReligion(religionPicker.getSelectedKey());

		// 儲存交友活動資料
		MemberFriendReq friendReq = new MemberFriendReq();
		friendReq.setRelationshipChoices(ConvertHelper
				.toChoiceItem(relationshipPicker.getSelectedKeys()));

		EditProfileRequest editRequest = new EditProfileRequest();
		editRequest.setBasicInfo(basicInfo);
		editRequest.setWork(work);
		editRequest.setFamily(family);
		editRequest.setFriendReq(friendReq);

		// 生日: sent only when the form shows one (stored or picked), not the placeholder
		if (dobView.length() > 0) {
			GregorianCalendar calendar = new GregorianCalendar(year, month,
					dayOfMonth);
			basicInfo.setDob(calendar.getTime());
		}

		ByteArrayEntity request = null;

		// serialize the request as UTF-8 JSON
		try {
			// The JSON text is sent as UTF-8 bytes to match the declared content type. Java
			// requires every platform to support UTF-8, so the catch branch is not expected to
			// run.
			byte[] resource = GSON.toJson(editRequest).toString()
					.getBytes("UTF-8");
			request = new ByteArrayEntity(resource);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The dialog is shown before the asynchronous post, so it is already visible when the
		// response handler runs.
		progressDialog.show();

		// Make request
		client.asyncPost(this, "json/EditProfileService", request,
				"application/json;charset=UTF-8", new ServiceResponseHandler(this,
						this, EditProfileResponse.class));
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.edit_profile_action_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_save :
				// Save from the action bar follows the same path as the Save text button; the item
				// counts as handled even when validation stops the save.
				save();
				return true;
			default :
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onChange(View v) {
		// Only a city change matters here; changes from every other picker are ignored.
		if (v.getId() == cityView.getId()) {
			// The selected city key is turned into an index in locationOption, and that city's
			// sub-options become the new district list.
			int cityIndex = Options.keyToIndex(options.locationOption,
					Integer.valueOf(cityPicker.getSelectedKey()));
			List<Option> districtPickList = options.locationOption.get(
					cityIndex).getSubOption();
			// The new district picker starts with no selection, so a district from another city
			// cannot stay selected. Binding it makes validateForm require a district again.
			districtPicker = new SingleChoicePicker(this, districtView,
					districtPickList, null, R.string.userBasicInfo_location,
					this);
			formState.bindField(districtPicker);
		}
	}

	@Override
	protected void showErrorMessage(TextView messageView, Response response) {
		super.showErrorMessage(messageView, response);
		if (response instanceof EditProfileResponse) {
			EditProfileResponse errorResponse = (EditProfileResponse) response;

			String errorMsg = "";
			// General errors are joined with line breaks and no trailing one; ["A", "B"] becomes
			// "A\nB".
			if (errorResponse.getErrors() != null) {
				int i = 0;
				for (String msg : errorResponse.getErrors()) {
					if (i > 0) {
						errorMsg += "\n";
					}
					errorMsg += msg;
					i++;
				}
			}

			Map<String, String> fieldErrors = errorResponse.getFieldErrors();
			if (fieldErrors != null && fieldErrors.size() > 0) {
				for (String property : fieldErrors.keySet()) {
					// Errors on the intro and nickname are shown on their own inputs. Any other
					// property is added to the message as "property : message" plus a line break.
					if (StringUtils.equals("basicInfo.intro", property)) {
						introInput.setError(fieldErrors.get(property));
					} else if (StringUtils.equals("basicInfo.nickname",
							property)) {
						nickNameInput.setError(fieldErrors.get(property));
					} else {
						errorMsg += property + " : "
								+ fieldErrors.get(property) + "\n";
					}
				}
			}
			// "unknown error" replaces the text only when the general list is null and the field
			// map is null or empty. A non-null empty list with no field errors shows an empty
			// message.
			errorMsg = errorResponse.getErrors() == null
					&& (fieldErrors == null || fieldErrors.size() == 0)
					? "unknown error"
					: errorMsg;
			messageView.setText(errorMsg);
		}

	}
}
