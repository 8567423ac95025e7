/*
 * Starts the welcome flow: it gives the PregnancyCalendar singleton this activity as its context,
 * sets the layout and, on first creation only, adds the registration fragment that the app
 * configuration provides.
 */
package com.obreno.apps.pregnancy.view.registration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.parkwayhealth.Maternity.R;

/**
 This class hosts the welcome screen fragment.
 */
public class WelcomeActivity extends FragmentActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any fragment is added, so the calendar already has a context when the
		// fragments use it.
		PregnancyCalendar.getInstance().setContext(this);
		setContentView(R.layout.activity_welcome);
		// On recreation the fragment manager restores the fragment already added, so adding it
		// again would make a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = ConfigFactory.getConfig().getRegistrationFragment();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			// The fragment goes into the container with id action_welcome in the welcome layout.
			fragmentTransaction.add(R.id.action_welcome, fragment);
			fragmentTransaction.commit();
		}
	}
}
