/*
 * Edits the member's family fields. Five rows are added to the form table, and each is bound to a
 * single-choice picker that is seeded from the cached member's family and registered with the form
 * validator. Saving copies each picker's selected key into a new family object, wraps it in an
 * edit-profile request as JSON and posts it asynchronously. Error responses are shown as the
 * server's messages joined line by line.
 */
package com.fm.android.profile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.fm.service.MemberFamily;
import com.fm.service.MemberInfo;
import com.fm.service.Response;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ByteArrayEntity;

public class EditFamilyActivity extends EditFormActivity
  		implements DialogInterface.OnClickListener, ResponseListener, ValueChangeListener {
	/**
	 * The tag is taken from EditFormActivity, so log output is labelled with the parent class's
	 * name.
	 */
	protected static final String TAG = EditFormActivity.class.getSimpleName();
	TextView livingStatusView;
	TextView maritalStatusView;
	TextView childIndView;
	TextView familyOrderView;
	TextView overseaView;
	
	/**
	 * The pickers hold the current selections; save reads from them rather than from the row
	 * TextViews.
	 */
	private SingleChoicePicker livingStatusBinder;
	private SingleChoicePicker maritalStatusBinder;
	private SingleChoicePicker childIndBinder;
	private SingleChoicePicker familyOrderBinder;
	private SingleChoicePicker overseaBinder;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalState.trackScreen("/" + EditFamilyActivity.class.getSimpleName());

		formState = new FormValidator(this);
		exitDialogFactory = new ErrorDialogHelper(this, this);
		Log.i(TAG, "instacne created");

		MemberInfo m = ImageCache.getInstance().getMemberInfo();
		setContentView(R.layout.edit_family);
		
		initIdCounter();

    	ViewGroup table = (ViewGroup) findViewById(R.id.tableForm);
    	
    	// Each row uses the same layout with its own label string, and the returned TextView
    	// becomes the display of the matching picker below.
    	livingStatusView = addOptionalValueRow(table, R.layout.edit_privacy_row, R.string.family_livingStatus);
		maritalStatusView = addOptionalValueRow(table, R.layout.edit_privacy_row, R.string.family_maritalStatus);
		childIndView = addOptionalValueRow(table, R.layout.edit_privacy_row, R.string.family_childInd);
		familyOrderView = addOptionalValueRow(table, R.layout.edit_privacy_row, R.string.family_familyOrder);
		overseaView = addOptionalValueRow(table, R.layout.edit_privacy_row, R.string.family_oversea);
		
		// Gives the member an empty family so the pickers below have an object to read their
		// initial values from. The member returned by the cache is modified in place; with none
		// cached an empty family is used.
		if(m != null && m.getFamily()==null) {
			m.setFamily(new MemberFamily());
		}
		// f is never null here: it is either the cached member's family or a new empty one.
		MemberFamily f = m != null ? m.getFamily() : new MemberFamily();
		
		// The choice lists come from the inherited options object, and the current family value is
		// passed to each picker as its initial selection.
		livingStatusBinder = new SingleChoicePicker(this, livingStatusView, options.livingStatusOption, f.getLivingStatus(), R.string.family_livingStatus, this);
		maritalStatusBinder = new SingleChoicePicker(this, maritalStatusView, options.maritalStatusOption, f.getMaritalStatus(), R.string.family_maritalStatus, this);
		childIndBinder = new SingleChoicePicker(this, childIndView, options.childIndOption, f.getChildInd(), R.string.family_childInd, this);
		familyOrderBinder = new SingleChoicePicker(this, familyOrderView, options.familyOrderOption, f.getFamilyOrder(), R.string.family_familyOrder, this);
		overseaBinder = new SingleChoicePicker(this, overseaView, options.overseaOption, f.getOversea(), R.string.family_oversea, this);
    	
		// Each picker is registered with the form validator created at the start of onCreate.
		formState.bindField(livingStatusBinder);
		formState.bindField(maritalStatusBinder);
		formState.bindField(childIndBinder);
		formState.bindField(familyOrderBinder);
		formState.bindField(overseaBinder);

	}
	
	@Override
	protected boolean save() {
		ApiClient ac = ApiClient.getDefaultInstance();
		// A new family object is filled with exactly these five selected keys.
		MemberFamily newFamily = new MemberFamily();
		EditProfileRequest profileRequest = new EditProfileRequest();
		profileRequest.setFamily(newFamily);
		newFamily.setLivingStatus(livingStatusBinder.getSelectedKey());
		newFamily.setMaritalStatus(maritalStatusBinder.getSelectedKey());
		newFamily.setChildInd(childIndBinder.getSelectedKey());
		newFamily.setFamilyOrder(familyOrderBinder.getSelectedKey());
		newFamily.setOversea(overseaBinder.getSelectedKey());
		
		ByteArrayEntity entity = null;
		try {
			String jsonString =  GSON.toJson(profileRequest).toString();
			entity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Unlike the contact screen, a new progress dialog is created on every save.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.saving));
		progressDialog.show();
		// The handler parses the reply as an EditProfileResponse and passes it to this activity,
		// which acts as the response listener.
		ac.asyncPost(this, "json/EditFamilyService", entity,
				"application/json;charset=UTF-8", new ServiceResponseHandler(this,
						this, EditProfileResponse.class));
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// override action bar
		
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.edit_profile_action_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// action bar menu responses
		switch (item.getItemId()) {
		// The save item is consumed once the request is started, regardless of its result.
		case R.id.action_save:
			this.save();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onChange(View v){
	}
	
	
	@Override
	protected void showErrorMessage(TextView messageView, Response response) {
		super.showErrorMessage(messageView, response);
		if(response instanceof EditProfileResponse) {
			EditProfileResponse r = (EditProfileResponse) response;

			// For example, errors ["x", "y", "z"] give "x\ny\nz", and a null error list gives
			// "unknown error".
			String messageContent ="";
			if(r.getErrors() != null) {
				int i=0;
				for(String error: r.getErrors()) {
					if(i>0) {
						messageContent += "\n";
					}
					messageContent += error;
					i++;
				}
			} else {
				messageContent = "unknown error";
			}
			messageView.setText(messageContent);
		}
	}
}
