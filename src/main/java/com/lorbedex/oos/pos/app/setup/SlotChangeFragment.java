/*
 * Dialog that moves the active bill to a chosen table slot and, in some POS modes, to another
 * cashier. onCreateView inflates the layout, binds views and fills the cashier spinner from the
 * device configuration; the buttons then call cancel or commit. On a free target slot, commit
 * moves the bill through a PosEngineClientMoveTask on a client or through engine.moveToSlot
 * otherwise. On an occupied slot it shows that slot's total, and only on confirmation does
 * changeSlot move every position onto it. After a move the engine switches to the current course
 * if one is set, else to the target slot.
 */
package com.lorbedex.oos.pos.app.setup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.SuccessOnlyTaskListener;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.service.PosEngineClientMoveTask;
import com.lorbedex.oos.pos.app.service.PosEngineClientSplitTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientMoveRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientSplitRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.MasterSyncResponseFacade;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.PosMode;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Moves the active bill from its current slot to another slot. If the target slot is occupied,
 * the positions of the active bill are moved onto the target slot instead.
 */
public class SlotChangeFragment extends PosDialogFragment {
    /**
     * These six view fields are set by ButterKnife.inject in onCreateView and stay null before
     * that, so only code running after onCreateView may use them.
     */
    @InjectView(R.id.slot_change_cancel)
    Button cancelButton;
    @InjectView(R.id.slot_change_commit)
    Button commitButton;
    @InjectView(R.id.table_party_selector)
    TablePartySelectorWidget tablePartySelector;
    @InjectView(R.id.slot_change_slot_header)
    TextView partySelectionHeader;
    @InjectView(R.id.slot_change_cashier_header)
    TextView cashierHeader;
    @InjectView(R.id.slot_change_cashier_choice)
    Spinner cashierSelect;
    /**
     * Filled through SlotChangeFragment$$InjectAdapter; onCreateView reads engine and
     * configManager right away, so injection has to happen before the view is created.
     */
    @Inject
    PosEngine engine;
    @Inject
    ConfigManager configManager;


    /**
     * The public no-argument constructor is what the injection adapter calls, and Android needs it
     * to recreate the fragment.
     */
    public SlotChangeFragment() {
    }

    /**
     * Only closes the dialog; no engine state is changed.
     */
    public void cancel() {
        DialogUtil.dismissFragment(this);
    }

