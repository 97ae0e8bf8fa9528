package com.fm.android.display;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fm.android.R;
import com.fm.service.MemberInfo;

/**
 * Builds the app's dialogs on one activity. Their buttons report to the listener given here, with
 * the dialog and the button that was pressed.
 */
public class ErrorDialogHelper {
	final Activity activity;
	final DialogInterface.OnClickListener listener;

	public ErrorDialogHelper(Activity activity, DialogInterface.OnClickListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * The connection error dialog, not yet shown.
	 */
	public AlertDialog.Builder createErrorDialogBuilder() {
		return new AlertDialog.Builder(activity)
				.setMessage(R.string.error_server_unreachable)
				.setPositiveButton(R.string.confirm, listener);
	}

	/**
	 * Asks what to do with unsaved changes: save (positive), discard (negative) or stay (neutral).
	 */
	public AlertDialog createDialog() {
		return new AlertDialog.Builder(activity)
				.setMessage(R.string.not_saved_yet)
				.setPositiveButton(R.string.save, listener)
				.setNegativeButton(R.string.discard_changes, listener)
				.setNeutralButton(R.string.cancel, listener)
				.create();
	}

	public AlertDialog createDialog(String message) {
		return new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(R.string.confirm, listener)
				.create();
	}

	/**
	 * Lists what the member still lacks to invite (approved photo, complete and approved profile,
	 * a token) and offers to edit the profile or to buy VIP. Either button closes the dialog first.
	 */
	public AlertDialog createInviteRequirementDialog(MemberInfo profile, int tokenCount,
			final View.OnClickListener onEditProfile, final View.OnClickListener onPurchase) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (profile == null || !profile.isPhotoApproved()) {
			addText(layout, R.string.RC_PHOTO_REQUIRED);
		}
		if (profile == null || !profile.isComplete()) {
			addText(layout, R.string.RC_PROFILE_REQUIRED);
		} else if (!profile.isProfileApproved()) {
			addText(layout, R.string.RC_PROFILE_APPROVAL_REQUIRED);
		}
		if (tokenCount <= 0) {
			addText(layout, R.string.no_token);
		}
		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout).create();
		addButton(layout, R.string.edit_profile, dialog, onEditProfile);
		addButton(layout, R.string.vip, dialog, onPurchase);
		return dialog;
	}

	private void addText(LinearLayout layout, int resId) {
		TextView text = new TextView(activity);
		text.setText(resId);
		layout.addView(text);
	}

	private void addButton(LinearLayout layout, int resId, final AlertDialog dialog,
			final View.OnClickListener onClick) {
		Button button = new Button(activity);
		button.setText(resId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onClick.onClick(v);
			}
		});
		layout.addView(button);
	}
}
