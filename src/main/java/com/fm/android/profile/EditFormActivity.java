/*
 * Base for profile edit screens that build their forms row by row and leave saving to a subclass's
 * save(). The add*Row helpers inflate a shared row layout, hide every optional part through
 * bindRowViews, reveal only the parts that kind of row uses, give its input views fresh ids from
 * idCounter and return them for the subclass to wire up. formState reports unsaved edits: while it
 * does, back and up navigation open an exit dialog instead of leaving, and that dialog's buttons
 * come back through onClick to save or discard. onResponse and onError close the progress dialog a
 * save opened, report the outcome and decide whether the screen finishes.
 */
package com.fm.android.profile;

import org.apache.commons.lang3.StringUtils;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.rangebar.RangeBar;
import com.fm.android.R;
import com.fm.android.display.ErrorDialogHelper;
import com.fm.android.display.FormValidator;
import com.fm.android.framework.CharCountWatcher;
import com.fm.android.framework.OrmLiteActivity;
import com.fm.service.Response;
import com.obmetra.firstmeet.util.common.Options;

public abstract class EditFormActivity extends OrmLiteActivity implements DialogInterface.OnClickListener {

	 protected final static String TAG = EditFormActivity.class
				.getSimpleName();

	/**
	 * Both subclasses shown assign this in onCreate; onBackPressed and onNavigateUp dereference
	 * it, so it must be set before either can run.
	 */
	protected FormValidator formState;
	/**
	 * Source of the confirm-exit dialog shown while the form has unsaved changes.
	 */
	protected ErrorDialogHelper exitDialogFactory;
	/**
	 * Created by each save that sends a request and dismissed in onResponse or onError; it stays
	 * null until the first save, which is why both callbacks check it.
	 */
	protected ProgressDialog progressDialog;
	/**
	 * Next id handed to a generated input view; each row helper takes one or two with a
	 * post-increment, and initIdCounter resets it.
	 */
	protected int idCounter;
	protected final Options options = Options.getInstance();

