/*
 * Activity that hosts one WebViewFragment under an action bar with an up arrow, titled from the
 * "title" extra. The intent decides the fragment's content: a "url" extra wins, then a "baseURL"
 * extra combined with a "resource" id, and otherwise the "resource" id alone. The resource id
 * falls back to 0 when absent.
 */
package com.obreno.apps.pregnancy.view;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.parkwayhealth.Maternity.R;

public class WebViewActivity extends FragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_view);
    ActionBar ab = getActionBar();
    ab.setDisplayHomeAsUpEnabled(true);
    ab.setDisplayShowTitleEnabled(true);

    Intent intent = getIntent();
    ab.setTitle(intent.getStringExtra("title"));

    String url = intent.getStringExtra("url");
    String baseUrl = intent.getStringExtra("baseURL");
    // The branches are checked in order, so when both url and baseURL are present the base URL is
    // ignored.
    if (url != null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.container, WebViewFragment.newInstanceWithUrl(url));
      transaction.commit();
    } else if (baseUrl != null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.container, WebViewFragment.newInstanceWithBaseUrl(baseUrl, intent.getIntExtra("resource", 0)));
      transaction.commit();
    } else {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.container, WebViewFragment.newInstanceWithResource(intent.getIntExtra("resource", 0)));
      transaction.commit();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up arrow closes this activity instead of navigating to a parent, returning to whatever
      // launched it.
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
