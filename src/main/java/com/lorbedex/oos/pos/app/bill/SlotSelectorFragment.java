/*
 * Shows the POS engine's bill slots as up to four toggle buttons and lets the user switch slots or
 * log a cashier off a slot. The engine's mode decides the layout: counter and retail modes show
 * one button per slot, while single-bill, self-checkout, bistro and restaurant modes show only the
 * first button, labelled with the active cashier or table party. Subscribed engine events,
 * resumes, rejected switches and clicks in non-switching modes all redraw every button from engine
 * state through refreshSlotButtons. The injector fills the button fields in onCreateView, which
 * must come before any redraw.
 */
package com.lorbedex.oos.pos.app.bill;

import static com.lorbedex.oos.pos.entity.config.PosMode.MultiCashierBistro;
import static com.lorbedex.oos.pos.entity.config.PosMode.MultiCashierCounter;
import static com.lorbedex.oos.pos.entity.config.PosMode.MultiCashierRestaurant;
import static com.lorbedex.oos.pos.entity.config.PosMode.MultiCashierRetail;
import static com.lorbedex.oos.pos.entity.config.PosMode.RestaurantMaster;
import static com.lorbedex.oos.pos.entity.config.PosMode.SelfCheckoutRetail;
import static com.lorbedex.oos.pos.entity.config.PosMode.SingleCashierBistro;
import static com.lorbedex.oos.pos.entity.config.PosMode.SingleCashierCounter;
import static com.lorbedex.oos.pos.entity.config.PosMode.SingleCashierRestaurant;
import static com.lorbedex.oos.pos.entity.config.PosMode.SingleCashierRetail;
import static com.lorbedex.oos.pos.entity.config.PosMode.SingleCashierSingleBill;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.PosEngineListenerFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.PosMode;

public class SlotSelectorFragment extends PosEngineListenerFragment {

    @InjectView(R.id.slot_1_button)
    ToggleButton button1;
    @InjectView(R.id.slot_2_button)
    ToggleButton button2;
    @InjectView(R.id.slot_3_button)
    ToggleButton button3;
    @InjectView(R.id.slot_4_button)
    ToggleButton button4;

    /**
     * Both labels are read from resources in onCreateView and must be set before the first redraw;
     * assignedText gets the slot number appended, and emptyText is used as is.
     */
    private CharSequence assignedText;
    private CharSequence emptyText;


    public SlotSelectorFragment() {
        // Subscribes to slot switches, bill changes and voided bills; each of the three reaches
        // onEvent and causes a full redraw.
        super(PosEvent.SlotSwitchedEvent.class, PosEvent.BillChangedEvent.class, PosEvent.BillVoidedEvent.class);
    }

    /**
     * Maps a clicked button back to its zero-based slot, e.g. slot_3_button gives 2; any other id
     * throws, so only the four slot buttons may route here.
     */
    private int slotFromButtonId(int id) {
        switch (id) {
            case R.id.slot_1_button:
                return 0;
            case R.id.slot_2_button:
                return 1;
            case R.id.slot_3_button:
                return 2;
            case R.id.slot_4_button:
                return 3;
            default:
                throw new IllegalArgumentException("Unknown button id " + id);
        }
    }

    /**
     * Inverse of slotFromButtonId; only slots 0 to 3 have a button, so callers must keep the index
     * below 4.
     */
    private int buttonIdFromSlot(int slot) {
        switch (slot) {
            case 0:
                return R.id.slot_1_button;
            case 1:
                return R.id.slot_2_button;
            case 2:
                return R.id.slot_3_button;
            case 3:
                return R.id.slot_4_button;
            default:
                throw new IllegalArgumentException(slot + " not supported!");
        }
    }

    private void refreshSlotButtons() {
        PosMode posMode = engine.getPosMode();

        if (engine.isPosModeOneOf(SingleCashierCounter, MultiCashierCounter, SingleCashierRetail, MultiCashierRetail)) {
            int currentSlot = engine.getCurrentSlotIndex();
            // Stops at the smaller of four and the engine's slot count, e.g. with two slots only
            // buttons 1 and 2 are updated, and buttons 3 and 4 keep whatever they last showed.
            for (int b = 0 /* first button index*/; b < 4 && b < engine.getSlotCount(); b++) {
                ToggleButton button = (ToggleButton) getView().findViewById(buttonIdFromSlot(b));
                if (button != null) {
                    button.setEnabled(true);
                    // Only the button whose index equals the current slot ends up checked, which
                    // also undoes the flip a ToggleButton makes on its own when clicked.
                    button.setChecked(b == currentSlot);
                    if (engine.isPosModeOneOf(SingleCashierCounter, SingleCashierRetail)) {
                        // In single-cashier modes the label only says whether a bill occupies the
                        // slot, e.g. an assigned slot at index 2 reads assignedText followed by "
                        // 3".
                        button.setText(engine.isSlotAssigned(b)
                                ? assignedText + " " + (b + 1)
                                : emptyText);
                    } else if (engine.isPosModeOneOf(MultiCashierCounter, MultiCashierRetail)) {
                        // In multi-cashier modes the slot shows the name of the cashier logged
                        // onto it, or emptyText when there is none.
                        Cashier slotCashier = engine.getSlotCashier(b);
                        button.setText((slotCashier != null) ? slotCashier.name : emptyText);
                    }
                }
            }
        } else if (engine.isPosModeOneOf(SingleCashierSingleBill, SelfCheckoutRetail)) {
            // Single-bill and self-checkout modes collapse to one button for the active cashier;
            // without a cashier it is disabled, unchecked and shows emptyText.
            button1.setVisibility(View.VISIBLE);
            Cashier activeCashier = engine.getActiveCashier();
            button1.setEnabled(activeCashier != null);
            button1.setChecked(activeCashier != null);

            button1.setText((activeCashier != null) ? activeCashier.name : emptyText);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            button4.setVisibility(View.GONE);
        } else if (engine.isPosModeOneOf(SingleCashierBistro, MultiCashierBistro, SingleCashierRestaurant, MultiCashierRestaurant, RestaurantMaster)) {
            button1.setVisibility(View.VISIBLE);
            int currentSlot = engine.getCurrentSlotIndex();
            Cashier activeCashier = engine.getActiveCashier();
            button1.setEnabled(activeCashier != null);
            button1.setChecked(activeCashier != null);
            // A negative current slot shows emptyText; otherwise Bill.slotNumberToTableParty
            // converts the slot index, and ": " plus the cashier's name is appended when a cashier
            // is active.
            button1.setText((currentSlot >= 0) ? Bill.slotNumberToTableParty(currentSlot) + (activeCashier != null?(": "+activeCashier.name):"") : emptyText);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            button4.setVisibility(View.GONE);
        } else {
            // Any mode not listed above throws here, and the exception surfaces from onResume,
            // onEvent or a click.
            throw new RuntimeException("posmode=" + engine.getPosMode() + " not supported yet");
        }

        ((PosActivity) getActivity()).updateTitle();
    }