    public void commit() {
        // Every branch below moves the active bill away from the current slot index, so both must
        // exist.
        if (!engine.hasSelectedSlot() || !engine.hasActiveBill()) {
            ExceptionHelper.reportErrorToUi();
            return;
        }

        //pre-check: if user is attempting to change a slot onto an occupied slot:
        final int targetSlot;
        {
            // An index outside 0..getSlotCount()-1 falls back to the current slot; with 20 slots,
            // -1 or 20 both give getCurrentSlotIndex(), and the bill is then moved onto the slot
            // it already holds.
            final int selectedSlotIndex = tablePartySelector.getSlotIndex();
            if (selectedSlotIndex < 0 || selectedSlotIndex >= engine.getSlotCount()) {
                //no valid slot selected: the bill stays on its current slot
                targetSlot = engine.getCurrentSlotIndex();
            } else {
                targetSlot = selectedSlotIndex;
                if (engine.isSlotOccupied(targetSlot)) {
                    String foundBillTotalString = "";

                    // Takes the totalGross of the first open bill on the target slot that has a
                    // non-null overview; if none matches, the string stays empty and the message
                    // shows no total.
                    for (PosEngine.SlotNumberWithBillOverview slotNumberWithBillOverview : engine.getOpenBills()) {
                        if (slotNumberWithBillOverview.slotNumber == targetSlot) {
                            if (slotNumberWithBillOverview.billOverview != null) {
                                foundBillTotalString += slotNumberWithBillOverview.billOverview.totalGross;
                                break;
                            }
                        }
                    }

                    // targetSlot is final, so confirming the alert merges onto the same slot that
                    // was checked here.
                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeSlot(targetSlot);
                        }
                    };

                    DialogHelper.showAlert(
                            R.string.action_slot_change,
                            getString(R.string.action_slot_change_error_occupied,
                                    Bill.slotNumberToTableParty(targetSlot),
                                    foundBillTotalString),
                            okListener,
                            getActivity());
                    // commit ends here without moving anything; the fragment stays open behind the
                    // alert, and changeSlot dismisses it once the merge is done.
                    ExceptionHelper.reportErrorToUi();
                    return;
                }
            }
        }


        final Cashier selectedCashier = (Cashier) cashierSelect.getSelectedItem();
        // A spinner with no selection falls back to the active cashier, so requestedCashier is
        // null only when both are null.
        final Cashier requestedCashier = selectedCashier != null ? selectedCashier : engine.getActiveCashier();

        // A client sends the move to the master as a task; local slot switching waits for the
        // success callback.
        if (engine.isClient()) {
            // slotId is the slot the bill leaves and newSlotNumber the one it goes to, while empNo
            // is the acting cashier and newCashierEmpNo the requested new owner.
            ClientMoveRequestFacade data = new ClientMoveRequestFacade();
            data.billId = engine.getActiveBillId();
            data.empNo = engine.getActiveCashier().empNo;
            data.slotId = engine.getCurrentSlotIndex();
            data.newSlotNumber = targetSlot;
            data.newCashierEmpNo = requestedCashier.empNo;

            PosEngineClientMoveTask task = new PosEngineClientMoveTask(getActivity(), getActivity().getFragmentManager(), data);
            task.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {
                @Override
                public void onSuccess(MasterSyncResponseFacade result) {
                    try {
                        // With a current course set, the engine switches to it and logs on the
                        // active cashier or restaurant if no cashier is active; otherwise it
                        // switches to the target slot.
                        if (engine.getCurrentCourse() != null) {
                            engine.switchToSlot(engine.getCurrentCourse());
                            if (engine.getActiveCashier() == null) {
                                engine.logonCashierToSlot(engine.getActiveCashierOrRestaurant());
                            }
                        } else {
                            engine.switchToSlot(targetSlot);
                        }

                    } catch (IllegalPosOperationException e) {
                        // After the error dialog, execution still continues to navigation and
                        // dismissal below.
                        ExceptionHelper.showIllegalOperationDialog(e, e.getMessage(), getActivity());
                    }
                    // The cast requires the host activity to be a PosActivity.
                    PosActivity posActivity = (PosActivity) getActivity();
                    posActivity.gotoSaleOrTablePlan();

                    DialogUtil.dismissFragment(SlotChangeFragment.this);
                }
            });
            task.execute();

        } else {
            //we are master or standalone:
            try {

                // Runs synchronously; if it throws, the slot switch and dismissFragment are
                // skipped, so the dialog stays open.
                engine.moveToSlot(targetSlot, requestedCashier);

                if (engine.getCurrentCourse() != null) {
                    engine.switchToSlot(engine.getCurrentCourse());
                    if (engine.getActiveCashier() == null) {
                        engine.logonCashierToSlot(engine.getActiveCashierOrRestaurant());
                    }
                } else {
                    engine.switchToSlot(targetSlot);
                }

                DialogUtil.dismissFragment(this);
            } catch (IllegalPosOperationException ex) {
                ExceptionHelper.handleIllegalOperation(ex, getActivity());
            }
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns root itself and the framework
        // attaches it.
        View root = inflater.inflate(R.layout.fragment_slot_change, container, false);
        // Must come before any use of the view fields below, which are null until this call.
        ButterKnife.inject(this, root);

        getDialog().setTitle(R.string.action_slot_change);
        setTitleTextSize(getDialog(), R.dimen.textsize_gen30sp);

        // The header names the current slot and ends with an arrow, so the selector widget beside
        // it reads as the destination.
        String slotTitle = getResources().getText(R.string.action_slot_change_slot)
                + " " + Bill.slotNumberToTableParty(engine.getCurrentSlotIndex())
                + " \u2192 "
                ;
        partySelectionHeader.setText(slotTitle);

        TypefaceHolder.applyTypeface(cancelButton);
        TypefaceHolder.applyTypeface(partySelectionHeader, cashierHeader);
        TypefaceHolder.applyEmphasisTypeface(commitButton);

        // The header shows only in the two multi-cashier modes, but the spinner also shows on a
        // client, so a client in another mode sees the spinner without its header.
        cashierHeader.setVisibility(engine.isPosModeOneOf(PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster) ? View.VISIBLE : View.GONE);
        cashierSelect.setVisibility(engine.isPosModeOneOf(PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster) || engine.isClient() ? View.VISIBLE : View.GONE);


        //Enable one-tap to choose table button:
        tablePartySelector.showChooseTableButton();
        // Picking a slot only hides the keyboard; commit reads the chosen slot later through
        // getSlotIndex.
        tablePartySelector.setCallback(new TablePartySelectorWidget.TablePartyCallback() {
            @Override
            public void onSlotSelected(int slotIndex) {
                hideKeyboard();
            }
        });


        // The copy gives the adapter its own list, so the adapter never changes the
        // configuration's cashier list.
        List<Cashier> cashiers = new ArrayList<Cashier>(configManager.getDeviceConfiguration().pos.cashiers);
        Cashier currentCashier = engine.getActiveCashier();
        // indexOf relies on Cashier.equals and gives -1 when the active cashier is null or not in
        // the list.
        int index = cashiers.indexOf(currentCashier);

        log.info("currentCashier=" + currentCashier + " index=" + index);

        // Both overrides show each cashier as "name (empNo)", e.g. name A with empNo 12 shows "A
        // (12)"; the casts need widget_spinner_item to be a TextView.
        cashierSelect.setAdapter(new ArrayAdapter<Cashier>(getActivity(), R.layout.widget_spinner_item, cashiers) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Cashier entity = getItem(position);
                TextView textView = (TextView) view;
                textView.setText(entity.name + " (" + entity.empNo + ")");
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Cashier entity = getItem(position);
                TextView textView = (TextView) view;
                textView.setText(entity.name + " (" + entity.empNo + ")");
                return view;
            }
        });


        // Preselecting the active cashier makes commit keep the bill with the same cashier unless
        // the user picks another.
        cashierSelect.setSelection(index);

        return root;
    }


    /**
     * Each entry in amounts is the full amount of a position, so the split moves whole positions;
     * amounts 2 and 1 give {2, 1}, and nothing stays behind.
     */
    private void changeSlot(final int targetSlot) {
        final Bill bill = engine.getCurrentBill();
        int[] amounts = new int[bill.positions.size()];
        for (int i = 0; i < bill.positions.size(); i++) {
            amounts[i] = bill.positions.get(i).amount;
        }

        // A client sends a split of every position from the current slot and bill to targetSlot,
        // with preloadSlot set to the same slot.
        if (engine.isClient()) {
            ClientSplitRequestFacade data = new ClientSplitRequestFacade();
            data.empNo = engine.getActiveCashier().empNo;
            data.fromSlot = engine.getCurrentSlotIndex();
            data.fromBillId = engine.getActiveBillId();
            data.toSlot = targetSlot;
            data.positions = bill.positions.toArray(new Bill.BillPosition[0]);
            data.splitAmounts = amounts;
            data.preloadSlot = targetSlot;
            PosEngineClientSplitTask task = new PosEngineClientSplitTask(getActivity(), getActivity().getFragmentManager(), data);
            task.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {
                @Override
                public void onSuccess(MasterSyncResponseFacade result) {
                    try {

                        if (engine.getCurrentCourse() != null) {
                            engine.switchToSlot(engine.getCurrentCourse());
                            if (engine.getActiveCashier() == null) {
                                engine.logonCashierToSlot(engine.getActiveCashierOrRestaurant());
                            }
                        } else {
                            // Navigation to sale or table plan happens here only when no course is
                            // set.
                            engine.switchToSlot(targetSlot);
                            ((PosActivity) getActivity()).gotoSaleOrTablePlan();
                        }

                    } catch (IllegalPosOperationException e) {
                        ExceptionHelper.showIllegalOperationDialog(e, e.getMessage(), getActivity());
                    }
                    // Dismissal happens inside the callback; the return below keeps the dismiss at
                    // the method's end from closing the dialog before the task finishes.
                    dismiss();
                }
            });
            task.execute();
            return;

        } else {

            try {

                //move everything to new bill
                engine.updatePositions(targetSlot, bill.positions.toArray(new Bill.BillPosition[0]), amounts);

                if (engine.getCurrentCourse() != null) {
                    engine.switchToSlot(engine.getCurrentCourse());
                    if (engine.getActiveCashier() == null) {
                        engine.logonCashierToSlot(engine.getActiveCashierOrRestaurant());
                    }
                } else {
                    engine.switchToSlot(targetSlot);
                }

            } catch (IllegalPosOperationException e) {
                // Unlike commit's master path, this falls through to dismiss even after an
                // IllegalPosOperationException.
                ExceptionHelper.handleIllegalOperation(e, getActivity());
            }
        }
        dismiss();
    }
}
