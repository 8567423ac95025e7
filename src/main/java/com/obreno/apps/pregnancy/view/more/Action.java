/*
 * One operation that a list row runs when tapped, given a context.
 */
package com.obreno.apps.pregnancy.view.more;

import android.content.Context;

interface Action {

  void perform(Context context);
}
