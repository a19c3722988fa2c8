/*
 * Callback for a click on a category item, with its view and list position.
 */
package com.draderia.makemp3cut.listener;

import android.view.View;

public interface OnCategoryClickListener {
  void onCategoryClick(View view, int position);
}
