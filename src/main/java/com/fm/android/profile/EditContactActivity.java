/*
 * Edits the member's contact entries. On creation it reads the cached member info, adds a list row
 * for each contact type that has a value, and keeps the remaining types as choices for an add
 * dialog. Adding or removing an entry moves its type between two sets, updates the adapter and
 * marks the form changed. Saving builds a new contact object from the adapter's rows, serializes
 * it as JSON in an edit-profile request and posts it asynchronously. The response is routed back
 * to onResponse and showErrorMessage.
 */
package com.fm.android.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fm.android.R;
import com.fm.android.cache.ImageCache;
import com.fm.android.display.ErrorDialogHelper;
import com.fm.android.display.FormValidator;
import com.fm.android.display.MemberFormatter;
import com.fm.android.display.ResponseListener;
import com.fm.android.display.ServiceResponseHandler;
import com.fm.android.net.ApiClient;
import com.fm.service.EditProfileRequest;
import com.fm.service.EditProfileResponse;
import com.fm.service.MemberContact;
import com.fm.service.MemberInfo;
import com.fm.service.Response;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.entity.ByteArrayEntity;

public class EditContactActivity
		extends
			EditFormActivity
		implements
			DialogInterface.OnClickListener,
			ResponseListener,
			ValueChangeListener {
	/**
	 * The tag is taken from EditFormActivity, so log lines from this activity carry the parent
	 * class's name.
	 */
	protected static final String TAG = EditFormActivity.class
			.getSimpleName();
	List<ContactItem> contactItems;
	ContactItemAdapter contactAdapter;
	/**
	 * onCreate puts each contact type into exactly one of these sets; addContact and removeContact
	 * then move a single type from one set to the other.
	 */
	Set<ContactType> availableTypes, addedTypes;

	/**
	 * A new dialog is built on each tap of the add button, so its spinner lists the types in
	 * availableTypes at that moment.
	 */
	AlertDialog addContactDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalState.trackScreen("/" + EditContactActivity.class.getSimpleName());

		formState = new FormValidator(this);
		exitDialogFactory = new ErrorDialogHelper(this, this);
		Log.i(TAG, "instacne created");

		// When no member is cached, a null contact is passed to getContactValue for every type.
		MemberInfo m = ImageCache.getInstance().getMemberInfo();
		setContentView(R.layout.edit_contact);

		contactItems = new ArrayList<ContactItem>();
		availableTypes = new HashSet<ContactType>();
		addedTypes = new HashSet<ContactType>();
		// For example, if only one type has a stored value, that type gets a row and goes into
		// addedTypes, and every other type goes into availableTypes.
		for (ContactType c : ContactType.values()) {
			String value = MemberFormatter.getContactValue(m != null ? m.getContact() : null, c);
			if (value != null) {
				contactItems.add(new ContactItem(this, c, value));
				addedTypes.add(c);
			} else {
				availableTypes.add(c);
			}
		}
		contactAdapter = new ContactItemAdapter(this, this, contactItems);
		ListView listView = (ListView) findViewById(R.id.contact_item_list);
		listView.setAdapter(contactAdapter);

		findViewById(R.id.btnAddContact).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						addContactDialog = createAddContactDialog();
						addContactDialog.show();
					}
				});

		// The progress dialog is created once here and reused by every save.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.saving));

	}

	@Override
	protected boolean save() {
		ApiClient ac = ApiClient.getDefaultInstance();

		// A new contact object is filled only from the rows currently in the adapter, so types
		// with no row are left unset on it.
		MemberContact newContact = new MemberContact();
		EditProfileRequest profileRequest = new EditProfileRequest();

		for (int i = 0; i < contactAdapter.getCount(); i++) {
			MemberFormatter.setContactValue(newContact,
					contactAdapter.getItem(i).name, contactAdapter.getItem(i).value);
		}

		profileRequest.setContact(newContact);

		ByteArrayEntity entity = null;
		try {
			String jsonString = GSON.toJson(profileRequest)
					.toString();
			// The UTF-8 bytes of the JSON request form the POST body.
			entity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		progressDialog.show();
		ac.asyncPost(this, "json/EditContactService", entity,
				"application/json;charset=UTF-8", new ServiceResponseHandler(
						this, this, EditProfileResponse.class));
		return true;
	}

	@Override
	public void onResponse(Response response) {

		super.onResponse(response);
		// On success the unsaved notice is hidden; addContact and removeContact show it again
		// after the next edit.
		if (response.isSuccess()) {
			// form resetting after save
			hideViews(new View[] { findViewById(R.id.txtNotSavedYet) });

		}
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
			// The item is consumed once save is started, whatever the server later returns.
			case R.id.action_save :
				this.save();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onChange(View v) {
		switch (v.getId()) {
		}

	}

	@Override
	protected void showErrorMessage(TextView messageView, Response response) {
		super.showErrorMessage(messageView, response);
		if (response instanceof EditProfileResponse) {
			EditProfileResponse r = (EditProfileResponse) response;

			// For example, errors ["a", "b"] give "a\nb", a null list gives "unknown error", and
			// an empty list leaves the text empty.
			String messageContent = "";
			if (r.getErrors() != null) {
				int i = 0;
				for (String error : r.getErrors()) {
					if (i > 0) {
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

	public AlertDialog createAddContactDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View addContactView = getLayoutInflater().inflate(
				R.layout.add_contact_item_dialog, null);
		final Spinner spinner = (Spinner) addContactView
				.findViewById(R.id.spinContactType);
		final TextView valueView = (TextView) addContactView
				.findViewById(R.id.txtContactValue);
		// The list is copied from a HashSet, whose iteration order is not defined, so the
		// spinner's order may differ between openings.
		List<ContactType> availableArray = new ArrayList<ContactType>();
		availableArray.addAll(availableTypes);
		ArrayAdapter<ContactType> spinnerAdapter = new ArrayAdapter<ContactType>(
				this, android.R.layout.simple_list_item_1, availableArray) {
			// ArrayAdapter would display toString(), so both the closed and the drop-down views
			// are relabelled with getLabelResId().
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				if (view instanceof TextView) {
					((TextView) view).setText(getItem(position).getLabelResId());
				}
				return view;
			}

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				if (view instanceof TextView) {
					((TextView) view).setText(getItem(position).getLabelResId());
				}
				return view;
			}
		};
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(spinnerAdapter);

		// The empty listeners are enough to create both buttons; the negative button then
		// dismisses the dialog on its own.
		builder.setTitle(R.string.add_contact).setView(addContactView).
		setPositiveButton(R.string.add, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		  }
		).setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		final AlertDialog dialog = builder.create();

		// The dialog's buttons are only available once it is shown, so the positive button's click
		// handling is replaced here. This replaces the default behaviour, which would dismiss the
		// dialog on every click.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {
				// the positive button closes the dialog only on valid input
				Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						ContactType c = (ContactType) spinner.getSelectedItem();
						String value = valueView.getText().toString();
						// With every type listed the spinner is empty and nothing is selected.
						if (c != null && c.isValid(value)) {
							addContact(c, value);
							dialog.dismiss();
						} else {
							// The error shows both when the value fails the type's check and when
							// no type is selected.
							valueView.setError(getString(R.string.invalid_contact_type));
						}
					}
				});
			}
		});

		return dialog;
	}

	/**
	 * Called by the add dialog after validation. It moves the type into addedTypes, appends a row,
	 * marks the form changed and shows the unsaved notice.
	 */
	public void addContact(ContactType contactType, String value) {
		addedTypes.add(contactType);
		availableTypes.remove(contactType);
		contactAdapter
				.add(new ContactItem(this, contactType, value));
		contactAdapter.notifyDataSetChanged();
		formState.markChanged();
		showViews(new View[] { findViewById(R.id.txtNotSavedYet) });
	}

	public void removeContact(ContactType contactType) {
		// The loop runs backwards so that removing an item does not shift the next item to be
		// checked. For example, with rows [A, B, A], removing A takes index 2, keeps B at index 1,
		// then takes index 0.
		for (int i = contactAdapter.getCount()-1; i>=0; --i) {
			ContactItem item = contactAdapter.getItem(i);
			// ContactType is an enum, so identity comparison matches every row of that type.
			if (item.name == contactType) {
				contactAdapter.remove(item);
				formState.markChanged();
			}
		}
		// The type returns to availableTypes and the notice is shown even if no row matched;
		// markChanged runs only when a row was actually removed.
		addedTypes.remove(contactType);
		availableTypes.add(contactType);
		contactAdapter.notifyDataSetChanged();
		showViews(new View[] { findViewById(R.id.txtNotSavedYet) });
	}

}
