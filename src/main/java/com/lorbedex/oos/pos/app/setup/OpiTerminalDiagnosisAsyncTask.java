/*
 * Runs the OPI terminal diagnosis off the UI thread. onPreExecute opens a progress dialog. runTask
 * registers a terminal output listener on the card payment service, calls reverse(), and always
 * removes the listener again. onPostExecute dismisses the dialog and reports the outcome, and any
 * failure is shown in an error dialog before being passed on.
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
 * runs asynchronous the OPI terminal diagnosis.
 */
public class OpiTerminalDiagnosisAsyncTask extends PosAsyncTask<Void, String, Void> {
    @Inject
    PosManager posManager;

    @Inject
    CardPaymentOPIService cardPaymentService;

    /**
     * Written on the worker thread and read in onPostExecute, hence volatile. Null means the
     * service calls did not throw.
     */
    private volatile Exception failure = null;

    OpiTerminalDiagnosisAsyncTask(Context context, FragmentManager fragMan) {
        super(context, fragMan);
    }

    @Override
    protected Void runTask() {

        // Tags this thread's network traffic for Android's traffic statistics. The logon/logoff
        // and reconciliation tasks set the same tag.
        TrafficStats.setThreadStatsTag(997);

        CardPaymentOPIService.TerminalOutputListener outputListener = null;

        try {

            // terminal output is shown as progress and printed while the diagnosis runs
            outputListener = new CardPaymentOPIService.TerminalOutputListener() {

                @Override
                public void onCashierDisplay(String[] lines) {
                    // Cashier display lines are joined with newlines into one string and sent to
                    // the UI thread through publishProgress.
                    publishProgress(StringHelper.joinArrayWith(lines, "\n"));
                }

                @Override
                public void onReceiptPrinter(String[] lines) {
                    onPrinter(lines);
                }

                @Override
                public void onPrinter(String[] lines) {
                    PlainPrintable print = new PlainPrintable(StringHelper.joinArrayWith(lines, "\n"));
                    // Output that joins to null or to whitespace only is not printed, so no blank
                    // slip comes out.
                    if (print.getText() != null && !print.getText().trim().isEmpty()) {
                        PrinterHelper.printPlain(print);
                    }
                }
            };

            cardPaymentService.addOutputListener(outputListener);
            cardPaymentService.reverse();

        } catch (Exception e) {
            failure = e;
        } finally {
            // outputListener stays null only if building the listener failed. Removing it in
            // finally detaches it even when reverse() throws.
            if (outputListener != null) {
                cardPaymentService.removeOutputListener(outputListener);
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
            log.warn("opi diagnosis failure", failure);

            android.content.DialogInterface.OnClickListener onClickListener = new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The failure reaches fireFailure only after the user clicks in the error
                    // dialog.
                    fireFailure(failure);
                }
            };

            ExceptionHelper.showErrorWithAutoTitle(failure, R.string.pref_opi_diagnosis, onClickListener, context);
        }
    }

    @Override
    protected void onPreExecute() {
        super.showProgressDialogWithCancel(R.string.pref_opi_diagnosis, true);
    }
}
