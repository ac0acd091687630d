/*
 * Wires the numpad buttons of a view hierarchy to PaymentNumpadHandler: each found view gets a
 * click listener that calls one handler method, and the delete key also gets a long-click
 * listener. No fields of the handler are assigned, only listeners, which is why reset has nothing
 * to undo. Each listener captures target, so the buttons call whichever handler instance was
 * passed to inject.
 */
package com.lorbedex.oos.pos.app.payment;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

/**
 * Butter Knife binding between the numpad views and {@link PaymentNumpadHandler}.
 */
public class PaymentNumpadHandler$$ViewInjector {
    /**
     * finder resolves each id against source, and findRequiredView fails with an error naming the
     * quoted method when an id is absent, so every button listed here must exist in the numpad
     * layout.
     */
    public static void inject(final ButterKnife.Finder finder, final PaymentNumpadHandler target, Object source) {
            ((android.view.View) finder.findRequiredView(source, R.id.numpad_button_0, "method \'appendNumberToAmount\'")).setOnClickListener(
              new android.view.View.OnClickListener() {
                @Override
                public void onClick(
                  android.view.View p0) {
                  // The clicked view is cast to Button and passed on because appendNumberToAmount
                  // reads the digit from the button's label; the same pattern repeats for the ids
                  // 1 to 9, so all ten digit keys share one handler method.
                  target.appendNumberToAmount((android.widget.Button) p0);
                }
                });
            ((android.view.View) finder.findRequiredView(source, R.id.numpad_button_1, "method \'appendNumberToAmount\'")).setOnClickListener(
              new android.view.View.OnClickListener() {
                @Override
                public void onClick(
                  android.view.View p0) {
                  // Only the found view differs between the digit listeners; the value entered
                  // comes from the label, not from the id, so a button labelled "4" enters 4
                  // whatever its id.
                  target.appendNumberToAmount((android.widget.Button) p0);
                }
                });
            ((android.view.View) finder.findRequiredView(source, R.id.numpad_button_2, "method \'appendNumberToAmount\'")).setOnClickListener(
              new android.view.View.OnClickListener() {
                @Override
                public void onClick(
                  android.view.View p0) {
                  target.appendNumberToAmount((android.widget.Button) p0);
                }
                });
            ((android.view.View) finder.findRequiredView(source, R.id.numpad_button_3, "method \'appendNumberToAmount\'")).setOnClickListener(
              new android.view.View.OnClickListener() {
                @Override
                public void onClick(
                  android.view.View p0) {
                  target.appendNumberToAmount((android.widget.Button) p0);
                }
                });
            ((android.view.View) finder.findRequiredView(source, R.id.numpad_button_4, "method \'appendNumberToAmount\'")).setOnClickListener(
              new android.view.View.OnClickListener() {
                @Override
                public void onClick(
                  android.view.View p0) {
                  target.appendNumberToAmount((android.widget.Button) p0);
                }
                });
            ((android.view.View) finder.findRequiredView(source, R.id.numpad_button_5, "method \'appendNumberToAmount\'")).setOnClickListener(
              new android.view.View.OnClickListener() {
                @Override
                public void onClick(
                  android.view.View p0) {
                  target.appendNumberToAmount((android.widget.Button) p0);
                }
                });
            ((android.view.View) finder.findRequiredView(source, R.id.numpad_button_6, "method \'appendNumberToAmount\'")).setOnClickListener(
              new android.view.View.OnClickListener() {
                @Override
                public void onClick(
                  android.view.View p0) {
                  target.appendNumberToAmount((android.widget.Button) p0);
                }
                });
            ((android.view.View) finder.findRequiredView(source, R.id.numpad_button_7, "method \'appendNumberToAmount\'")).setOnClickListener(
              new android.view.View.OnClickListener() {
                @Override
                public void onClick(
                  android.view.View p0) {
                  target.appendNumberToAmount((android.widget.Button) p0);
                }
                });
            ((android.view.View) finder.findRequiredView(source, R.id.numpad_button_8, "method \'appendNumberToAmount\'")).setOnClickListener(
              new android.view.View.OnClickListener() {
                @Override
                public void onClick(
                  android.view.View p0) {
                  target.appendNumberToAmount((android.widget.Button) p0);
                }
                });
            ((android.view.View) finder.findRequiredView(source, R.id.numpad_button_9, "method \'appendNumberToAmount\'")).setOnClickListener(
              new android.view.View.OnClickListener() {
                @Override
                public void onClick(
                  android.view.View p0) {
                  target.appendNumberToAmount((android.widget.Button) p0);
                }
                });
            ((android.view.View) finder.findRequiredView(source, R.id.numpad_button_00, "method \'appendDoubleZero\'")).setOnClickListener(
              new android.view.View.OnClickListener() {
                @Override
                public void onClick(
                  android.view.View p0) {
                  // The 00 key passes nothing, since the handler does not read a label but asks
                  // the engine directly to scale the received amount.
                  target.appendDoubleZero();
                }
                });
            // The delete view is kept in a local because it receives two listeners, one for a
            // short tap and one for a long press.
            android.view.View view;
            view = (android.view.View) finder.findRequiredView(source, R.id.numpad_button_del, "method \'removeLastNumber\' and method \'clear\'");
            ((android.view.View) view).setOnClickListener(
              new android.view.View.OnClickListener() {
                @Override
                public void onClick(
                  android.view.View p0) {
                  // A short tap removes one digit of the received amount.
                  target.removeLastNumber();
                }
                });
            ((android.view.View) view).setOnLongClickListener(
              new android.view.View.OnLongClickListener() {
                @Override
                public boolean onLongClick(
                  android.view.View p0) {
                  // The boolean from clear goes back to Android; clear returns true on both its
                  // paths, which consumes the long press so the short-tap listener above does not
                  // also fire for the same touch.
                  return target.clear();
                }
                });
            ((android.view.View) finder.findRequiredView(source, R.id.numpad_button_pay_exact_amount, "method \'payExactAmount\'")).setOnClickListener(
              new android.view.View.OnClickListener() {
                @Override
                public void onClick(
                  android.view.View p0) {
                  // payExactAmount takes no view and looks up its own button for haptic feedback.
                  target.payExactAmount();
                }
                });
            ((android.view.View) finder.findRequiredView(source, R.id.numpad_button_pay_5, "method \'payAmountOfFive\'")).setOnClickListener(
              new android.view.View.OnClickListener() {
                @Override
                public void onClick(
                  android.view.View p0) {
                  // The fixed-amount keys pass the clicked view, but the handler methods do not
                  // use it and look up their own buttons by id instead.
                  target.payAmountOfFive(p0);
                }
                });
            ((android.view.View) finder.findRequiredView(source, R.id.numpad_button_pay_10, "method \'payAmountOfTen\'")).setOnClickListener(
              new android.view.View.OnClickListener() {
                @Override
                public void onClick(
                  android.view.View p0) {
                  target.payAmountOfTen(p0);
                }
                });
            ((android.view.View) finder.findRequiredView(source, R.id.numpad_button_pay_50, "method \'payAmountOfFifty\'")).setOnClickListener(
              new android.view.View.OnClickListener() {
                @Override
                public void onClick(
                  android.view.View p0) {
                  // Like the 5 and 10 keys, the 50 key replaces the received amount rather than
                  // adding to it.
                  target.payAmountOfFifty(p0);
                }
                });
        }

    /**
     * Empty because inject only sets listeners and assigns no fields of target, so there is
     * nothing to clear.
     */
    public static void reset(PaymentNumpadHandler target) {
    }
}