    @Override
    public void onEvent(PosEvent event) {
        refreshSlotButtons();
    }

    /**
     * Logs the slot's cashier off after the user confirms, but only in multi-cashier counter or
     * retail mode and in single-bill mode. Every path returns true, so the long press is always
     * consumed.
     */
    public boolean onSlotLongClick(final View view) {
        if (!engine.isPosModeOneOf(MultiCashierCounter, MultiCashierRetail, SingleCashierSingleBill)) return true;

        final int slot = slotFromButtonId(view.getId());
        final Cashier slotCashier = engine.getSlotCashier(slot);
        if (slotCashier == null) return true;  // slot already empty

        try {
            // The force-close comes before the assignment check below; a rejected close is
            // reported and ends the logoff attempt.
            engine.forceCloseBill();
        } catch (IllegalPosOperationException e) {
            ExceptionHelper.handleIllegalOperation(e, view.getContext());
            return true;
        }

        if (engine.isSlotAssigned(slot)) {
            // still assigned to bill -> can NOT do this!
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            DialogHelper.makeToastFromResource(view.getContext(), R.string.error_slot_cashier_still_assigned, Toast.LENGTH_LONG).show();
            return true;
        }

        // Nothing is logged off until the user confirms; cancel only closes the dialog.
        new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.slot_cashier_logoff_header_text)
                .setMessage(getString(R.string.slot_cashier_logoff_body_text, slotCashier.name))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                            // slot and slotCashier were captured at the long press, so the logoff
                            // targets that pair even if the current slot changed while the dialog
                            // was open.
                            engine.logoffCashierFromSlot(slotCashier, slot);
                        } catch (IllegalPosOperationException e) {
                            ExceptionHelper.handleIllegalOperation(e, getActivity());
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
        return true;
    }

    /**
     * In counter and retail modes a click asks the engine to switch to that button's slot; in
     * other modes it only triggers a redraw.
     */
    public void onSlotClick(View view) {
        if (engine.isPosModeOneOf(SingleCashierCounter, MultiCashierCounter, SingleCashierRetail, MultiCashierRetail)) {
            try {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // No redraw happens here on success. The checked states come back in line when a
                // subscribed event reaches onEvent.
                engine.switchToSlot(slotFromButtonId(view.getId()));
            } catch (IllegalPosOperationException e) {
                // The ToggleButton has already flipped its checked state before this listener
                // runs, so a rejected switch needs the redraw below to restore it.
                ExceptionHelper.handleIllegalOperation(e, getActivity());
                refreshSlotButtons();
            }
        } else {
            // The click flipped the button here too, and the redraw sets it back from engine
            // state.
            refreshSlotButtons();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle bundle) {
        View myView = inflater.inflate(R.layout.fragment_slot_selector, parentView, false);
        ButterKnife.inject(this, myView);
        assignedText = getResources().getText(R.string.slot_assigned);
        emptyText = getResources().getText(R.string.slot_empty);

        TypefaceHolder.applyTypeface(button1);
        TypefaceHolder.applyTypeface(button2);
        TypefaceHolder.applyTypeface(button3);
        TypefaceHolder.applyTypeface(button4);

        // Each button gets its own colour tint, laid over its background with SRC_ATOP.
        button1.getBackground().setColorFilter(getResources().getColor(R.color.sale_slot_button_1), PorterDuff.Mode.SRC_ATOP);
        button2.getBackground().setColorFilter(getResources().getColor(R.color.sale_slot_button_2), PorterDuff.Mode.SRC_ATOP);
        button3.getBackground().setColorFilter(getResources().getColor(R.color.sale_slot_button_3), PorterDuff.Mode.SRC_ATOP);
        button4.getBackground().setColorFilter(getResources().getColor(R.color.sale_slot_button_4), PorterDuff.Mode.SRC_ATOP);

        PosActivity.hideKeyboard(getActivity());
        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume, which also gives the first display after onCreateView its
        // content.
        refreshSlotButtons();
    }
}
