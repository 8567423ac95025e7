/*
 * The more list with the layout's pager hidden once the list is set up; newInstance returns it
 * typed as MoreFragment.
 */
package com.obreno.apps.pregnancy.view.more;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.parkwayhealth.Maternity.R;

public class PagerMoreFragment extends MoreFragment {

  public static MoreFragment newInstance(){
    return new PagerMoreFragment();
  }

  @Override
  protected void setupList(final View root) {
    super.setupList(root);
    ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
    pager.setVisibility(View.GONE);
  }
}
