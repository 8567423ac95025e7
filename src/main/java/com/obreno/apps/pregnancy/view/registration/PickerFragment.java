/*
 * Shows a single-choice list of strings from a string-array resource whose id is passed to
 * newInstance. Tapping an item writes that string to the profile for the edited attribute right
 * away, and OK only tells the listener. When the profile already has a display value, the matching
 * item is shown checked.
 */
package com.obreno.apps.pregnancy.view.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obreno.apps.pregnancy.model.UserProfile;
import com.parkwayhealth.Maternity.R;

import java.util.Arrays;

public class PickerFragment extends FieldEditFragment {

	public static DialogFragment newInstance(
			ResultListener listener, RegistrationAttribute attribute,
			UserProfile record, int choicesResId) {
		PickerFragment fragment = new PickerFragment();
		// Must run before getArguments below, since it creates the bundle the choice id is added
		// to.
		putEditArguments(listener, attribute, record, fragment);
		// Kept in the arguments, so a fragment rebuilt from them still has its choices.
		fragment.getArguments().putInt("choices", choicesResId);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity hostActivity = getHostActivity();
		View view = hostActivity.getLayoutInflater().inflate(R.layout.dialog_picker, null);
		bindChoices(view);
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

	private void bindChoices(View view) {
		ListView listView = (ListView) view.findViewById(R.id.list_view);
		final String[] choices = getHostActivity().getResources().getStringArray(getArguments().getInt("choices"));
		listView.setAdapter(new ArrayAdapter<String>(getHostActivity(),
				android.R.layout.simple_list_item_single_choice, choices));
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is built from this same array, so the clicked position indexes it
				// directly.
				String value = choices[position];
				profile.setValue(value, attribute);
			}
		});
		String displayValue = profile.getDisplayValue(attribute);
		if (displayValue != null) {
			// The index is -1 when the profile's display value matches none of the choices.
			int index = Arrays.asList(choices).indexOf(displayValue);
			listView.setItemChecked(index, true);
		}
	}
}
