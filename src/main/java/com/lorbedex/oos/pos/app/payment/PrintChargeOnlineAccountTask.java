/*
 * Prints an online account charge receipt on the bill printer in runTask. onPostExecute sends a
 * failure to the listener or shows a long toast, while success goes through fireSuccess.
 */
package com.lorbedex.oos.pos.app.payment;

import android.content.Context;
import android.widget.Toast;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.OnlineAccountCharge;
import com.lorbedex.oos.pos.business.engine.ReportGenerator;
import com.lorbedex.oos.pos.business.peripheral.PrintService;

import javax.inject.Inject;

public class PrintChargeOnlineAccountTask extends PosAsyncTask<Void,Void,Void> {
    @Inject volatile ReportGenerator reportGenerator;
    @Inject volatile PrintService printService;
    @Inject ConfigManager configManager;
    /**
     * The charge is handed to the print service as it is, with no report building in between.
     */
    private volatile OnlineAccountCharge charge;
    private volatile Exception error;

    public PrintChargeOnlineAccountTask(OnlineAccountCharge charge, Context context) {
        super(context);

        this.charge = charge;
    }

    @Override
    protected Void runTask() {
        try {
            printService.printJob(charge, configManager.getPrinterConfiguration().getBillPrinterId());
        } catch (Exception e) {
            // Caught so that the failure is delivered in onPostExecute instead of escaping
            // runTask.
            error = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (error != null) {
            log.warn("print charge online account receipt failure", error);
            if (listener != null) {
                listener.onError(error);
            } else {
                // PrinterHelper.printChargeOnlineAccount never calls setTaskListener, so a failed
                // task started there ends up in this toast unless the listener is set by other
                // means.
                DialogHelper.makeToastFromResource(context, R.string.onlinepayment_printfailed, Toast.LENGTH_LONG)
                        .show();
            }
        } else fireSuccess(result);
    }
}
