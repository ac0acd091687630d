/*
 * Shows the engine's current bill on the payment screen, using the shared bill-preview fragment.
 * It subscribes only to bill-changed events and draws the current bill once when its view is
 * built. It redraws only when a change comes from a discount, a tip or a sales-type change.
 */
package com.lorbedex.oos.pos.app.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbedex.oos.pos.app.bill.BillPreviewFragment;
import com.lorbedex.oos.pos.business.engine.PosEvent;

public class PaymentBillPreviewFragment extends BillPreviewFragment
{
    public PaymentBillPreviewFragment()
    {
        super(PosEvent.BillChangedEvent.class);
    }

    @Override
    public void onEvent(PosEvent event)
    {
        // refresh bill preview when discount, tip or sales type changed
        if (event instanceof PosEvent.BillChangedEvent)
        {
            PosEvent.BillChangedEvent billChangedEvent = (PosEvent.BillChangedEvent) event;
            // A change with any other reason is ignored, so the preview keeps the last bill drawn
            // until one of these reasons arrives or the view is built again.
            if (PosEvent.BillChangedEvent.Reason.DISCOUNT_APPLIED.equals(billChangedEvent.getReason()) ||
                    PosEvent.BillChangedEvent.Reason.TIP_APPLIED.equals(billChangedEvent.getReason()) ||
                    PosEvent.BillChangedEvent.Reason.SALESTYPE_CHANGED.equals(billChangedEvent.getReason()))
            {
                showBill(billChangedEvent.getBill());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        showBill(engine.getCurrentBill());
        return view;
    }
}
