/*
 * Reuses AppointmentListActivity's list-navigation action bar and Up handling, changing only the
 * fragment that FragmentHostActivity adds on first creation.
 */
package com.obreno.apps.pregnancy.view.organizer;

import android.support.v4.app.Fragment;

/**
 * Hosts AppointmentQuestionIdeasFragment in the action bar's dropdown mode, as
 * AppointmentListActivity hosts its list; Up closes it.
 */
public class AppointmentQuestionIdeasActivity extends AppointmentListActivity {

  @Override
  protected Fragment createFragment() {
    return new AppointmentQuestionIdeasFragment();
  }
}
