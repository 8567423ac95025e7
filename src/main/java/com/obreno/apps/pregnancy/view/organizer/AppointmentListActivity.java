/*
 * Runs FragmentHostActivity's setup first, which adds AppointmentListFragment, and then switches
 * the action bar to list navigation with the title hidden. Subclasses that override only
 * createFragment keep this action bar.
 */
package com.obreno.apps.pregnancy.view.organizer;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obreno.apps.pregnancy.view.FragmentHostActivity;

/**
 * Hosts AppointmentListFragment in the action bar's dropdown mode; Up closes it.
 */
public class AppointmentListActivity extends FragmentHostActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fragment fills the action bar's dropdown with its choices.
    getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    getActionBar().setDisplayShowTitleEnabled(false);
  }

  @Override
  protected Fragment createFragment() {
    return new AppointmentListFragment();
  }
}
