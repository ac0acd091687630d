/*
 * Looks up each view of the loyalty registration layout by resource id and stores it in the
 * matching field of the activity. It then wires the amount and card number fields and the commit
 * and cancel buttons to handler methods on that activity. inject must run after the activity's
 * content view is set, because every lookup goes through the given source. reset undoes the field
 * assignments by nulling all sixteen view references that inject set.
 */
package com.lorbedex.oos.pos.app.loyalty;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.NumberEditText;

public class LoyaltyRegistrationActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LoyaltyRegistrationActivity target, Object source) {
    // Each lookup is required: a missing id makes ButterKnife throw, and the quoted description
    // appears only in that error message.
    target.amountLabel = (TextView) finder.findRequiredView(source, R.id.loyalty_registration_amount_subheading, "field 'amountLabel'");
    target.extraLabel = (TextView) finder.findRequiredView(source, R.id.loyalty_registration_extra_subheading, "field 'extraLabel'");
    target.cardNumberLabel = (TextView) finder.findRequiredView(source, R.id.loyalty_registration_number_subheading, "field 'cardNumberLabel'");
    View view;
    // The view is kept in a local so the same object can be cast once for the field and once for
    // registering the listener.
    view = finder.findRequiredView(source, R.id.loyalty_registration_amount_edit, "field 'amountEdit' and method 'inputChangedAmount'");
    target.amountEdit = (NumberEditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void afterTextChanged(Editable s) {
        target.onAmountChanged(s);
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
    });
    target.amountCurrency = (TextView) finder.findRequiredView(source, R.id.loyalty_registration_currency, "field 'amountCurrency'");
    view = finder.findRequiredView(source, R.id.loyalty_registration_number_edit, "field 'cardNumberEdit' and method 'inputChangedCardNumber'");
    target.cardNumberEdit = (EditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void afterTextChanged(Editable s) {
        target.onCardNumberChanged(s);
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
    });
    // The eight toggles get no listener here; the activity manages their tags, labels and checked
    // state.
    target.extra1Button = (ToggleButton) finder.findRequiredView(source, R.id.loyalty_registration_extra1, "field 'extra1Button'");
    target.extra2Button = (ToggleButton) finder.findRequiredView(source, R.id.loyalty_registration_extra2, "field 'extra2Button'");
    target.extra3Button = (ToggleButton) finder.findRequiredView(source, R.id.loyalty_registration_extra3, "field 'extra3Button'");
    target.extra4Button = (ToggleButton) finder.findRequiredView(source, R.id.loyalty_registration_extra4, "field 'extra4Button'");
    target.extra5Button = (ToggleButton) finder.findRequiredView(source, R.id.loyalty_registration_extra5, "field 'extra5Button'");
    target.extra6Button = (ToggleButton) finder.findRequiredView(source, R.id.loyalty_registration_extra6, "field 'extra6Button'");
    target.extra7Button = (ToggleButton) finder.findRequiredView(source, R.id.loyalty_registration_extra7, "field 'extra7Button'");
    target.extra8Button = (ToggleButton) finder.findRequiredView(source, R.id.loyalty_registration_extra8, "field 'extra8Button'");
    view = finder.findRequiredView(source, R.id.loyalty_registration_commit, "field 'commitButton' and method 'onCommit'");
    target.commitButton = (Button) view;
    // The click is forwarded together with the clicked view, so the handler can play haptic
    // feedback on it.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onCommitClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.loyalty_registration_cancel, "field 'cancelButton' and method 'onCancel'");
    target.cancelButton = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onCancelClick(p0);
        }
      });
  }

  /**
   * Nulls every field assigned by inject so the activity keeps no view references. The watchers
   * and click listeners stay attached to the views themselves.
   */
  public static void reset(LoyaltyRegistrationActivity target) {
    target.amountLabel = null;
    target.extraLabel = null;
    target.cardNumberLabel = null;
    target.amountEdit = null;
    target.amountCurrency = null;
    target.cardNumberEdit = null;
    target.extra1Button = null;
    target.extra2Button = null;
    target.extra3Button = null;
    target.extra4Button = null;
    target.extra5Button = null;
    target.extra6Button = null;
    target.extra7Button = null;
    target.extra8Button = null;
    target.commitButton = null;
    target.cancelButton = null;
  }
}
