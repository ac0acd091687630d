/*
 * Binds EnterCardReceiptsFragment's three amount edits and their three currency labels from
 * source. It also attaches a TextWatcher to each edit that forwards to the matching fragment
 * handler. Only afterTextChanged does anything, so every text change reaches the fragment, whether
 * typed or set from code, such as the host's refill in onExactChangeUpdated. reset undoes the
 * field assignments.
 */
package com.lorbedex.oos.pos.app.setup;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.NumberEditText;

public class EnterCardReceiptsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EnterCardReceiptsFragment target, Object source) {
    View view;
    // findRequiredView fails with this description when the id is absent from source. A layout
    // that drops the view therefore breaks injection instead of leaving ccEdit null.
    view = finder.findRequiredView(source, R.id.enter_card_receipts_cc_edit, "field 'ccEdit' and method 'amountCreditCardChanged'");
    target.ccEdit = (NumberEditText)view;
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        // The Editable is passed along, but the fragment's handlers ignore it and read the value
        // back from the bound field.
        @Override public void afterTextChanged(Editable editable) {
          target.onCreditCardAmountChanged(editable);
        }
      });
    target.ccCurrencyLabel = (TextView)finder.findRequiredView(source, R.id.enter_card_receipts_cc_currency, "field 'ccCurrencyLabel'");
    view = finder.findRequiredView(source, R.id.enter_card_receipts_dc_edit, "field 'dcEdit' and method 'amountDebitCardChanged'");
    target.dcEdit = (NumberEditText)view;
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override public void afterTextChanged(Editable editable) {
          target.onDebitCardAmountChanged(editable);
        }
      });
    target.dcCurrencyLabel = (TextView)finder.findRequiredView(source, R.id.enter_card_receipts_dc_currency, "field 'dcCurrencyLabel'");
    view = finder.findRequiredView(source, R.id.enter_card_receipts_misc_edit, "field 'miscEdit' and method 'amountMiscCardChanged'");
    target.miscEdit = (NumberEditText)view;
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override public void afterTextChanged(Editable editable) {
          target.onMiscCardAmountChanged(editable);
        }
      });
    target.miscCurrencyLabel = (TextView)finder.findRequiredView(source, R.id.enter_card_receipts_misc_currency, "field 'miscCurrencyLabel'");
  }

  /**
   * Clears the six fields set in inject so the fragment no longer references those views; the
   * watchers themselves are not removed here.
   */
  public static void reset(EnterCardReceiptsFragment target) {
    target.ccEdit = null;
    target.ccCurrencyLabel = null;
    target.dcEdit = null;
    target.dcCurrencyLabel = null;
    target.miscEdit = null;
    target.miscCurrencyLabel = null;
  }
}
