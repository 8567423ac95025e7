/*
 * Lets the user set the baby's gender through three radio buttons in an AlertDialog. Each radio
 * click writes the gender to the profile at once, so OK only reports completion to the listener;
 * the profile has already been changed by then. The button matching the profile's current gender
 * is checked when the dialog is built.
 */
package com.obreno.apps.pregnancy.view.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.obreno.apps.pregnancy.model.Gender;
import com.obreno.apps.pregnancy.model.UserProfile;
import com.parkwayhealth.Maternity.R;

public class GenderEditFragment extends FieldEditFragment {

	private RadioButton maleRadioButton;
	private RadioButton femaleRadioButton;
	private RadioButton unknownRadioButton;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity hostActivity = getHostActivity();
		View view = hostActivity.getLayoutInflater().inflate(
				R.layout.dialog_gender_edit, null);
		bindRadioButtons(view);
		// The title comes from the attribute passed in the arguments.
		Integer titleResId = attribute.getTitleResId();
		return new AlertDialog.Builder(hostActivity)
				.setTitle(titleResId)
				.setPositiveButton(android.R.string.ok, new DialogInterface
						.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onComplete();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// no-op
					}
				})
				.setView(view).create();
	}

	public static DialogFragment newInstance(
			ResultListener listener, RegistrationAttribute attribute, UserProfile record) {
		GenderEditFragment fragment = new GenderEditFragment();
		putEditArguments(listener, attribute, record, fragment);
		return fragment;
	}

	/**
	 * The click listeners are attached before the initial button is checked; setChecked does not
	 * fire click listeners, so showing the current value writes nothing to the profile.
	 */
	private void bindRadioButtons(View view) {
		maleRadioButton = (RadioButton) view.findViewById(R.id.gender_male_radio_button);
		maleRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each listener checks isChecked, so only a click that leaves its button selected
				// changes the profile.
				if (maleRadioButton.isChecked()) {
					profile.setBabyGender(Gender.MALE);
				}
			}
		});

		femaleRadioButton = (RadioButton) view.findViewById(R.id.gender_female_radio_button);
		femaleRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (femaleRadioButton.isChecked()) {
					profile.setBabyGender(Gender.FEMALE);
				}
			}
		});

		unknownRadioButton = (RadioButton) view.findViewById(R.id.gender_unknown_radio_button);
		unknownRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (unknownRadioButton.isChecked()) {
					profile.setBabyGender(Gender.UNKNOWN);
				}
			}
		});

		Gender babyGender = profile.getBabyGender();
		if (babyGender == null) {
			// A missing gender is shown as UNKNOWN, which also keeps null away from the switch
			// below.
			babyGender = Gender.UNKNOWN;
		}
		switch (babyGender) {
			case MALE:
				maleRadioButton.setChecked(true);
				break;
			case FEMALE:
				femaleRadioButton.setChecked(true);
				break;
			case UNKNOWN:
				unknownRadioButton.setChecked(true);
				break;
		}
	}
}
