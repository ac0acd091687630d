/*
 * Sends one PlainPrintable to the bill printer as an asynchronous task. runTask looks up the bill
 * printer id in the printer configuration and prints. If that fails with a
 * PeripheralFailedException, the exception is kept, and onPostExecute logs it and shows a long
 * toast. A successful print produces no feedback.
 */
package com.lorbedex.oos.pos.app.sale;

import android.content.Context;
import android.widget.Toast;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.peripheral.PeripheralFailedException;
import com.lorbedex.oos.pos.business.peripheral.PlainPrintable;
import com.lorbedex.oos.pos.business.peripheral.PrintService;

import javax.inject.Inject;

/**
 * Async task printing a plain printable on the bill printer.
 */
public class PrintPlainTask extends PosAsyncTask<Void, Void, Void> {

    public PrintPlainTask(PlainPrintable plainPrintable, Context ctx) {
        super(ctx);
        this.plainPrintable = plainPrintable;
    }

    @Override
    protected Void runTask() {
        try {
            // The printable is passed on as it stands, and its content is not checked here.
            printService.printJob(plainPrintable, configManager.getPrinterConfiguration().getBillPrinterId());
        } catch (PeripheralFailedException e) {
            // The exception is stored instead of rethrown, so onPostExecute can report it.
            printException = e;
        }
        
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if(printException != null) { //printing failed
            log.warn("printing failure" ,printException);
            DialogHelper.makeToastFromResource(context, R.string.sale_button_context_print_failed, Toast.LENGTH_LONG).show();
        }
    }
    
    @Inject volatile PrintService printService;
    @Inject ConfigManager configManager;
    private volatile PlainPrintable plainPrintable;
    /**
     * This stays null on success, and the null is what onPostExecute tests to decide whether to
     * warn.
     */
    private volatile PeripheralFailedException printException;
}
