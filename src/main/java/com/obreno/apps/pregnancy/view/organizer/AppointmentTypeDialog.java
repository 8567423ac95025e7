/*
 * Shows the appointment type names in a list dialog and reports the one tapped to a listener
 * passed through the arguments Bundle. onCreate loads the types from the raw resource so that
 * getTypes has data when onCreateDialog builds the list.
 */
package com.obreno.apps.pregnancy.view.organizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obreno.apps.pregnancy.model.Appointment;
import com.obreno.apps.pregnancy.view.BaseDialogFragment;
import com.parkwayhealth.Maternity.R;

import java.io.Serializable;
import java.util.List;

public class AppointmentTypeDialog extends BaseDialogFragment {

	private TypeSelectListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Appointment.loadTypes(getResources().openRawResource(R.raw.appointment_types));
		if (getArguments() != null) {
			listener = (TypeSelectListener)getArguments().getSerializable("listener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		List<String> types = Appointment.getTypes();
		// The array is built from the same list in the same order, so a row index maps straight
		// back to a type.
		CharSequence[] sequence = types.toArray(new CharSequence[types.size()]);
		
		AlertDialog dialog = new AlertDialog.Builder(getHostActivity())
			.setTitle(R.string.organizer_edit_appointment_type_nav_title)
			.setItems(sequence, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the index of the tapped row, so types.get(which) returns the label
					// that was shown; e.g. tapping the third row passes types.get(2).
					listener.onTypeSelected(types.get(which));
				}
			})
			.create();

		return dialog;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
	
	public static AppointmentTypeDialog newInstance(TypeSelectListener listener) {
		AppointmentTypeDialog fragment = new AppointmentTypeDialog();
		Bundle args = new Bundle();
		args.putSerializable("listener", listener);
		fragment.setArguments(args);

		return fragment;
	}
	
	public interface TypeSelectListener extends Serializable {
		public void onTypeSelected(String type);
	}
}
