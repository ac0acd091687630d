/*
 * Connects the fraction dialog's views to its fields by id and sends their events to the dialog.
 * Clicks on commit and cancel call onCommit and onCancel, and each edit of the fraction field
 * calls inputChanged. reset clears every field that inject binds.
 */
package com.lorbedex.oos.pos.app.sale;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.NumberEditText;

public class InputFractionDialogFragment$$ViewInjector {
  /**
   * findRequiredView fails with the quoted description when an id is missing, so every id listed
   * here must exist in the dialog's layout.
   */
  public static void inject(ButterKnife.Finder finder, final InputFractionDialogFragment target, Object source) {
    View view;
    target.headingText = (TextView) finder.findRequiredView(source, R.id.input_fraction_heading, "field 'headingText'");
    target.baseUnitText = (TextView) finder.findRequiredView(source, R.id.input_fraction_base_unit, "field 'baseUnitText'");
    view = finder.findRequiredView(source, R.id.input_fraction_commit, "field 'commitButton' and method 'onCommit'");
    target.commitButton = (Button) view;
    // The clicked view is passed on, and the handlers use it for haptic feedback.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View p0
      ) {
        target.onCommit(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.input_fraction_cancel, "field 'cancelButton' and method 'onCancel'");
    target.cancelButton = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View p0
      ) {
        target.onCancel(p0);
      }
    });
    // The same view is cast to NumberEditText and then to TextView to attach the watcher, so
    // NumberEditText must be a TextView subclass or the cast fails.
    view = finder.findRequiredView(source, R.id.input_fraction_fraction_edit, "field 'fractionEdit' and method 'inputChanged'");
    target.fractionEdit = (NumberEditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void
      onTextChanged(CharSequence s, int start, int before, int count) {
      }
      @Override public void
      beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      // Only afterTextChanged does any work, so the price is recomputed once per edit from the
      // finished text.
      @Override public void
      afterTextChanged(
        Editable p0
      ) {
        target.inputChanged(p0);
      }
    });
    target.inputUnitText = (TextView) finder.findRequiredView(source, R.id.input_fraction_input_unit, "field 'inputUnitText'");
    target.fractionPriceText = (TextView) finder.findRequiredView(source, R.id.input_fraction_fraction_price, "field 'fractionPriceText'");
  }

  /**
   * Sets each view field bound in inject back to null.
   */
  public static void reset(InputFractionDialogFragment target) {
    target.headingText = null;
    target.baseUnitText = null;
    target.commitButton = null;
    target.cancelButton = null;
    target.fractionEdit = null;
    target.inputUnitText = null;
    target.fractionPriceText = null;
  }
}
