/*
 * Prints the still-open positions of one bill on the bill printer away from the caller. runTask
 * wraps the bill in TablePositions and sends it to the printer id taken from the printer
 * configuration. A PeripheralFailedException is stored rather than thrown, and onPostExecute later
 * logs it and shows a long toast. Nothing is shown when printing succeeds.
 */
package com.lorbedex.oos.pos.app.sale;

import android.content.Context;
import android.widget.Toast;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.TablePositions;
import com.lorbedex.oos.pos.business.peripheral.PeripheralFailedException;
import com.lorbedex.oos.pos.business.peripheral.PrintService;

import javax.inject.Inject;

/**
 * Async task printing the open positions of a bill on the bill printer.
 */
public class PrintOpenPositionsTask extends PosAsyncTask<Void, Void, Void>{

    /**
     * Constructor.
     */
    public PrintOpenPositionsTask(final Bill bill, final Context context) {
        super(context);
        this.bill = bill;
    }

    @Override
    protected Void runTask() {
        try {
            // The printer id is read when the task runs, not when it is constructed.
            printService.printJob(new TablePositions(bill), configManager.getPrinterConfiguration().getBillPrinterId());
        } catch (PeripheralFailedException e) {
            // Only PeripheralFailedException is caught, so any other exception leaves runTask
            // unhandled here.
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
    private Bill bill;
    /**
     * runTask writes this field and onPostExecute reads it, and volatile makes that write visible
     * across threads.
     */
    private volatile PeripheralFailedException printException;
}
