/*
 * Runs the bill split dialog: the current bill's positions become BillSplitLine rows whose units
 * can be moved between the current slot (oldAmount) and a destination slot toSlot, with money sums
 * for both sides. onCreateView picks a free destination slot and builds the list, row clicks
 * change the amounts, and the table party selector can replace toSlot through onSlotSelected.
 * onCommit either sends the split to the master through requestSplit when the engine is a client,
 * or prints kitchen tickets and updates positions locally, then leaves an emptied slot. onPayLeft
 * and onPayRight run onCommit first and read the commitFailed flag it sets before opening payment.
 */
package com.lorbedex.oos.pos.app.setup;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.SuccessOnlyTaskListener;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.kitchen.PrintKitchenTicketsTask;
import com.lorbedex.oos.pos.app.service.PosEngineClientSplitTask;
import com.lorbedex.oos.pos.app.service.PosEngineClientSyncTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientSplitRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.MasterSyncResponseFacade;
import com.lorbedex.oos.pos.entity.config.PosMode;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.joda.money.BigMoney;

public class BillSplitFragment extends PosDialogFragment implements View.OnClickListener, View.OnLongClickListener, TablePartySelectorWidget.TablePartyCallback {

    @Inject
    PosEngine posEngine;
    @Inject
    ConfigManager configManager;

    @InjectView(R.id.bill_split_cancel)
    Button cancelButton;
    @InjectView(R.id.bill_split_commit)
    Button commitButton;
    @InjectView(R.id.bill_split_payleft)
    Button payLeft;
    @InjectView(R.id.bill_split_payright)
    Button payRight;
    @InjectView(R.id.table_party_selector)
    TablePartySelectorWidget tablePartySelector;
    @InjectView(R.id.bill_split_list)
    ListView billList;
    @InjectView(R.id.bill_split_sum_left)
    TextView sumLeftText;
    @InjectView(R.id.bill_split_sum_right)
    TextView sumRightText;

    /**
     * Destination slot index: it starts as the engine's free slot and is replaced by
     * onSlotSelected. It feeds the title, the other-cashier warning, the sticky check and the
     * split itself.
     */
    int toSlot;

    /**
     * One entry per bill position, in bill order. The adapter shows this list directly, and
     * onCommit and requestSplit rely on its order to pair each position with the amount at the
     * same array index.
     */
    ArrayList<BillSplitLine> splitLines = new ArrayList<BillSplitLine>();

    /**
     * Backed by splitLines, so changes to a line's amounts show after notifyDataSetChanged.
     */
    ArrayAdapter lineAdapter;

