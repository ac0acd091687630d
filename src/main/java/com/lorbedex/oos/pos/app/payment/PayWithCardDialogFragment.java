/*
 * Dialog that asks the cashier to choose credit or debit card for an amount and reports the choice
 * to the hosting activity. A factory method stores the amount, a mode and extra data in the
 * arguments Bundle. onCreateDialog reads them back to set the title and the amount label and to
 * swap the selection markers as the radio choice changes. On commit, onPayWithCard passes the
 * amount, the chosen PaymentType and the whole Bundle to the activity if it implements Listener,
 * and then dismisses the dialog.
 */
package com.lorbedex.oos.pos.app.payment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.entity.PaymentType;

import javax.inject.Inject;

import org.joda.money.BigMoney;

public class PayWithCardDialogFragment extends PosDialogFragment {
  /**
   * The mode is stored by name in the arguments and selects the title and how the sign of the
   * amount maps to a label.
   */
  private enum Mode {
    Payment,
    PostVoid,
    OnlineCharge
  }

  /**
   * Implement this interface to receive messages on payment
   */
  public interface Listener {
    /**
     * args is the fragment's own arguments Bundle, so the receiver can read billId, paymentInfo,
     * voidReason or cardNumber, depending on the factory used.
     */
    void onPaymentTypeChosen(BigMoney totalGross, PaymentType paymentType, Bundle args);
  }

  public static PayWithCardDialogFragment newPayment(long billId, BigMoney totalGross,
      String paymentInfo) {
    PayWithCardDialogFragment fragment = new PayWithCardDialogFragment();
    Bundle arguments = new Bundle();
    arguments.putLong("billId", billId);
    arguments.putSerializable("totalGross", totalGross);
    arguments.putString("mode", Mode.Payment.name());
    arguments.putString("paymentInfo", paymentInfo);
    fragment.setArguments(arguments);
    return fragment;
  }

  /**
   * The net amount is stored under "totalGross" so the dialog reads a single key; PostVoid mode
   * reverses the label chosen for each sign.
   */
  public static PayWithCardDialogFragment newPostVoid(long billId, BigMoney totalNet,
      String voidReason) {
    PayWithCardDialogFragment fragment = new PayWithCardDialogFragment();
    Bundle arguments = new Bundle();
    arguments.putLong("billId", billId);
    arguments.putSerializable("totalGross", totalNet);
    arguments.putString("mode", Mode.PostVoid.name());
    arguments.putString("voidReason", voidReason);
    fragment.setArguments(arguments);
    return fragment;
  }

  /**
   * No billId is stored, so onCreateDialog shows a fixed charge label as the title instead of a
   * bill number.
   */
  public static PayWithCardDialogFragment newOnlineCharge(BigMoney totalGross, String cardNumber) {
    PayWithCardDialogFragment fragment = new PayWithCardDialogFragment();
    Bundle arguments = new Bundle();
    arguments.putString("cardNumber", cardNumber);
    arguments.putSerializable("totalGross", totalGross);
    arguments.putString("mode", Mode.OnlineCharge.name());
    fragment.setArguments(arguments);
    return fragment;
  }

  @Inject
  ConfigManager configManager;

  @InjectView(R.id.paywithcard_total_gross)
  TextView totalGrossText;

  @InjectView(R.id.paywithcard_paymenttype_group)
  RadioGroup paymentTypes;

  @InjectView(R.id.paywithcard_paymenttype_cc)
  Button ccButton;

  @InjectView(R.id.paywithcard_paymenttype_dc)
  Button dcButton;

  @InjectView(R.id.paywithcard_commit)
  Button commitButton;

  @InjectView(R.id.paywithcard_cancel)
  Button cancelButton;

  /**
   * If the activity is not a Listener, or no radio button is checked, no callback fires, but the
   * dialog is still dismissed.
   */
  void onPayWithCard(View view) {
    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    BigMoney totalGross = (BigMoney) getArguments().getSerializable("totalGross");

    if (getActivity() instanceof Listener) {
      final Listener listener = (Listener) getActivity();
      switch (paymentTypes.getCheckedRadioButtonId()) {
        case R.id.paywithcard_paymenttype_cc:
          listener.onPaymentTypeChosen(totalGross, PaymentType.CC, getArguments());
          break;
        case R.id.paywithcard_paymenttype_dc:
          listener.onPaymentTypeChosen(totalGross, PaymentType.DC, getArguments());
          break;
      }
    }
    DialogUtil.dismissFragment(this);
  }

