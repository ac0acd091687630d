/*
 * Dialog that runs the parent customer dialog in ExpensesReceipt mode and copies the chosen
 * customer onto the POS engine as payment id and payment note. newInstance stores the bill id and
 * gross total in the fragment arguments. onPay, wired to the commit button, reads the customer and
 * then writes or clears the engine's payment fields. It then dismisses the dialog and last
 * notifies the optional callback.
 */
package com.lorbedex.oos.pos.app.payment;

import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.pos.entity.Customer;

import org.joda.money.BigMoney;

public class PaymentChooseCustomerDialogFragment extends AbstractPayWithCustomerDialogFragment
{
    private CustomerChosenCallback callback;

    public PaymentChooseCustomerDialogFragment()
    {
        super(AbstractPayWithCustomerDialogFragment.Mode.ExpensesReceipt);
    }

    public static PaymentChooseCustomerDialogFragment newInstance(final long billId,
                                                                  final BigMoney totalGross)
    {
        final PaymentChooseCustomerDialogFragment dialogFragment = new PaymentChooseCustomerDialogFragment();
        final Bundle args = new Bundle();
        args.putLong("billId", billId);
        args.putSerializable("totalGross", totalGross);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    void onPay(final View button)
    {
        button.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        // prepare customer data for the payment
        final Customer customer = readCustomer();
        if (customer != null)
        {
            // The note is "name, address", with each part trimmed. A missing name drops both the
            // name and its comma. A missing address leaves a trailing ", " after the name.
            posEngine.setPaymentId(customer.number);
            posEngine.setPaymentNote(((customer.name != null) ? customer.name.trim() + ", " : "") +
                    ((customer.postalAddress != null) ? customer.postalAddress.trim() : ""));
        }
        else
        {
            // Clearing both fields stops the id and note of an earlier choice from staying on the
            // engine.
            posEngine.setPaymentId(null);
            posEngine.setPaymentNote(null);
        }

        log.info("Customer chosen: #" + posEngine.getPaymentId() + ":" + posEngine.getPaymentNote());
        DialogUtil.dismissFragment(PaymentChooseCustomerDialogFragment.this);
        // The callback may be unset, and the engine fields are already written by the time it
        // fires.
        if (callback != null)
            callback.onCustomerChosen();
    }

    public void setCustomerChosenCallback(CustomerChosenCallback callback)
    {
        this.callback = callback;
    }

    public interface CustomerChosenCallback
    {
        void onCustomerChosen();
    }
}
