package com.obreno.apps.pregnancy.view.doctorsays;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.parkwayhealth.Maternity.R;

/**
 * Hosts TimelineFragment; Up closes it.
 */
public class TimelineActivity extends android.support.v4.app.FragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_view);
    ActionBar ab = getActionBar();
    ab.setDisplayHomeAsUpEnabled(true);
    if (savedInstanceState == null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.container, new TimelineFragment());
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