  void onCancel(View view) {
    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    DialogUtil.dismissFragment(this);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Dialog dialog = new Dialog(getActivity());
    dialog.setContentView(R.layout.fragment_pay_with_card);
    // Injection must follow setContentView, because the views are looked up inside the dialog's
    // content.
    ButterKnife.inject(PayWithCardDialogFragment.this, dialog);
    dialog.setCanceledOnTouchOutside(false);

    Bundle arguments = getArguments();
    // A missing or unknown mode string makes valueOf throw, so every factory method sets "mode".
    Mode mode = Mode.valueOf(arguments.getString("mode"));

    if (mode != Mode.OnlineCharge) {
      dialog.setTitle(getResources().getText(R.string.bill) + " " + arguments.getLong("billId"));
    } else {
      dialog.setTitle(getResources().getText(R.string.onlinepayment_label_chanrgeamount));
    }
    setTitleTextSize(dialog, R.dimen.textsize_gen30sp);

    final BigMoney totalGross = (BigMoney) arguments.getSerializable("totalGross");
    // Amounts are printed without a sign, and the label carries the direction. In Payment mode,
    // -5.00 shows the refund label with 5.00. In PostVoid mode, 5.00 shows the refund label and
    // -5.00 shows the total label with 5.00.
    if (mode == Mode.Payment || mode == Mode.OnlineCharge) {
      if (totalGross.isPositiveOrZero()) {
        totalGrossText.setText(getResources().getText(R.string.payment_total_gross) + " "
            + configManager.getMoneyFormatter().print(totalGross));
      } else {
        totalGrossText.setText(getResources().getText(R.string.payment_total_refund) + " "
            + configManager.getMoneyFormatter().print(totalGross.negated()));
      }
    } else {
      if (totalGross.isPositiveOrZero()) {
        totalGrossText.setText(getResources().getText(R.string.payment_total_refund) + " "
            + configManager.getMoneyFormatter().print(totalGross));
      } else {
        totalGrossText.setText(getResources().getText(R.string.payment_total_gross) + " "
            + configManager.getMoneyFormatter().print(totalGross.negated()));
      }
    }

    TypefaceHolder.applyTypeface(totalGrossText, cancelButton);
    TypefaceHolder.applyEmphasisTypeface(commitButton);
    // Both options start with the " [d] " marker; the listener below gives the checked option "
    // [e] " and resets the other.
    ccButton.setText(" [d] " + getResources().getText(R.string.paywithcard_cc));
    TypefaceHolder.setTypeface(ccButton, TypefaceHolder.Typefaces.Regular);
    dcButton.setText(" [d] " + getResources().getText(R.string.paywithcard_dc));
    TypefaceHolder.setTypeface(dcButton, TypefaceHolder.Typefaces.Regular);

    paymentTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        group.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        switch (checkedId) {
          case R.id.paywithcard_paymenttype_cc:
            ccButton.setText(" [e] " + getResources().getText(R.string.paywithcard_cc));
            TypefaceHolder.setTypeface(ccButton, TypefaceHolder.Typefaces.Regular);
            dcButton.setText(" [d] " + getResources().getText(R.string.paywithcard_dc));
            TypefaceHolder.setTypeface(dcButton, TypefaceHolder.Typefaces.Regular);
            break;
          case R.id.paywithcard_paymenttype_dc:
            ccButton.setText(" [d] " + getResources().getText(R.string.paywithcard_cc));
            TypefaceHolder.setTypeface(ccButton, TypefaceHolder.Typefaces.Regular);
            dcButton.setText(" [e] " + getResources().getText(R.string.paywithcard_dc));
            TypefaceHolder.setTypeface(dcButton, TypefaceHolder.Typefaces.Regular);
            break;
        }
        // A cleared group reports -1, which disables commit, so a commit needs a checked payment
        // type.
        commitButton.setEnabled(checkedId != -1);
      }
    });
    return dialog;
  }
}
