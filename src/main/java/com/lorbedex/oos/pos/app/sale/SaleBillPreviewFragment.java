/*
 * Shows the bill of the current slot on the sale screen and turns taps on its lines into actions:
 * changing an amount, adding a sales note, applying a line discount and calling a course. The
 * constructor subscribes to slot switch, bill change and bill void events. Both onEvent and
 * onResume redraw the bill and recolor the list background from the engine's current slot. For
 * course calls, a client device first syncs with the master and then sends the call through a
 * task, while any other device prints the tickets itself.
 */
package com.lorbedex.oos.pos.app.sale;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.common.util.DateUtil;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.SuccessOnlyTaskListener;
import com.lorbedex.oos.pos.app.bill.BillPreviewFragment;
import com.lorbedex.oos.pos.app.payment.PrinterHelper;
import com.lorbedex.oos.pos.app.service.PosEngineClientCallCourseTask;
import com.lorbedex.oos.pos.app.service.PosEngineClientSyncTask;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientCallCourseRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientSyncRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.MasterSyncResponseFacade;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.PosMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This fragment wraps the current bill in each slot.
 *
 */
public class SaleBillPreviewFragment extends BillPreviewFragment {

    /**
     * Passes to the base class the three event types that onEvent handles.
     */
    public SaleBillPreviewFragment() {
        super(PosEvent.SlotSwitchedEvent.class, PosEvent.BillChangedEvent.class, PosEvent.BillVoidedEvent.class);
    }

