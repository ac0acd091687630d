/*
 * Prints a ProductReport on the bill printer without blocking the caller. runTask reads the bill
 * printer id from the printer configuration and hands the report to the print service. A
 * PeripheralFailedException is saved in a field, and onPostExecute logs it and shows a long toast.
 * When printing succeeds, nothing is shown.
 */
package com.lorbedex.oos.pos.app.sale;

import android.content.Context;
import android.widget.Toast;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.ProductReport;
import com.lorbedex.oos.pos.business.peripheral.PeripheralFailedException;
import com.lorbedex.oos.pos.business.peripheral.PrintService;

import javax.inject.Inject;

/**
 * async task for printing a ProductReport object.
 */
public class PrintProductInfoTask extends PosAsyncTask<Void, Void, Void> {

    public PrintProductInfoTask(final ProductReport productReport, final Context ctx) {
        super(ctx);

        this.productReport = productReport;
    }

    @Override
    protected Void runTask() {
        try {
            // The printer id is looked up at run time, so it reflects the configuration current
            // when the task executes.
            printService.printJob(productReport, configManager.getPrinterConfiguration().getBillPrinterId());
        } catch (PeripheralFailedException e) {
            // Only PeripheralFailedException is captured, and the task still returns null
            // afterwards.
            printException = e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (printException != null) { // printing failed
            log.warn("printing failure", printException);
            DialogHelper.makeToastFromResource(context, R.string.sale_button_context_print_failed, Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Inject
    volatile PrintService printService;
    @Inject
    ConfigManager configManager;

    private volatile ProductReport productReport;
    /**
     * Written by runTask and read by onPostExecute. volatile makes that write visible between the
     * two threads.
     */
    private volatile PeripheralFailedException printException;

}