	@Override
	public void onBackPressed() {
		// With unsaved edits the exit dialog appears instead of leaving, and its buttons decide
		// the next step in onClick.
		if (formState.isChanged()) {
			showExitDialog();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onNavigateUp() {
		boolean result;
		if (formState.isChanged()) {
			showExitDialog();
			// Returning false reports that up navigation did not complete, so the screen stays
			// open while the dialog is up.
			result = false;
		} else {
			result = super.onNavigateUp();
		}
		return result;
	}

	/**
	 * Kept so onClick can tell this dialog apart by identity; each showExitDialog call replaces it
	 * with a newly created dialog.
	 */
	private AlertDialog exitDialog;

	private void showExitDialog() {
		exitDialog = exitDialogFactory.createDialog();
		exitDialog.show();
	}

	/**
	 * Generic text for a failed save; subclasses call this first and then overwrite it with the
	 * response's own errors. onResponse only calls it with a non-null view.
	 */
	protected void showErrorMessage(TextView txtErrorMsg, Response response){
		if(txtErrorMsg != null){
			txtErrorMsg.setText("error occured in form"); 
		}else{
			Log.d(TAG, String.format("txtErrorMsg is null"));
		}
	}

	/**
	 * Set from save()'s result when the exit dialog's positive button is pressed, so that a
	 * successful response closes the screen; every response and every error clears it again.
	 */
	boolean finishAfterSave = false;
	/**
	 * Callback for a finished save request; the subclasses pass this activity to
	 * ServiceResponseHandler. On failure it shows the error row and text and leaves the changed
	 * state alone, so leaving still asks first. On success it clears that state, hides any earlier
	 * error text and finishes only if finishAfterSave was set.
	 */
	public void onResponse(Response response) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		// Looked up in the activity's layout; it can be null, so each use below is guarded.
		TextView txtErrorMsg =  (TextView)findViewById(R.id.txtErrorMsg);
		if (!response.isSuccess()) {
			View tableRowError = findViewById(R.id.tableRowError);
			if (tableRowError != null) {
				tableRowError.setVisibility(View.VISIBLE);
			}
			if (txtErrorMsg != null) {
				txtErrorMsg.setVisibility(View.VISIBLE);
				showErrorMessage(txtErrorMsg, response);
			}
			Toast.makeText(getApplicationContext(),
					R.string.save_failed_due_to_error, Toast.LENGTH_LONG).show();
		}else {
			// Clearing the changed state lets back and up navigation leave without the exit dialog
			// after a successful save.
			formState.resetChanged();
			Toast.makeText(getApplicationContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
			if (txtErrorMsg != null) {
				txtErrorMsg.setVisibility(View.GONE);
			}
			if(finishAfterSave){
				finish();
			}
		}
		// Cleared on both branches so a later save from the toolbar or a save button does not
		// close the screen.
		this.finishAfterSave = false;
	}

	/**
	 * Transport failure: the changed state is kept, so the unsaved edits still trigger the exit
	 * dialog, and any pending finish is dropped.
	 */
	public void onError(Throwable e, String content) {
		Toast.makeText(this.getApplicationContext(),
				"save failed. reason = " + e.getLocalizedMessage(),
				Toast.LENGTH_LONG).show();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		this.finishAfterSave = false;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The network error dialog reports here too; it is the base class's.
		if (dialog != exitDialog) {
			super.onClick(dialog, which);
			return;
		}
		// Positive saves, and closes the screen once a sent save succeeds. Negative finishes and
		// drops the changes. Any other button only cancels the dialog.
		dialog.cancel();
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// A false result, as EditFriendReqActivity returns when validation fails, leaves the
			// flag clear so the screen stays to show the errors.
			finishAfterSave = save();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			finish();
			break;
		}

	}

	/**
	 * Implementations send the request here and return whether one was sent; onClick stores that
	 * result in finishAfterSave.
	 */
	abstract protected boolean save();

	// ids given to the generated form views start here
	protected void initIdCounter() {
		// Must run before the first add*Row call, or ids start from the int default of 0. Example:
		// after this, addValueRow and then addRangeRow hand out 6000, 6001 and 6002.
		this.idCounter = 6000;
	}

	/**
	 * Resolves the label resource and delegates to the String overload.
	 */
	public View[] addRangeRow(ViewGroup container, int layoutId,
			int labelResId, boolean isRequired) {
		return addRangeRow(container, layoutId, getString(labelResId), isRequired);
	}

	/**
	 * Returns {from text, to text, range bar} in that order; callers cast by index, so the order
	 * must not change. The two text views get fresh ids, while the range bar keeps its layout id.
	 */
	public View[] addRangeRow(ViewGroup container, int layoutId, String label,
			boolean isRequired) {
		View[] result = new View[3];
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup row =  (ViewGroup) inflater.inflate(layoutId, null);

		// Hides every optional part first, so only the range parts revealed below end up visible.
		bindRowViews(row);
		((TextView) row.findViewById(R.id.label)).setText(label);

		row.findViewById(R.id.mandatory).setVisibility(
				isRequired ? View.VISIBLE : View.GONE);
		row.findViewById(R.id.range).setVisibility(View.VISIBLE);

		TextView txtFrom = (TextView) row.findViewById(R.id.txtFrom);
		TextView txtTo = (TextView) row.findViewById(R.id.txtTo);

		txtFrom.setVisibility(View.VISIBLE);
		txtTo.setVisibility(View.VISIBLE);

		// Fresh ids keep these views distinct when several range rows come from one layout; the
		// lookups further down use ids that are left unchanged.
		txtFrom.setId(this.idCounter++);
		txtTo.setId(this.idCounter++);

		container.addView(row);

		showViews(new View[]{row.findViewById(R.id.range)});
		
		RangeBar rangeBar = (RangeBar)row.findViewById(R.id.rangeBar);
		
		result[0] = txtFrom;
		result[1] = txtTo;
		result[2] = rangeBar;
		
		return result;
	}

	public TextView[] addLocationRow(ViewGroup container, int layoutId,
			int labelResId) {
		// This overload marks the row required, while addOptionalLocationRow builds the same row as
		// optional.
		return addLocationRow(container, layoutId, getString(labelResId), true);
	}

	public TextView[] addOptionalLocationRow(ViewGroup container, int layoutId,
			int labelResId) {
		return addLocationRow(container, layoutId, getString(labelResId), false);
	}

	/**
	 * Returns {city, district} text views, each given a fresh id.
	 */
	public TextView[] addLocationRow(ViewGroup container, int layoutId,
			String label, boolean isRequired) {
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup row = (ViewGroup) inflater.inflate(layoutId, null);

		bindRowViews(row);
		((TextView) row.findViewById(R.id.label)).setText(label);
		row.findViewById(R.id.location).setVisibility(View.VISIBLE);
		row.findViewById(R.id.mandatory).setVisibility(
				isRequired ? View.VISIBLE : View.GONE);

		TextView[] values = new TextView[2];
		values[0] = (TextView) row.findViewById(R.id.txtCity);
		values[1] = (TextView) row.findViewById(R.id.txtDistrict);

		values[0].setVisibility(View.VISIBLE);
		values[1].setVisibility(View.VISIBLE);

		values[0].setId(this.idCounter++);
		values[1].setId(this.idCounter++);

		container.addView(row);
		return values;
	}

	/**
	 * Label-only row with no description; it returns nothing because the row has no input view.
	 */
	public void addTextRow(ViewGroup container, int layoutId, int labelResId) {
		addTextRow(container, layoutId, getString(labelResId), null);
	}

	public void addTextRow(ViewGroup container, int layoutId, String label,
			String description) {
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup row = (ViewGroup) inflater.inflate(layoutId, null);

		bindRowViews(row);

		TextView txtDescription = (TextView) row.findViewById(R.id.txtDescription);
		// A null, empty or whitespace-only description leaves the description view hidden, as
		// bindRowViews left it.
		if (StringUtils.isNotBlank(description)) {
			txtDescription.setText(description);
			showViews(new View[]{txtDescription});
		}
		
		
		((TextView) row.findViewById(R.id.label)).setText(label);

		container.addView(row);
	}

	/**
	 * Both resources are resolved and the row is optional; the description shows only if the
	 * resolved string is not blank.
	 */
	public TextView addValueRow(ViewGroup container, int layoutId,
			int labelResId, int descriptionResId) {
		return addValueRow(container, layoutId, getString(labelResId),
				getString(descriptionResId), false);
	}

	public TextView addRequiredValueRow(ViewGroup container, int layoutId,
			int labelResId) {
		return addValueRow(container, layoutId, getString(labelResId), null,
				true);
	}

	public TextView addOptionalValueRow(ViewGroup container, int layoutId,
			int labelResId) {
		return addValueRow(container, layoutId, getString(labelResId), null,
				false);
	}

	/**
	 * Takes one id for the value view and returns that view; the label, description and required
	 * marker are set on the row around it.
	 */
	public TextView addValueRow(ViewGroup container, int layoutId, String label,
			String description, boolean isRequired) {
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup row = (ViewGroup) inflater.inflate(layoutId, null);

		bindRowViews(row);
		TextView txtDescription = (TextView) row.findViewById(R.id.txtDescription);

		if (StringUtils.isNotBlank(description)) {
			txtDescription.setText(description);
			showViews(new View[]{txtDescription});
		}

		row.findViewById(R.id.mandatory).setVisibility(
				isRequired ? View.VISIBLE : View.GONE);
		((TextView) row.findViewById(R.id.label)).setText(label);

		TextView value = (TextView) row.findViewById(R.id.value);

		value.setVisibility(View.VISIBLE);
		value.setId(this.idCounter++);

		container.addView(row);

		return value;
	}

	/**
	 * Optional variant of the overload below.
	 */
	public RadioGroup addRadioRow(ViewGroup container, int layoutId,
			String label) {
		return addRadioRow(container, layoutId, label, false);
	}

	public RadioGroup addRadioRow(ViewGroup container, int layoutId,
			String label, boolean isRequired) {
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup row = (ViewGroup) inflater.inflate(layoutId, null);

		bindRowViews(row);
		row.findViewById(R.id.mandatory).setVisibility(
				isRequired ? View.VISIBLE : View.GONE);

		((TextView) row.findViewById(R.id.label)).setText(label);

		RadioGroup radioGroup = (RadioGroup) row.findViewById(R.id.rgValue);
		radioGroup.setVisibility(View.VISIBLE);
		// The fresh id replaces rgValue, so callers reach the group through the returned
		// reference.
		radioGroup.setId(this.idCounter++);

		container.addView(row);

		return radioGroup;
	}

	/**
	 * Both int overloads mark the row required; only the String overload can make it optional.
	 */
	public EditText addEditTextRow(ViewGroup container, int layoutId,
			int labelResId, int maxLength, int descriptionResId) {
		return addEditTextRow(container, layoutId, getString(labelResId),
				maxLength, getString(descriptionResId), true);
	}

	public EditText addEditTextRow(ViewGroup container, int layoutId,
			int labelResId, int maxLength) {
		return addEditTextRow(container, layoutId, getString(labelResId),
				maxLength, null, true);
	}

	/**
	 * Returns the EditText with a fresh id, wired to a CharCountWatcher that is given the count
	 * text and maxLength.
	 */
	public EditText addEditTextRow(ViewGroup container, int layoutId,
			String label, int maxLength, String description, boolean isRequired) {
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup row = (ViewGroup) inflater.inflate(layoutId, null);

		bindRowViews(row);
		((TextView) row.findViewById(R.id.label)).setText(label);

		EditText editText = (EditText) row.findViewById(R.id.txtValue);
		TextView txtDescription = (TextView) row.findViewById(R.id.txtDescription);
		if (StringUtils.isNotBlank(description)) {
			txtDescription.setText(description);
			showViews(new View[]{txtDescription});
		}

		row.findViewById(R.id.mandatory).setVisibility(
				isRequired ? View.VISIBLE : View.GONE);
		row.findViewById(R.id.editTextBlock).setVisibility(View.VISIBLE);

		editText.setVisibility(View.VISIBLE);
		editText.setId(this.idCounter++);

		container.addView(row);

		TextView txtCharCount = (TextView) row
				.findViewById(R.id.txtCharCount);
		txtCharCount.setVisibility(View.VISIBLE);
		// Starts the counter at zero: with maxLength 200 the char_count_over_max text is formatted
		// with 0 and 200, and the watcher receives later edits.
		txtCharCount
				.setText(getString(R.string.char_count_over_max, 0, maxLength));

		editText.addTextChangedListener(new CharCountWatcher(getActivity(),
				txtCharCount, maxLength));

		return editText;
	}

	/**
	 * Passes every optional part of the shared row layout to hideViews in a fixed order.
	 * Parts the layout lacks come back null from findViewById.
	 */
	public void bindRowViews(ViewGroup row) {
		// Each add*Row helper calls this right after inflating and then reveals only its own
		// parts.
		hideViews(row.findViewById(R.id.value), row.findViewById(R.id.rgValue),
				row.findViewById(R.id.editTextBlock), row.findViewById(R.id.txtValue),
				row.findViewById(R.id.txtCharCount), row.findViewById(R.id.twoLevel),
				row.findViewById(R.id.location), row.findViewById(R.id.txtDescription),
				row.findViewById(R.id.seekbar), row.findViewById(R.id.range));
	}

}