    /**
     * Set by onCommit when it stops before splitting or the split itself fails.
     */
    private boolean commitFailed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bill_split, container, false);
        // hook up @InjectViews
        ButterKnife.inject(this, root);

        // If no free slot can be found, the error is shown and dismissal of the dialog is
        // requested.
        try {
            toSlot = posEngine.findFreeSlot();
        } catch (IllegalPosOperationException e) {
            ExceptionHelper.handleIllegalOperation(e, getActivity());
            DialogUtil.dismissFragment(this);
        }
        // Must follow ButterKnife.inject, because updateTitle reads the selector's visibility.
        updateTitle();


        // initialize texts and styles
        setTitleTextSize(getDialog(), R.dimen.textsize_gen30sp);

        TypefaceHolder.applyTypeface(cancelButton);
        TypefaceHolder.applyEmphasisTypeface(commitButton);
        TypefaceHolder.applyTypeface(payLeft, TypefaceHolder.Typefaces.Bold);
        TypefaceHolder.applyTypeface(payRight, TypefaceHolder.Typefaces.Bold);

        // make the title tappable to change it
        View titleView = getDialog().findViewById(android.R.id.title);
        // Uses the platform dialog's title view. A tap shows the selector and calls updateTitle,
        // which then drops the pencil mark because the selector is no longer GONE.
        titleView.setClickable(true);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start reassigning
                tablePartySelector.setVisibility(View.VISIBLE);
                tablePartySelector.showChooseTableButton();
                updateTitle();
                tablePartySelector.focusTableInput();
            }
        });

        // prepare list
        Bill bill = posEngine.getCurrentBill();
        // With no current bill the list stays empty; otherwise each position starts with all its
        // units on the left side.
        if (bill != null) {
            for (Bill.BillPosition linepos : bill.positions) {
                splitLines.add(new BillSplitLine(linepos));
            }
        }


        // The warning shows only in the two multi-cashier modes, and only when toSlot already has
        // a cashier other than the active one; onSlotSelected repeats this test for a new toSlot.
        ButterKnife.findById(root, R.id.bill_split_warning_othercashier).setVisibility(
                (posEngine.isPosModeOneOf(PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster)
                        && posEngine.getSlotCashier(toSlot) != null
                        && !posEngine.getActiveCashier().equals(posEngine.getSlotCashier(toSlot)))
                        ? View.VISIBLE : View.GONE);

        // set list line adapter
        lineAdapter = new ArrayAdapter<BillSplitLine>(getActivity(), R.layout.list_billsplit_line, 0, splitLines) {

            private LayoutInflater layoutInflater;

            {
                // Runs while the adapter is constructed inside onCreateView, where getActivity
                // returns the hosting activity.
                layoutInflater = getActivity().getLayoutInflater();
            }

            // Rows are inflated here, reusing convertView when one is given, so the text view id 0
            // passed to ArrayAdapter is never used for binding.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.list_billsplit_line, parent, false);
                }
                BillSplitLine spline = this.getItem(position);

                // set visible values
                ((TextView) view.findViewById(R.id.list_billsplit_amount_old)).setText("" + spline.oldAmount);
                ((TextView) view.findViewById(R.id.list_billsplit_amount_old)).setEnabled(spline.newAmount > 0);
                ((TextView) view.findViewById(R.id.list_billsplit_amount_old)).setOnClickListener(BillSplitFragment.this);

                BigMoney unitPrice;
                // Shows a per-unit price: a positionPrice of 10.00 over an amount of 3 gives 3.33
                // with HALF_UP at the money's scale. An amount of 0 shows the position price
                // itself instead of dividing by zero.
                if (spline.position.amount != 0) {
                    unitPrice = spline.position.positionPrice.dividedBy(spline.position.amount, RoundingMode.HALF_UP);
                } else {
                    unitPrice = spline.position.positionPrice;
                }
                ((TextView) view.findViewById(R.id.list_billsplit_item)).setText(spline.name
                        + " ("
                        + configManager.getMoneyFormatter().print(unitPrice)
                        + ")"
                );

                // set sub positions text, if they have it
                if (spline.position.subPositions != null && !spline.position.subPositions.isEmpty()) {
                    // Joins sub positions with commas and prefixes the amount only when it is not
                    // 1, giving for example "2 Cheese, Bacon".
                    StringBuilder subposBuilder = new StringBuilder();
                    for (Bill.BillPosition subpos : spline.position.subPositions) {
                        if (subposBuilder.length() > 0) {
                            subposBuilder.append(", ");
                        }
                        if (subpos.amount != 1) {
                            subposBuilder.append(subpos.amount).append(" ");
                        }
                        subposBuilder.append(subpos.name);

                    }
                    ((TextView) view.findViewById(R.id.list_billsplit_item2)).setText(subposBuilder.toString());
                    ((TextView) view.findViewById(R.id.list_billsplit_item2)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) view.findViewById(R.id.list_billsplit_item2)).setVisibility(View.GONE);
                }

                // attach listeners
                ((LinearLayout) view.findViewById(R.id.list_billsplit_itemcontainer)).setOnClickListener(BillSplitFragment.this);
                ((LinearLayout) view.findViewById(R.id.list_billsplit_itemcontainer)).setOnLongClickListener(BillSplitFragment.this);

                ((TextView) view.findViewById(R.id.list_billsplit_amount_new)).setText("" + spline.newAmount);
                ((TextView) view.findViewById(R.id.list_billsplit_amount_new)).setEnabled(spline.oldAmount > 0);
                ((TextView) view.findViewById(R.id.list_billsplit_amount_new)).setOnClickListener(BillSplitFragment.this);
                return view;
            }
        };
        billList.setAdapter(lineAdapter);

        // Fills the two sums once here; later changes refresh them from onClick.
        updateSums();

        return root;
    }

    private void updateTitle() {
        // The pencil mark is appended only while the selector is hidden, marking the title as
        // tappable; otherwise spaces are appended.
        getDialog().setTitle(
                getResources().getString(R.string.action_bill_split)
                        + ": " + Bill.slotNumberToTableParty(posEngine.getCurrentSlotIndex())
                        + " " + "→" + " " + Bill.slotNumberToTableParty(toSlot)
                        + (tablePartySelector.getVisibility() == View.GONE ? "  ✎" : "   "));
    }

    private void updateSums() {
        // Both sums start from the configured zero, so the result carries that currency even when
        // there are no lines.
        BigMoney sumLeftBigMoney = configManager.getPosEngineConfiguration().zero();
        BigMoney sumRightBigMoney = configManager.getPosEngineConfiguration().zero();
        for (BillSplitLine line : splitLines) {
            // Lines without a position or an individual price add nothing. Each side is
            // individualPrice times its amount, so 2.50 with 2 units left and 1 moved gives 5.00
            // and 2.50.
            if (line.position != null && line.position.individualPrice != null) {
                sumLeftBigMoney = sumLeftBigMoney.plus(line.position.individualPrice.multipliedBy(line.oldAmount));
                sumRightBigMoney = sumRightBigMoney.plus(line.position.individualPrice.multipliedBy(line.newAmount));
            }
        }
        // The sums are printed with BigMoney's own text form, not with the money formatter used in
        // the rows.
        sumLeftText.setText("" + sumLeftBigMoney);
        sumRightText.setText("" + sumRightBigMoney);
    }


    /**
     * pick up the number in the dialog's tablePartySelector widget
     */
    @Override
    public void onSlotSelected(int slotNo) {
        toSlot = slotNo;
        // Hiding and clearing the selector ends the reassignment started by the title tap;
        // updateTitle then restores the pencil mark.
        tablePartySelector.setVisibility(View.GONE);
        tablePartySelector.clearSlots();
        updateTitle();
        hideKeyboard();
        ButterKnife.findById(getView(), R.id.bill_split_warning_othercashier).setVisibility(
                (posEngine.isPosModeOneOf(PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster)
                        && posEngine.getSlotCashier(toSlot) != null
                        && !posEngine.getActiveCashier().equals(posEngine.getSlotCashier(toSlot)))
                        ? View.VISIBLE : View.GONE);
    }

    public void onCancel() {
        // close
        DialogUtil.dismissFragment(this);
    }


    public void onCommit() {
        // Reset on each call, so onPayLeft and onPayRight see only the result of the commit they
        // just triggered.
        commitFailed = false;
        // A destination listed in the device's sticky slots is rejected before anything changes;
        // an empty list skips the check.
        List<Long> stickySlots = configManager.getDeviceConfiguration().specialParamLongs(
                "pos.sale.stickySlots");
        if (!stickySlots.isEmpty() && stickySlots.contains(((long) toSlot))) {
            // alert: cannot split into a sticky slot
            DialogHelper.showMessageFromResource(R.string.error_general_title,
                    R.string.sticky_cannot_splitto, getActivity());
            commitFailed = true;
            return;
        }

        // A client leaves the split to the master and passes no payment slot; the dialog closes
        // later, in requestSplit's success callback.
        if (posEngine.isClient()) {
            requestSplit(null);
            return;
        }

        // print tickets
        try {
            // Kitchen tickets for the current bill print before any positions move. execute
            // followed by get blocks the calling thread until the task ends, and any exception,
            // including one from get, stops the commit with nothing split.
            AsyncTask<Void, Void, Void> printtask = new PrintKitchenTicketsTask(posEngine.getCurrentBill().id, posEngine.getCurrentSlotIndex(), PosApplication.getInstance());
            printtask.execute();
            printtask.get();
        } catch (Exception e) {
            ExceptionHelper.showErrorMessage(e, R.string.error_general_title, getActivity());
            commitFailed = true;
            return;
        }
        try {
            // change, store, close
            List<Bill.BillPosition> positions = new ArrayList<Bill.BillPosition>();
            // amounts[i] is the newAmount of the line whose position is at index i, and zero for
            // untouched lines, so every position is passed whether or not its units move.
            int[] amounts = new int[splitLines.size()];
            int i = 0;
            for (BillSplitLine line : splitLines) {
                positions.add(line.position);
                amounts[i] = line.newAmount;
                i++;
            }

            // The engine receives toSlot together with the paired arrays. A failure shows a dialog
            // and sets commitFailed, but still falls through to the checks below.
            posEngine.updatePositions(toSlot, positions.toArray(new Bill.BillPosition[0]),
                    amounts);

        } catch (IllegalPosOperationException e) {
            ExceptionHelper.showIllegalOperationDialog(e, e.getMessage(), getActivity());
            commitFailed = true;
        }

        // When every unit has left the current bill, the engine moves on: to the fixed slot,
        // logging in the default employee if no cashier is active there, or else to no slot, with
        // the activity returning to sale or table plan.
        if (!posEngine.hasCurrentBillPositions()) {
            try {
                if (posEngine.getFixedSlot() != null) {
                    posEngine.switchToSlot(posEngine.getFixedSlot());
                    if ( posEngine.getActiveCashier() == null) {
                        posEngine.logonCashierToSlot(posEngine.getDefaultEmployee());
                    }
                } else {
                    posEngine.switchToNoSlot();
                    ( (PosActivity) getActivity()).gotoSaleOrTablePlan();
                }
            } catch (IllegalPosOperationException e) {
                ExceptionHelper.showIllegalOperationDialog(e, e.getMessage(), getActivity());
            }
        }

        // Reached on every path past the print step, including after a failed position update.
        DialogUtil.dismissFragment(this);
    }

    /**
     * As a client, the split is requested with the current slot preloaded, so its payment opens in
     * the success callback.
     */
    public void onPayLeft() {
        if (posEngine.isClient()) {
            requestSplit(posEngine.getCurrentSlotIndex());
            return;
        }

        posEngine.setPaymentNote(null);

        // Captured before onCommit, which can switch the engine to the fixed slot or to no slot
        // when the current bill empties.
        int targetSlot = posEngine.getCurrentSlotIndex();
        onCommit();
        if (commitFailed) {
            return;
        }
        try {
            posEngine.switchToSlot(targetSlot);
            posEngine.startPayment();
            // open the payment
            ( (PosActivity) getActivity()).gotoPayment();
        } catch (IllegalPosOperationException e) {
            ExceptionHelper.showIllegalOperationDialog(e, e.getMessage(), getActivity());
        }

    }

    /**
     * Mirrors onPayLeft, with toSlot as the slot to pay; a client request preloads toSlot.
     */
    public void onPayRight() {
        if (posEngine.isClient()) {
            requestSplit(toSlot);
            return;
        }

        int targetSlot = toSlot;
        posEngine.setPaymentNote(null);

        onCommit();
        if (commitFailed) {
            return;
        }
        try {
            // skip the payment if the target slot ended up empty
            if (!posEngine.hasPositions(targetSlot)) {
                // Here the dialog has already been dismissed by onCommit and no payment starts.
                log.info("bill split produced an empty toSlot. not going to payment");
                return;
            }

            // open the payment
            posEngine.switchToSlot(targetSlot);
            posEngine.startPayment();
            ( (PosActivity) getActivity()).gotoPayment();
        } catch (IllegalPosOperationException e) {
            ExceptionHelper.showIllegalOperationDialog(e, e.getMessage(), getActivity());
        }
    }

    /**
     * openPaySlot is null for a plain commit and holds the slot to pay for the two pay buttons.
     */
    private void requestSplit(final Integer openPaySlot) {
        if (posEngine.isClient()) {
            // While a sync runs, the request is dropped without feedback and the dialog stays
            // open.
            if (PosEngineClientSyncTask.isSyncRunning()) {
                return;
            }

            // Sends the master the same paired positions and amounts that onCommit builds, plus
            // the cashier number and the source bill id.
            ClientSplitRequestFacade facade = new ClientSplitRequestFacade();
            facade.empNo = posEngine.getActiveCashier().empNo;
            facade.fromSlot = posEngine.getCurrentSlotIndex();
            facade.fromBillId = posEngine.getActiveBillId();
            facade.toSlot = toSlot;
            List<Bill.BillPosition> positions = new ArrayList<Bill.BillPosition>();
            int[] amounts = new int[splitLines.size()];
            int i = 0;
            for (BillSplitLine line : splitLines) {
                positions.add(line.position);
                amounts[i] = line.newAmount;
                i++;
            }
            facade.positions = positions.toArray(new Bill.BillPosition[0]);
            facade.splitAmounts = amounts;
            // preloadSlot falls back to the source slot: onCommit sends fromSlot, and onPayRight
            // sends toSlot.
            facade.preloadSlot = openPaySlot != null ? openPaySlot : facade.fromSlot;
            PosEngineClientSplitTask posEngineClientSplitTask = new PosEngineClientSplitTask(getActivity(), getActivity().getFragmentManager(), facade);
            posEngineClientSplitTask.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {
                @Override
                public void onSuccess(MasterSyncResponseFacade payload) {
                    // Uses the same empty-bill fallback as onCommit. The activity is checked
                    // before gotoPayment because this callback can arrive after the dialog is
                    // detached. The dialog is dismissed in every case, even after an engine error.
                    try {
                        if (posEngine.hasCurrentBillPositions()) {
                            if (openPaySlot != null) {
                                posEngine.switchToSlot(openPaySlot);
                                posEngine.startPayment();
                                if (getActivity() != null) {
                                    ((PosActivity) getActivity()).gotoPayment();
                                }
                            }
                        } else if (posEngine.getFixedSlot() != null) {
                            posEngine.switchToSlot(posEngine.getFixedSlot());
                            if ( posEngine.getActiveCashier() == null) {
                                posEngine.logonCashierToSlot(posEngine.getDefaultEmployee());
                            }
                        } else {
                            posEngine.switchToNoSlot();
                            if (getActivity() != null) {
                                ( (PosActivity) getActivity()).gotoSaleOrTablePlan();
                            }
                        }
                    } catch (IllegalPosOperationException e) {
                        ExceptionHelper.showIllegalOperationDialog(e, e.getMessage(), getActivity());
                    }
                    DialogUtil.dismissFragment(BillSplitFragment.this);
                }
            });
            posEngineClientSplitTask.execute();
        }
    }

    @Override
    public void onClick(View v) {
        // get list entry
        int position = billList.getPositionForView(v);
        // The row is found from the clicked child view, so one listener serves all rows.
        BillSplitLine line = (BillSplitLine) lineAdapter.getItem(position);
        // Amounts change while holding the engine's monitor, and every branch keeps oldAmount plus
        // newAmount equal to the position's original amount.
        synchronized (posEngine) {
            // Tapping the new amount moves one unit right, tapping the old amount moves one back,
            // and tapping the item swaps the two sides, so 3 and 0 becomes 0 and 3.
            if (v.getId() == R.id.list_billsplit_amount_new) {
                if (line.oldAmount > 0) {
                    line.newAmount++;
                    line.oldAmount--;
                }
            } else if (v.getId() == R.id.list_billsplit_amount_old) {
                if (line.newAmount > 0) {
                    line.newAmount--;
                    line.oldAmount++;
                }
            } else if (v.getId() == R.id.list_billsplit_itemcontainer) {
                int tmp = line.oldAmount;
                line.oldAmount = line.newAmount;
                line.newAmount = tmp;
            }
        }

        // Redraws the rows so the enabled states follow the new amounts, then recomputes both
        // sums.
        lineAdapter.notifyDataSetChanged();
        updateSums();

    }

    @Override
    public boolean onLongClick(View v) {
        // A long press acts like a tap and consumes the event, so no click follows it.
        onClick(v);
        return true;
    }


    /**
     * oldAmount is what stays on the current bill and newAmount is what moves to toSlot; name and
     * position are taken from the bill position at construction.
     */
    static class BillSplitLine {
        int oldAmount;
        int newAmount;
        String name;
        Bill.BillPosition position;

        public BillSplitLine(Bill.BillPosition pos) {
            oldAmount = pos.amount;
            newAmount = 0;
            name = pos.name;
            position = pos;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // hide the pay buttons while a fixed slot is set
        if (posEngine.getFixedSlot() != null) {
            // Checked on every resume, so the pay buttons follow the engine's fixed slot each time
            // the dialog returns.
            payLeft.setVisibility(View.GONE);
            payRight.setVisibility(View.GONE);
        } else {
            payLeft.setVisibility(View.VISIBLE);
            payRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The callback is set only between onStart and onStop, so selections made while the
        // fragment is stopped don't reach it.
        tablePartySelector.setCallback(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        tablePartySelector.setCallback(null);
    }
}
