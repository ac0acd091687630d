/*
 * Prints a stored bill in the background. runTask loads the bill by id and picks either the
 * configured bill printer or a per-table override. It then prints either the bill itself or an
 * expenses receipt built from it. A print failure is kept in a field, and onPostExecute reports it
 * as a toast.
 */
package com.lorbedex.oos.pos.app.payment;

import android.content.Context;
import android.widget.Toast;

import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.CustomFunctionService;
import com.lorbedex.oos.pos.business.engine.ExpensesReceipt;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.peripheral.PeripheralFailedException;
import com.lorbedex.oos.pos.business.peripheral.PrintService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Asynchronous task for initiating the printing of the given bill.
 */
public class PrintBillTask extends PosAsyncTask<Void, Void, Void> {

    @Inject volatile PosEngine posEngine;
    @Inject volatile PrintService printService;
    @Inject ConfigManager configManager;
    @Inject CustomFunctionService customFunctionService;

    /**
     * volatile lets these values pass between the constructing thread, the background runTask and
     * onPostExecute.
     */
    private volatile long billId;
    private volatile PeripheralFailedException printFailure;
    private volatile boolean useExpenseReceipt;
    
    public PrintBillTask(long billId, boolean useExpenseReceipt, Context context) {
        super(context);
        this.billId = billId;
        this.useExpenseReceipt = useExpenseReceipt;
    }

    @Override
    protected Void runTask() {
    	
    	// manual options to print only expense receipt
    	if (configManager.getDeviceConfiguration().specialParamBool("pos.bill.alwaysExpenceReceipt")) {
    		// The device setting can force an expenses receipt when the caller asked for a normal
    		// bill, but it never turns one off.
    		useExpenseReceipt = true;
    	}
    	
    	// entries of the form "printerId:tableId,tableId,..."
    	List<String> entries = configManager.getDeviceConfiguration().specialParamStrings("pos.bill.billPrinterTableOverrides");
    	// Maps each table key to a printer id. A later entry for the same table replaces an
    	// earlier one: "5:12,13" followed by "7:13" leaves table 12 on printer 5 and table 13 on
    	// printer 7.
    	Map<Integer, Long> billPrinterByTable = new HashMap<Integer, Long>();
    	try {
    		for (String entry:entries) {
    			String[] split = entry.split(":");
    			Long printerId = StringHelper.parseLongSafe(split[0].trim());
    			String[] tableIds = split[1].split(",");

    			for (String tableIdString:tableIds) {
    				Integer tableId = StringHelper.parseIntSafe(tableIdString.trim());
    				
    				// An unparseable printer or table id skips only that table, with a warning. An
    				// entry without a colon throws out of the loop instead, which ends parsing but
    				// keeps the mappings made so far.
    				if (printerId == null || tableId == null) {
    					log.warn("failure in parsing billPrinterByTable item: '" + entry + "'. ignoring." );
    				} else  {
    					billPrinterByTable.put(tableId, printerId);
    				}
    			}
    		}
    	} catch (Exception e) {
			log.warn("total failure in parsing billPrinterByTable: '" + entries + "'. ignoring." );
    	}
    	
        try {
            Bill bill = posEngine.loadBill(billId);
            Long printerId = configManager.getPrinterConfiguration().getBillPrinterId();
            
            // The table key is slotId integer-divided by 10, so slotId 123 looks up table 12.
            // Without a match, the configured bill printer is used.
            if (billPrinterByTable.containsKey(bill.slotId / 10)) {
            	printerId = billPrinterByTable.get(bill.slotId / 10);
            	log.info("billPrinterByTable overriding to printer=" + printerId);
            }
                    	
            if (useExpenseReceipt) {
            	printService.printJob(new ExpensesReceipt(bill), printerId);
            } else {
            	printService.printJob(bill, printerId);
            }
        } catch (PeripheralFailedException e) {
            // Only peripheral failures are caught and stored for onPostExecute; other exceptions
            // from loading or printing are not caught here.
            printFailure = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs after runTask. A null failure means printing succeeded, and nothing is shown.
        if (printFailure != null) {
        	log.warn("printing failure", printFailure);
        	DialogHelper.makeToastFromResource(context, R.string.payment_print_receipt_failed, Toast.LENGTH_LONG).show();
        }
    }
}
