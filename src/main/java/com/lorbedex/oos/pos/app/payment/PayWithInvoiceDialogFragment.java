/*
 * Invoice-mode payment dialog. onPay builds a PosPayInvoiceRequestData from the device config, the
 * engine's current bill and the entered customer and note, then requires a name, postal address
 * and description. If those are present it runs PayWithInvoiceTask on the thread pool. On success
 * the listener writes the customer number, a name-and-address note and the returned invoice number
 * into the engine; on error it shows the exception text in a dialog.
 */
package com.lorbedex.oos.pos.app.payment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.lorbedex.oos.comm.facades.PosPayInvoiceRequestData;
import com.lorbedex.oos.comm.facades.PosPayInvoiceResponseData;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.peripheral.EscPosBillPrinter;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;

import org.joda.money.BigMoney;

public class PayWithInvoiceDialogFragment extends AbstractPayWithCustomerDialogFragment {

    public PayWithInvoiceDialogFragment() {
        // The Invoice mode is handed to the shared customer dialog base class.
        super(Mode.Invoice);
    }

    /**
     * Creates the payment dialog for the given bill.
     */
    public static PayWithInvoiceDialogFragment newInstance(long billId, BigMoney totalGross) {
        PayWithInvoiceDialogFragment f = new PayWithInvoiceDialogFragment();

        Bundle args = new Bundle();
        args.putLong("billId", billId);
        args.putSerializable("totalGross", totalGross);
        f.setArguments(args);

        return f;
    }

    @Override
    void onPay(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        DeviceConfiguration cfg = configManager.getDeviceConfiguration();

        final Bill bill = posEngine.getCurrentBill();
        final PosPayInvoiceRequestData request = new PosPayInvoiceRequestData();
        request.tenantId = cfg.tenantId;
        request.storeNo = cfg.pos.store.number;
        request.posNo = cfg.pos.posNumber;
        request.shiftId = bill.shiftId;
        request.txId = bill.id;
        // The amount is sent as BigMoney's string form, which includes the currency code.
        request.totalGrossAmount = bill.totalGross.toString();
        request.bookingDate = bill.bookingDate.toIsoString();
        request.customer = readCustomer();
        request.description = invoiceNoteField.getText().toString();

        // The payment type is set on the bill before generateBillText, so the bill text is built
        // with invoice payment.
        bill.paymentType = PaymentType.INVOICE;
        request.billContent = EscPosBillPrinter.generateBillText(configManager.getFormatters(), configManager.getDeviceConfiguration(), bill);

        // If any of the three values is missing, only a message is shown and no task is started.
        if (StringHelper.hasText(request.customer.name) && StringHelper.hasText(request.customer.postalAddress) && StringHelper.hasText(request.description)) {
            // ok
        } else {
            DialogHelper.showMessageFromResource(R.string.payment_invoice, R.string.invoice_needs_customer, getActivity());
            return;
        }

        final PayWithInvoiceTask task = new PayWithInvoiceTask(getActivity(), getFragmentManager(), request);
        task.setTaskListener(new TaskListener<PosPayInvoiceResponseData>() {
            @Override
            public void onSuccess(PosPayInvoiceResponseData result) {
                try {
                    posEngine.setPaymentId(request.customer.number);
                    // Builds the note as "name, address". For example, " Acme " and "Main St 1"
                    // give "Acme, Main St 1"; a null name leaves out the prefix and the comma.
                    posEngine.setPaymentNote((request.customer.name != null ? (request.customer.name.trim() + ", ") : "")
                            + (request.customer.postalAddress != null ? request.customer.postalAddress.trim() : ""));
                    // If any of these setters throws, a dialog is shown, but the setters that ran
                    // before it have already taken effect.
                    posEngine.setReceiptCode(result.invoiceNumber);
                } catch (IllegalPosOperationException e) {
                    ExceptionHelper.showIllegalOperationDialog(e, "invoice payment failed", getActivity());
                }
            }

            @Override
            public void onError(Exception e) {
                log.error("invoice creation", e);
                DialogHelper.showMessageText(R.string.invoice_failed, "" + e, null, getActivity());
            }
        });
        // The thread pool executor runs the task in parallel instead of on AsyncTask's default
        // serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
