/*
 * Binds and unbinds the child views of an AmountCounterButton. inject looks up each of the six
 * views by id in source through the Finder and stores it in the matching package-visible field.
 * reset sets the same six fields back to null, so the widget no longer holds the views.
 */
package com.lorbedex.oos.pos.app.base;

import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class AmountCounterButton$$ViewInjector {
  /**
   * Every lookup is required. The third argument names the field and is used in the error raised
   * when a view with that id is missing.
   */
  public static void inject(ButterKnife.Finder finder, final AmountCounterButton target, Object source) {
    target.labelText = (TextView) finder.findRequiredView(source, R.id.ac_button_label_text, "field 'labelText'");
    target.minusButton = (Button) finder.findRequiredView(source, R.id.ac_button_minus_button, "field 'minusButton'");
    target.plusButton = (Button) finder.findRequiredView(source, R.id.ac_button_plus_button, "field 'plusButton'");
    target.minusText = (TextView) finder.findRequiredView(source, R.id.ac_button_minus_text, "field 'minusText'");
    target.plusText = (TextView) finder.findRequiredView(source, R.id.ac_button_plus_text, "field 'plusText'");
    // backgroud is a plain View, so it needs no cast.
    target.backgroud = finder.findRequiredView(source, R.id.ac_button_backgroud, "field 'backgroud'");
  }

  public static void reset(AmountCounterButton target) {
    target.labelText = null;
    target.minusButton = null;
    target.plusButton = null;
    target.minusText = null;
    target.plusText = null;
    target.backgroud = null;
  }
}
