/*
 * Shows the current bill on the customer display and starts SumUp card payments. It reuses
 * BillPreviewFragment with customer-display line layouts and handles five engine event types. Bill
 * changes, slot switches and settlements show the event's bill, and a void clears it; each of
 * these resets the shared PosEventRetrievalServer.lastSumupStatus to null. A payment request
 * launches the payment app only when that status is null, setting it to Pending, and the host
 * activity's onActivityResult later writes Success or Fail.
 */
package com.lorbedex.oos.pos.app.display;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.bill.BillPreviewFragment;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.business.engine.PosEvent.BillChangedEvent;
import com.lorbedex.oos.pos.business.engine.PosEvent.BillSettledEvent;
import com.lorbedex.oos.pos.business.engine.PosEvent.BillVoidedEvent;
import com.lorbedex.oos.pos.business.engine.PosEvent.EventWithBill;
import com.lorbedex.oos.pos.business.engine.PosEvent.PaymentSumupRequestedEvent;
import com.lorbedex.oos.pos.business.engine.PosEvent.PaymentSumupRequestedEvent.SumupPaymentStatus;
import com.lorbedex.oos.pos.business.engine.PosEvent.SlotSwitchedEvent;

import javax.inject.Inject;

public class CustomerDisplayBillPreviewFragment extends BillPreviewFragment {

    @Inject
    ConfigManager configManager2;


    /**
     * These five classes are handed to BillPreviewFragment, and onEvent throws
     * IllegalStateException for any other type, so the two lists must change together.
     */
    public CustomerDisplayBillPreviewFragment() {
        super(BillChangedEvent.class, SlotSwitchedEvent.class, BillSettledEvent.class, BillVoidedEvent.class, PaymentSumupRequestedEvent.class);
    }


    @Override
    protected int getLineLayout() {
        return R.layout.widget_transaction_line_customerdisplay;
    }

    @Override
    protected int getSubLineLayout() {
        return R.layout.widget_transaction_subline_customerdisplay;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // Starts with an empty bill until the first bill event arrives.
        showBill(null);
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set after super.onResume, each time the fragment resumes.
        salesTypeVisible = false;
    }


    @Override
    public void onEvent(PosEvent posEvent) {
        if (posEvent instanceof BillChangedEvent || posEvent instanceof SlotSwitchedEvent || posEvent instanceof BillSettledEvent) {

            PosEventRetrievalServer.lastSumupStatus = null;
            // Assumes each of these three event types is an EventWithBill; otherwise the cast
            // throws ClassCastException.
            showBill(((EventWithBill)posEvent).getBill());


        }
        else if (posEvent instanceof BillVoidedEvent) {
            PosEventRetrievalServer.lastSumupStatus = null;
            showBill(null);
        }
        else if (posEvent instanceof PaymentSumupRequestedEvent) {

            String sumupId = configManager2.getDeviceConfiguration().customerDisplay.cardPaymentProviderId;
            // Without a provider ID in the customer display configuration, no payment is started
            // and the status is left unchanged.
            if (sumupId==null || sumupId.isEmpty()) {
                DialogHelper.makeToast(getActivity(), "SumUp key not configured. refresh device config!", Toast.LENGTH_SHORT).show();
                return;
            }

            SumupPaymentStatus tempPosEventRetrievalStatus = null;

            // Reading and setting the status under one lock means only a request that sees null
            // moves it to Pending and launches the app; requests that see Pending, Fail or Success
            // only log. For example, two requests in a row launch once, and after Fail further
            // requests do nothing until a bill event resets the status.
            synchronized (CustomerDisplayActivity.class) {
                tempPosEventRetrievalStatus = PosEventRetrievalServer.lastSumupStatus;
                if (tempPosEventRetrievalStatus==null) {
                    log.info("starting payment ")
            ;
                    PosEventRetrievalServer.lastSumupStatus = SumupPaymentStatus.Pending;
                }
                else if (tempPosEventRetrievalStatus==SumupPaymentStatus.Pending) {
                    log.info("still waiting for payment ");
                }
                else if (tempPosEventRetrievalStatus==SumupPaymentStatus.Fail) {
                    log.info("failed ");
                }
                else if (tempPosEventRetrievalStatus==SumupPaymentStatus.Success) {
                    log.info("success ");
                }
            }


            if (tempPosEventRetrievalStatus==null) {

                log.info("running sumup ");
                // The amount is the bill's gross total in its string form. The result returns to
                // the host activity's onActivityResult because startActivityForResult is called on
                // getActivity(), with request code 0.
                Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        "sumupmerchant://pay/1.0?"
                            + "affiliate-key="+ Uri.encode(sumupId)+"&"
                            + "app-id=YOUR_SUMUP_APP_ID&"
                            + "amount=" + (((PaymentSumupRequestedEvent)posEvent).getBill().totalGross.getAmount())+ "&"
                            + "currency=EUR&"
                            + "title=Shop-Card-Payment&"
                            + "callback=sumuppayment://result"

                    )
                );


                log.info("payment uri " + intent.getData());
                getActivity().startActivityForResult(intent, 0);


            }



        }
        else {
            throw new IllegalStateException("Cannot handle POS event " + posEvent.getClass());
        }

    }

}
