/*
 * Reads a title and a resource id from the starting intent, puts the title on the action bar and
 * adds a WebViewFragment for that resource on first creation only. The continue item starts
 * WelcomeActivity without finishing this screen, so Back from the welcome screen returns here.
 */
package com.obreno.apps.pregnancy.view.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.obreno.apps.pregnancy.view.WebViewFragment;
import com.obreno.apps.pregnancy.view.registration.WelcomeActivity;
import com.parkwayhealth.Maternity.R;

/**
 * Shows the disclaimer page given in the "title" and "resource" extras; its continue item opens
 * the welcome screen.
 */
public class DisclaimerActivity extends FragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_view);
    Intent intent = getIntent();
    getActionBar().setTitle(intent.getStringExtra("title"));
    if (savedInstanceState == null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      // A missing resource extra arrives as 0 and is passed on unchanged.
      transaction.add(R.id.container, WebViewFragment.newInstanceWithResource(intent.getIntExtra("resource", 0)));
      transaction.commit();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_disclaimer, menu);
    // Returning true makes the inflated continue item show.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.continue_item:
        startActivity(new Intent(this, WelcomeActivity.class));
        return true;
    }
    // Other items, Up included, get the default handling; this class does not enable Up.
    return super.onOptionsItemSelected(item);
  }
}
