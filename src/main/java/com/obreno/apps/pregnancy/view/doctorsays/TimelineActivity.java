/*
 * Supplies a new TimelineFragment to FragmentHostActivity, which adds it on first creation only
 * and finishes on Up.
 */
package com.obreno.apps.pregnancy.view.doctorsays;

import android.support.v4.app.Fragment;

import com.obreno.apps.pregnancy.view.FragmentHostActivity;

/**
 * Hosts TimelineFragment; Up closes it.
 */
public class TimelineActivity extends FragmentHostActivity {

  @Override
  protected Fragment createFragment() {
    return new TimelineFragment();
  }
}
