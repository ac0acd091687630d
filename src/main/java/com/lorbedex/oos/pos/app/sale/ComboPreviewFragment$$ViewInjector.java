/*
 * Binds the fragment's title and parts container by view id; findRequiredView fails with the
 * quoted field text when an id is missing, and reset sets both fields back to null.
 */
package com.lorbedex.oos.pos.app.sale;

import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class ComboPreviewFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ComboPreviewFragment target, Object source) {
    target.title = (TextView) finder.findRequiredView(source, R.id.combo_title, "field 'title'");
    target.comboPartsContainer = (ViewGroup) finder.findRequiredView(source, R.id.combo_parts_container, "field 'comboPartsContainer'");
  }

  public static void reset(ComboPreviewFragment target) {
    target.title = null;
    target.comboPartsContainer = null;
  }
}
