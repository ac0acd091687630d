/*
 * Runs the OPI terminal reconciliation in the background. onPreExecute opens a progress dialog.
 * runTask registers a terminal output listener, calls settle(), removes the listener, then waits
 * for the progress dialog to be resumed. While settle() runs, cashier display text becomes
 * progress and printer text is printed. onPostExecute dismisses the dialog and fires success, or
 * shows an error dialog whose click calls fireFailure.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.TrafficStats;

import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.app.payment.PrinterHelper;
import com.lorbedex.oos.pos.business.peripheral.PlainPrintable;
import com.lorbedex.oos.pos.business.setup.PosManager;
import com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService;

import javax.inject.Inject;

/**
 * runs asynchronous the OPI terminal reconciliation.
 */
public class OpiTerminalReconciliationAsyncTask extends PosAsyncTask<Void, String, Void> {
    @Inject
    PosManager posManager;
    @Inject
    CardPaymentOPIService cardPaymentService;

    /**
     * Volatile since runTask writes it on the worker thread and onPostExecute reads it. Null means
     * settle() did not throw.
     */
    private volatile Exception failure = null;

    OpiTerminalReconciliationAsyncTask(Context context, FragmentManager fragMan) {
        super(context, fragMan);
    }

    @Override
    protected Void runTask() {

        TrafficStats.setThreadStatsTag(997);

        CardPaymentOPIService.TerminalOutputListener outputListener = null;

        try {

            // terminal output is shown as progress and printed while the reconciliation runs
            outputListener = new CardPaymentOPIService.TerminalOutputListener() {

                @Override
                public void onCashierDisplay(String[] lines) {
                    publishProgress(StringHelper.joinArrayWith(lines, "\n"));
                }

                @Override
                public void onReceiptPrinter(String[] lines) {
                    onPrinter(lines);
                }

                @Override
                public void onPrinter(String[] lines) {
                    PlainPrintable print = new PlainPrintable(StringHelper.joinArrayWith(lines, "\n"));
                    // Output that joins to null or whitespace only is not printed.
                    if (print.getText() != null && !print.getText().trim().isEmpty()) {
                        PrinterHelper.printPlain(print);
                    }
                }
            };

            cardPaymentService.addOutputListener(outputListener);
            cardPaymentService.settle();

        } catch (Exception e) {
            failure = e;
        } finally {
            // Removal happens in finally, so the listener is detached even when settle() throws.
            if (outputListener != null) {
                cardPaymentService.removeOutputListener(outputListener);
            }
        }

        //wait for progress dialog getting resumed
        for (int i = 5; i > 0; i--) {
            // The loop makes up to five checks. While the dialog is null or not resumed, it logs
            // and sleeps one second, except on the last check (i == 1), so at most four seconds
            // pass. For example, a dialog resumed by the third check costs two seconds before the
            // break.
            if (progressDialog == null || !progressDialog.isResumed()) {
                log.info("waiting for dialogfrag to resume " + i);
                if (i > 1) {
                    try {
                        // This sleep blocks only the worker thread, so the UI thread can resume
                        // the dialog meanwhile. An interrupt simply ends that wait early.
                        Thread.currentThread().sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            } else {
                break;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        dismissProgressDialog();

        if (failure == null) {
            fireSuccess(result);
        } else {
            log.warn("opi reconciliation failure", failure);

            android.content.DialogInterface.OnClickListener onClickListener = new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // fireFailure is called only once the user clicks in the error dialog.
                    fireFailure(failure);
                }
            };

            ExceptionHelper.showErrorWithAutoTitle(failure, R.string.pref_opi_reconciliation, onClickListener, context);
        }
    }

    @Override
    protected void onPreExecute() {
        super.showProgressDialogWithCancel(R.string.pref_opi_reconciliation, true);
    }
}
