/*
 * Inflates the about layout and gives its title text the shared typeface from the base fragment,
 * before the view is returned and first drawn.
 */
package com.obreno.apps.pregnancy.view.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obreno.apps.pregnancy.view.BaseFragment;
import com.parkwayhealth.Maternity.R;

/**
 * Displays the about screen.
 */
public class AboutFragment extends BaseFragment {

  @Override
  public View onCreateView(final LayoutInflater layoutinflater, final ViewGroup viewgroup, final Bundle bundle) {
    final View root = layoutinflater.inflate(R.layout.fragment_about, viewgroup, false);
    this.initTitle(root);
    return root;
  }

  private void initTitle(final View root) {
    final TextView title = (TextView) root.findViewById(R.id.title_text_view);
    this.applyTypeface(title);
  }

}
