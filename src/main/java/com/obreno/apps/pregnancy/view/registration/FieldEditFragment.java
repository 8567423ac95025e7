/*
 * Base for the registration field dialogs. A subclass's newInstance calls putEditArguments to put
 * the listener, attribute and profile into the argument bundle as Serializable values, and
 * onCreate reads them back into protected fields that the subclass uses when it builds its dialog.
 * The three keys written here must match the ones read in onCreate.
 */
package com.obreno.apps.pregnancy.view.registration;

import android.os.Bundle;

import com.obreno.apps.pregnancy.model.UserProfile;
import com.obreno.apps.pregnancy.view.BaseDialogFragment;

import java.io.Serializable;

public class FieldEditFragment extends BaseDialogFragment {

	protected static void putEditArguments(ResultListener listener,
	                                       RegistrationAttribute attribute, UserProfile profile,
	                                       FieldEditFragment fragment) {
		// Kept in the arguments so a fragment that Android recreates gets the same values back in
		// onCreate.
		Bundle args = new Bundle();
		args.putSerializable("listener", listener);
		args.putSerializable("attribute", attribute);
		args.putSerializable("record", profile);
		fragment.setArguments(args);
	}

	protected ResultListener listener;
	protected RegistrationAttribute attribute;
	protected UserProfile profile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			listener = (ResultListener) getArguments().getSerializable("listener");
			attribute = (RegistrationAttribute) getArguments().getSerializable("attribute");
			profile = (UserProfile) getArguments().getSerializable("record");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The listener is dropped on detach, so a click arriving after that finds it null.
		listener = null;
	}

	/**
	 * Serializable because it is stored in the argument Bundle.
	 */
	public interface ResultListener extends Serializable {
		public void onComplete();
	}
}
