package com.obreno.apps.pregnancy.view.organizer;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.parkwayhealth.Maternity.R;

/**
 * Hosts AppointmentQuestionIdeasFragment in the action bar's dropdown mode; Up closes it.
 */
public class AppointmentQuestionIdeasActivity extends android.support.v4.app.FragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_view);
    ActionBar ab = getActionBar();
    ab.setDisplayHomeAsUpEnabled(true);
    // The fragment fills the action bar's dropdown with its choices.
    ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    ab.setDisplayShowTitleEnabled(false);
    if (savedInstanceState == null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.container, new AppointmentQuestionIdeasFragment());
      transaction.commit();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
