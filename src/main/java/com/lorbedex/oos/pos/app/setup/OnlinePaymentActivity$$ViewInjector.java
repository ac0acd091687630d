/*
 * Binds the activity's view fields to views found by id in the given source and wires six click
 * handlers, and reset clears the same sixteen fields again. inject looks up each view with
 * findRequiredView, which reports the quoted description when an id is missing. Four preset-amount
 * views, the charge button and the even-out button each get a listener that forwards to a method
 * on the target. The activity calls inject after setting its layout, and only then can it use
 * these fields.
 */
package com.lorbedex.oos.pos.app.setup;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.NumberEditText;

public class OnlinePaymentActivity$$ViewInjector {
  /**
   * target is final so the anonymous listeners below can call it, and source is whatever the
   * finder searches for the ids.
   */
  public static void inject(ButterKnife.Finder finder, final com.lorbedex.oos.pos.app.setup.OnlinePaymentActivity target, Object source) {
    View view;
    // Each cast assumes the layout puts that widget type at the id; a different type fails here
    // with a ClassCastException.
    target.title = (TextView) finder.findRequiredView(source, R.id.onlinepayment_title, "field 'title'");
    target.type = (TextView) finder.findRequiredView(source, R.id.onlinepayment_type, "field 'type'");
    target.cardno = (TextView) finder.findRequiredView(source, R.id.onlinepayment_cardno, "field 'cardno'");
    target.customer = (TextView) finder.findRequiredView(source, R.id.onlinepayment_customer, "field 'customer'");
    target.amount = (TextView) finder.findRequiredView(source, R.id.onlinepayment_amount, "field 'amount'");
    target.creditline = (TextView) finder.findRequiredView(source, R.id.onlinepayment_creditline, "field 'creditline'");
    target.chargeCurrency = (TextView) finder.findRequiredView(source, R.id.onlinepayment_chargecurrency, "field 'chargeCurrency'");
    target.chargeamount = (NumberEditText) finder.findRequiredView(source, R.id.onlinepayment_chargeamount, "field 'chargeamount'");
    // The quoted text only appears in the error when the view is missing; the listener attached
    // below calls fillAmount5.
    view = finder.findRequiredView(source, R.id.onlinepayment_amount05, "field 'amount05' and method 'amount05'");
    target.amount05 = (TextView) view;
    // The listener ignores the clicked view and calls the target directly, so clicks reach
    // whichever activity instance was injected.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.fillAmount5();
        }
      });
    view = finder.findRequiredView(source, R.id.onlinepayment_amount10, "field 'amount10' and method 'amount10'");
    target.amount10 = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.fillAmount10();
        }
      });
    view = finder.findRequiredView(source, R.id.onlinepayment_amount20, "field 'amount20' and method 'amount20'");
    target.amount20 = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.fillAmount20();
        }
      });
    view = finder.findRequiredView(source, R.id.onlinepayment_amount50, "field 'amount50' and method 'amount50'");
    target.amount50 = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.fillAmount50();
        }
      });
    // Clicking the charge button runs performCharge, which turns the entered amount into a
    // payment.
    view = finder.findRequiredView(source, R.id.onlinepayment_chargenow, "field 'chargenow' and method 'peformCharge'");
    target.chargenow = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.performCharge();
        }
      });
    // This id uses the onlineaccount_ prefix rather than onlinepayment_, and it must match the
    // layout exactly; the click runs evenOut.
    view = finder.findRequiredView(source, R.id.onlineaccount_evenout, "field 'evenout' and method 'amountEvenOut'");
    target.evenout = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.evenOut();
        }
      });
    // The two radio buttons get no listeners; the activity reads their checked state only when a
    // payment starts.
    target.chargeCash = (RadioButton) finder.findRequiredView(source, R.id.onlinepayment_charge_cash, "field 'chargeCash'");
    target.chargeCard = (RadioButton) finder.findRequiredView(source, R.id.onlinepayment_charge_card, "field 'chargeCard'");
  }

  /**
   * reset nulls every field that inject set, but it leaves the click listeners attached to the
   * views.
   */
  public static void reset(com.lorbedex.oos.pos.app.setup.OnlinePaymentActivity target) {
    target.title = null;
    target.type = null;
    target.cardno = null;
    target.customer = null;
    target.amount = null;
    target.creditline = null;
    target.chargeCurrency = null;
    target.chargeamount = null;
    target.amount05 = null;
    target.amount10 = null;
    target.amount20 = null;
    target.amount50 = null;
    target.chargenow = null;
    target.evenout = null;
    target.chargeCash = null;
    target.chargeCard = null;
  }
}
