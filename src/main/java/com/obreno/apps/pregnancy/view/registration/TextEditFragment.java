/*
 * Edits a free-text field of the profile in an AlertDialog, setting the keyboard type by attribute
 * and asking for the soft keyboard when the dialog appears. The positive button's handler is
 * replaced once the dialog is shown, with a validator chosen by attribute. Invalid input shows a
 * toast and leaves the dialog open; valid input is written to the profile, the listener is told,
 * and the dialog is dismissed by hand.
 */
package com.obreno.apps.pregnancy.view.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obreno.apps.pregnancy.model.UserProfile;
import com.parkwayhealth.Maternity.R;

public class TextEditFragment extends FieldEditFragment {

	private transient EditText editText;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Done here because getDialog only returns the dialog after onCreateDialog has built it.
		getDialog().getWindow().setSoftInputMode
				(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity hostActivity = getHostActivity();
		View view = hostActivity.getLayoutInflater().inflate(
				R.layout.dialog_text_edit, null);
		bindEditText(view);
		Integer titleResId = attribute.getTitleResId();
		AlertDialog dialog = new AlertDialog.Builder(hostActivity)
				.setTitle(titleResId)
				.setPositiveButton(android.R.string.ok, null) // will be overridden, see below
				.setNegativeButton(android.R.string.cancel, null)
				.setView(view).create();

		// To prevent closing the dialog on invalid field input, don't use built-in positive
		// click handler, override it instead
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				AlertDialog dialog = (AlertDialog) dialogInterface;
				// The dialog's buttons can only be fetched once it is shown, which is why this
				// runs in the show listener.
				Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				switch (attribute) {
					case EMAIL:
						positiveButton.setOnClickListener(new EmailValidator(dialog));
						break;
					case POSTAL_CODE:
						positiveButton.setOnClickListener(new PostalCodeValidator(dialog));
						break;
					default:
						positiveButton.setOnClickListener(new ValidatingClickListener(dialog));
						break;
				}
			}
		});

		return dialog;
	}

	public static DialogFragment newInstance(
			ResultListener listener, RegistrationAttribute attribute, UserProfile record) {
		TextEditFragment fragment = new TextEditFragment();
		putEditArguments(listener, attribute, record, fragment);
		return fragment;
	}

	private void bindEditText(View view) {
		editText = (EditText) view.findViewById(R.id.edit_text);
		// The field stays empty when the profile has no display value.
		if (profile.getDisplayValue(attribute) != null) {
			editText.setText(profile.getDisplayValue(attribute));
		}
		switch (attribute) {
			case EMAIL:
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				break;
			case POSTAL_CODE:
				// Numeric input gives the number keypad, which goes with the five-character postal
				// code check.
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				break;
			case PHONE:
				editText.setInputType(InputType.TYPE_CLASS_PHONE);
				// The watcher inserts phone number separators as the user types.
				editText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
				break;
		}
	}

	/**
	 * Base handler; it accepts any text, and subclasses override isValid and getErrorMessage.
	 */
	class ValidatingClickListener implements View.OnClickListener {
		final Dialog dialog;

		ValidatingClickListener(Dialog dialog) {
			this.dialog = dialog;
		}

		boolean isValid(String enteredValue) {
			return true;
		}

		String getErrorMessage() {
			return null;
		}

		@Override
		public void onClick(View v) {
			String enteredValue = editText.getText().toString();
			// On failure only the toast is shown and the dialog stays open, because this handler
			// replaces the one that would dismiss it.
			if (isValid(enteredValue)) {
				Editable value = editText.getText();
				// Text that is present is stored as a plain String; otherwise the field is set to
				// null.
				if (value != null) {
					profile.setValue(value.toString(), attribute);
				} else {
					profile.setValue(null, attribute);
				}
				listener.onComplete();
				// Manually dismiss the dialog since we overrode the default click handler
				dialog.dismiss();
			} else {
				Toast.makeText(getHostActivity(), getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	class EmailValidator extends ValidatingClickListener {
		EmailValidator(Dialog dialog) {
			super(dialog);
		}

		@Override
		boolean isValid(String enteredValue) {
			// Empty text is rejected before the pattern is tried.
			return (!TextUtils.isEmpty(enteredValue) &&
					Patterns.EMAIL_ADDRESS.matcher(enteredValue).matches());
		}

		@Override
		String getErrorMessage() {
			return getString(R.string.android_invalid_email);
		}
	}

	class PostalCodeValidator extends ValidatingClickListener {
		PostalCodeValidator(Dialog dialog) {
			super(dialog);
		}

		@Override
		boolean isValid(String enteredValue) {
			// Checks length only: "12345" passes and "1234" fails.
			return enteredValue.length() == 5;
		}

		@Override
		String getErrorMessage() {
			return getString(R.string.android_invalid_postal_code);
		}
	}
}