    /**
     * Asks for confirmation before calling a course. A null date gives the first-call text, and
     * any other date gives the repeat text with that time. A course of 99 or above is shown as the
     * takeaway label, so course 2 reads as 2 and course 99 reads as takeaway.
     */
    private void showCourseCallDialog(int slotNumber, final Integer course, Date date) {
        DialogHelper.showAlert(
            R.string.sale_call_course,
            date == null 
                ? getString(
                    R.string.sale_call_course_text, 
                    Bill.slotNumberToTableParty(slotNumber), 
                    course < 99 ? course : getString(R.string.sale_takeaway)
                ) 
                : getString(
                    R.string.sale_call_course_again_text, 
                    Bill.slotNumberToTableParty(slotNumber), 
                    course < 99 ? course : getString(R.string.sale_takeaway), 
                    DateUtil.formatHourMinute(date)),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On a client, the call goes to the master as a request carrying the active
                    // bill, the cashier number, the current slot index and the course; the slot is
                    // taken from the engine rather than from slotNumber.
                    if (engine.isClient()) {
                        ClientCallCourseRequestFacade facade = new ClientCallCourseRequestFacade();
                        facade.billId = engine.getActiveBillId();
                        facade.empNo = engine.getActiveCashier().empNo;
                        facade.slotId = engine.getCurrentSlotIndex();
                        facade.course = course; 
                        new PosEngineClientCallCourseTask(getActivity(), getActivity().getFragmentManager(), facade).execute();                        
                    } else {
                        Long billId = engine.getActiveBillId();
                        // Without an active bill there is nothing to print, so the call is logged
                        // and dropped.
                        if (billId == null) {
                            log.error("calling course with no active bill");
                            return;
                        }
                        int slotId = engine.getCurrentSlotIndex();
                        // Kitchen tickets for the bill are printed first, and the course-called
                        // ticket after them.
                        PrinterHelper.printKitchenTickets(billId, slotId);
                        PrinterHelper.printCourseCalledTicket(billId, slotId, course);                        
                    }
                }
            },
            getActivity());    
    }    	

	@Override
	public void onEvent(final PosEvent event) {
		if (event instanceof PosEvent.EventWithBill) {
			// For a void event the engine's current bill is shown instead of the bill the event
			// carries; other bill events show their own bill.
			showBill(event instanceof PosEvent.BillVoidedEvent ? engine.getCurrentBill() : ((PosEvent.EventWithBill)event).getBill());
		}		
		// Runs for every event, including slot switches that carry no bill, so the color follows
		// the active slot.
		updateSlotBackground();
	}
	
	void updateSlotBackground() {
	    // Slots 0 to 3 each get their own background color; any other index, such as 5, falls back
	    // to the first slot's color.
	    int slot = engine.getCurrentSlotIndex();
	    final int color;
	    switch (slot) {
	        case 0: 
	            color = getResources().getColor(R.color.sale_slot_bg_1);
	            break;
	        case 1: 
	            color = getResources().getColor(R.color.sale_slot_bg_2);
	            break;
	        case 2: 
	            color = getResources().getColor(R.color.sale_slot_bg_3);
	            break;
	        case 3: 
	            color = getResources().getColor(R.color.sale_slot_bg_4);
	            break;
	        default:
	            color = getResources().getColor(R.color.sale_slot_bg_1);
	    }
	    
	    transactionLinesContainerScroll.setBackgroundColor(color);	
	    transactionLinesContainerScroll.invalidate();	    
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-enables line clicks and redraws from the engine, so the view matches the current bill
		// and slot on return.
		clickable = true;
		showBill(engine.getCurrentBill());
		updateSlotBackground();
	}
	
	@Override
	public void onPositionLongClick(Bill.BillPosition billPosition) {
		if (billPosition.isCourseHeading)
		    return;
		// When the position id from the engine equals the line's amount, the same message that
		// saveNote uses is shown as a toast, and no note dialog opens.
		long posId = engine.getPositionId(engine.getCurrentBill(), billPosition);
		if (posId == billPosition.amount) {
			String msg = getString(R.string.change_amount_cannotvoidktprintedNote, posId);
			DialogHelper.makeToast(getActivity(), msg, Toast.LENGTH_LONG).show();
			return;
		}
		
		// The note dialog opens only when a cashier or restaurant user exists and holds the
		// SetSaleNote permission; otherwise the long click does nothing.
		Cashier emp = engine.getActiveCashierOrRestaurant();
		if (emp != null && emp.may(Cashier.CashierPermission.SetSaleNote)) {
			SalesNoteDialogFragment.newInstance(billPosition).show(getFragmentManager(), "salesNoteDialog");
		}
	}
	
	@Override
	public void onPositionNameClick(Bill.BillPosition billPosition) {
	    if (billPosition.isCourseHeading)
	        return;
	    onPositionAmountClick(billPosition);
	}

	@Override
	public void onPositionAmountClick(Bill.BillPosition billPosition) {
	    // The guards run in this order, and each one ends the tap: a device-wide switch, heading
	    // rows, lines with an empty code, then voucher lines. Only the voucher guard shows a
	    // toast.
	    if (configManager.getDeviceConfiguration().specialParamBool("pos.sale.disableAmountChange"))
	        return; 
	    
	    if (billPosition.isCourseHeading)
	        return;
	    if ("".equals(billPosition.code))
	        return;
	    if ("GUTS".equals(billPosition.code)) {
            DialogHelper.makeToastFromResource(getActivity(), R.string.change_amount_cannotvoucher, Toast.LENGTH_LONG).show();
	        return;
	    }

	    // On self-checkout retail, refund lines can be changed only while the sale menu is
	    // unlocked.
	    if (billPosition.refund && engine.isPosModeOneOf(PosMode.SelfCheckoutRetail) && !SaleActivity.isMenuUnlocked()) {
	        log.info("rejecting deposit amount change on locked self-checkout");
	        return;
	    }
	    
	    // Returns may be booked only when both the device configuration and the active user's
	    // permission allow it. The flag and the position id are handed to the amount dialog.
	    boolean mayBookReturns = configManager.getDeviceConfiguration().pos.mayBookReturns 
                && engine.getActiveCashierOrRestaurant().may(Cashier.CashierPermission.BookReturns);	    
		ChangeAmountDialogFragment.newInstance(billPosition, mayBookReturns, engine.getPositionId(engine.getCurrentBill(), billPosition))
		    .show(getFragmentManager(), "changeAmountDialog");
	}	

	@Override
	public void onCourseCallClick(final int slotNumber, final Integer course, final Date date) {
	    if (engine.isClient()) {	    
    	    // A tap while a sync task is still running is ignored. The dialog is shown only from
    	    // the success callback, so a failed sync shows nothing.
    	    if (PosEngineClientSyncTask.isRunning()) {   
    	        return;
    	    }
    	    // sync with the master first, then show the dialog
    	    ClientSyncRequestFacade facade = engine.asPosEngineClient().createSyncRequest();
            PosEngineClientSyncTask tsk = new PosEngineClientSyncTask(getActivity(), getFragmentManager(), configManager, facade);
            tsk.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {
                @Override
                public void onSuccess(MasterSyncResponseFacade r) {
                    showCourseCallDialog(slotNumber, course, date);
                }
            });
            tsk.execute();
	    } else {
	        showCourseCallDialog(slotNumber, course, date);
	    }
	}
	

	
	@Override
	public void onLineDiscountClick(final Bill.BillPosition position) {
	    if (position.isCourseHeading)
	        return;
	    
        // The offered percentages come from a semicolon-separated device parameter, and entries
        // that parse to null are skipped. For "5;10" with a third entry that fails to parse, only
        // 5% and 10% are offered.
        String percentages = configManager.getDeviceConfiguration().specialParam("pos.lineDiscount.percentages");
        // percentValues and texts grow together, so the list index of a tapped item picks the
        // matching percentage.
        final List<Double> percentValues = new ArrayList<Double>();
        List<String> texts = new ArrayList<String>();
        for (String pctStr : percentages.split(";")) {
            Double pct = StringHelper.parseDouble(pctStr);
            if (pct != null) {
                percentValues.add(pct);
                texts.add(StringHelper.doubleToString(pct) + "%");
            }
        }
        
        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.discountselection_title)
                .setItems(texts.toArray(new String[texts.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int idx) {
                        try {
                            // Applies the chosen percentage with a label made of the percentage,
                            // the discount word and the line name. If the engine rejects the
                            // change, an error dialog is shown instead.
                            engine.changeBillPosition(position, percentValues.get(idx), StringHelper.doubleToString(percentValues.get(idx)) + getResources().getString(R.string.payment_discount) + " " + position.name);
                        } catch (IllegalPosOperationException e) {
                            ExceptionHelper.showIllegalOperationDialog(e, e.getMessage(), getActivity());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        DialogUtil.showDialog(dlg, getActivity());
	}	

}
