/*
 * Binds the views of the customer-choice dialog with ButterKnife. It runs the parent dialog's
 * binding first, then wires the commit button so a click calls onPay with the clicked view. reset
 * only hands off to the parent's reset.
 */
package com.lorbedex.oos.pos.app.payment;

import android.view.View;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class PaymentChooseCustomerDialogFragment$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final PaymentChooseCustomerDialogFragment target, Object source)
    {
        AbstractPayWithCustomerDialogFragment$$ViewInjector.inject(finder, target, source);
        View view;
        // If the layout lacks this id, findRequiredView throws, and the error text names the
        // method onPay.
        view = finder.findRequiredView(source, R.id.paywithinvoice_commit, "method 'onPay'");
        view.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View clicked)
                    {
                        target.onPay(clicked);
                    }

                });
    }

    public static void reset(PaymentChooseCustomerDialogFragment target)
    {
        AbstractPayWithCustomerDialogFragment$$ViewInjector.reset(target);
    }
}
