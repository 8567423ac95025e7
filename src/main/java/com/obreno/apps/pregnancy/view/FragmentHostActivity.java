/*
 * Subclasses supply only createFragment. onCreate sets the shared web view layout, enables Up and
 * adds the fragment on first creation, and onOptionsItemSelected maps Up to finish.
 */
package com.obreno.apps.pregnancy.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.parkwayhealth.Maternity.R;

/**
 * Hosts the one fragment that createFragment builds, in the form of WebViewActivity: Up closes the
 * screen.
 */
public abstract class FragmentHostActivity extends FragmentActivity {

  /**
   * Called once per fresh start; a restored activity gets its earlier fragment back from the
   * fragment manager instead.
   */
  protected abstract Fragment createFragment();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_view);
    getActionBar().setDisplayHomeAsUpEnabled(true);
    // Skipped after a restore, so a second copy is not stacked in R.id.container.
    if (savedInstanceState == null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.container, createFragment());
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
