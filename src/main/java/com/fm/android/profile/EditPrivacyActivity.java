/*
 * Lets the member edit privacy settings. onCreate fills two checkboxes and three two-choice radio
 * rows from the cached MemberInfo, and save() turns the same controls back into an
 * EditProfileRequest that it posts as JSON. The radio rows are checked by button id 1 or 2 in
 * onCreate and read by the same ids in save(), so both methods must agree on which id means which
 * choice. Replies go to a ServiceResponseHandler, and showErrorMessage shows the server's error
 * strings.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.fm.service.Response;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ByteArrayEntity;

public class EditPrivacyActivity extends EditFormActivity implements
		DialogInterface.OnClickListener, ResponseListener, ValueChangeListener {
	
	protected static final String TAG = EditFormActivity.class.getSimpleName();

	 RadioGroup contactVisibility;

	public EditPrivacyActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalState.trackScreen("/" + EditPrivacyActivity.class.getSimpleName());

		formState = new FormValidator(this);
		exitDialogFactory = new ErrorDialogHelper(this, this);

		Log.i(TAG, "instacne created");
		MemberInfo memberInfoCache = ImageCache.getInstance().getMemberInfo();
		// With no cached member the form opens at an empty member's values.
		if (memberInfoCache == null) {
			memberInfoCache = new MemberInfo();
		}

		setContentView(R.layout.edit_privacy);

		final ViewGroup tableForm = (ViewGroup) findViewById(R.id.tableForm);
		initIdCounter();
		
		chkAllowNowProfileFI = (CheckBox) findViewById(R.id.chkAllowNowProfileFI);
		chkNotAllowFreeFI = (CheckBox) findViewById(R.id.chkNotAllowFreeFI);
		 
		contactVisibility = addRadioRow(tableForm, R.layout.edit_privacy_row,
				getString(R.string.privacy_contact));
		profileVisibility = addRadioRow(tableForm, R.layout.edit_privacy_row,
				getString(R.string.privacy_profile));
		albumVisibility = addRadioRow(tableForm, R.layout.edit_privacy_row,
				getString(R.string.privacy_album));

		// Every row gets the same public/private option list, and the checks below and in save()
		// rely on its buttons having ids 1 and 2.
		contactVisibility = formState.populateRadioGroup(contactVisibility,
				options.publicPrivateOption);
		contactVisibility.setOrientation(LinearLayout.HORIZONTAL);
		profileVisibility = formState.populateRadioGroup(profileVisibility,
				options.publicPrivateOption);
		profileVisibility.setOrientation(LinearLayout.HORIZONTAL);
		albumVisibility = formState.populateRadioGroup(albumVisibility,
				options.publicPrivateOption);
		albumVisibility.setOrientation(LinearLayout.HORIZONTAL);
		
		//populate field data base on cached memberInfo
		chkAllowNowProfileFI.setChecked(memberInfoCache.isAllowNoPhotoFI());
		// The checkbox is worded as a refusal, so it is checked when free FI is not allowed;
		// save() negates it back.
		chkNotAllowFreeFI.setChecked(!memberInfoCache.isAllowFreeFI());
		// Id 2 marks the permission-required choice. If isProfileNeedPermission() is true, button
		// 2 is checked, and save() sends true again only while button 2 is checked, so an
		// unchanged form sends back the cached value.
		FormValidator.checkRadioButton(profileVisibility, memberInfoCache.isProfileNeedPermission() ? 2: 1);
		FormValidator.checkRadioButton(albumVisibility, memberInfoCache.isAlbumNeedPermission() ? 2: 1);
		// The contact row is the reverse of the other two: showing contact to the public selects
		// button 1, and hiding it selects 2.
		FormValidator.checkRadioButton(contactVisibility, memberInfoCache.isShowContactToPublic() ? 1 : 2);
		
		// link radio group changes
		formState.watchRadioGroup(albumVisibility);
		formState.watchRadioGroup(profileVisibility);
		formState.watchRadioGroup(contactVisibility);
	}
	
	RadioGroup profileVisibility;
	RadioGroup albumVisibility;
	CheckBox  chkAllowNowProfileFI;
	CheckBox  chkNotAllowFreeFI;
	
	
	@Override
	protected boolean save() {
		// Builds the request from the current control states and posts it without waiting. The
		// true return only means the post was started, and the progress dialog shown here is not
		// dismissed in this method.
		ApiClient api = ApiClient.getDefaultInstance();
		ByteArrayEntity entity = null;
		EditProfileRequest req = new EditProfileRequest();
		req.setAllowNoPhotoFI(chkAllowNowProfileFI.isChecked());
		// Checked means not allowed, so a checked box sends allowFreeFI false.
		req.setAllowFreeFI(!chkNotAllowFreeFI.isChecked());
		req.setProfileNeedPermission(profileVisibility
				.getCheckedRadioButtonId() == 2);
		req.setAlbumNeedPermission(albumVisibility.getCheckedRadioButtonId() == 2);
		// Here only button 1 means public, unlike the two rows above, where button 2 is the
		// restricted choice.
		req.setShowContactToPublic(contactVisibility.getCheckedRadioButtonId() == 1);
		// The request is serialised with GSON and encoded as UTF-8, which matches the charset
		// named in the content type passed to asyncPost.
		try {
			entity = new ByteArrayEntity(GSON.toJson(req).toString()
					.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.saving));
		progressDialog.show();

		api.asyncPost(this, "json/EditPrivacyService", entity,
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
			// The return value of save() is ignored, and selecting the item always consumes the
			// event.
			save();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onChange(View field) {
		// Logs the id of the changed field; no field has its own case, so every change falls
		// through to the default.
		Log.d(TAG, String.format("onChange() called, View Id = [%d]", field.getId()));
		switch(field.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void showErrorMessage(TextView messageView, Response resp) {
		// The base class fills the view first, and for an EditProfileResponse the text is then
		// replaced.
		super.showErrorMessage(messageView, resp);

		if (resp instanceof EditProfileResponse) {
			String s = "unknown error";
			EditProfileResponse profileResponse = (EditProfileResponse) resp;
			StringBuilder errors = new StringBuilder();
			if (profileResponse.getErrors() != null) {
				int count = 0;
				// Errors are joined one per line, so errors a and b give a, a newline, then b. A
				// non-null empty list gives an empty string, and a null list leaves "unknown
				// error".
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
