/*
 * Presents a logon screen where a cashier is picked from a spinner, optionally confirmed by PIN,
 * and a table/party slot is picked, with each control shown only in the PosModes that use it. A
 * PIN-less cashier selection or a matching PIN goes through syncAndLogin, which on a client engine
 * first runs a sync task with the master and logs in only from its success callback; loginCashier
 * then switches to, or opens, a slot according to the mode and resets the form. Slot taps reach
 * onSlotSelected only between onStart and onStop, pass the access check, sync if needed and end in
 * switchToSlot. The spinner's index 0 always holds the shared static placeholder, which every
 * check compares by identity.
 */
package com.lorbedex.oos.pos.app.setup;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.PosFragment;
import com.lorbedex.oos.pos.app.base.SuccessOnlyTaskListener;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.sale.TablePlanPartyChooserDialogFragment;
import com.lorbedex.oos.pos.app.service.PosEngineClientSyncTask;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientSyncRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.MasterSyncResponseFacade;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.PosMode;

import java.util.ArrayList;
import java.util.List;

import static com.lorbedex.oos.pos.entity.config.PosMode.*;

public class SlotCashierLogonFragment extends PosFragment {


    @InjectView(R.id.slot_cashier_tableparty_header)
    TextView tablePartyHeader;

    @InjectView(R.id.table_party_selector)
    TablePartySelectorWidget tablePartySelector;

    @InjectView(R.id.slot_cashier_logon_header)
    TextView slotCashierHeader;

    @InjectView(R.id.slot_cashier_logon_choice)
    protected Spinner slotCashierChoice;

    @InjectView(R.id.slot_cashier_logon_pin)
    EditText slotCashierPin;

    // First spinner entry, shown as the "select cashier" prompt
    static Cashier placeholderCashier = new Cashier(null, null, null);

    /**
     * Access is checked only for restaurant-master, multi-cashier restaurant or client engines;
     * every other setup may switch to any slot.
     */
    private boolean canChangeSlot(int slot) {
        if (engine.isPosModeOneOf(PosMode.RestaurantMaster, PosMode.MultiCashierRestaurant)
                || engine.isClient()) {
            return TablePlanPartyChooserDialogFragment.checkCashierAccess(slot, engine, getActivity());
        }
        return true;
    }

    /**
     * Index 0 is the placeholder prompt. Clearing the text fires the PIN watcher, so tryPinLogin
     * runs once more with an empty entry.
     */
    private void resetLogonForm() {
        slotCashierChoice.setSelection(0);
        slotCashierPin.getText().clear();
        tablePartySelector.clearSlots();
    }

    /**
     * In table modes the slot comes from the selector: for slotIndex 2 of 4 slots, an occupied
     * slot 2 is switched to and an empty one gets this cashier. An index outside 0..slotCount-1,
     * such as -1 with nothing chosen, skips the engine but still resets the form.
     */
    private void loginCashier(Cashier cashier) throws IllegalPosOperationException {
        log.info("logging in new cashier " + cashier.empNo + ":" + cashier.name + " " + (cashier.hasPin() ? "after correct PIN entry" : "without PIN"));
        PosActivity.hideKeyboard(getActivity());
        if (engine.isPosModeOneOf(SingleCashierBistro, MultiCashierBistro, SingleCashierRestaurant, MultiCashierRestaurant, RestaurantMaster)) {
            int slotIndex = tablePartySelector.getSlotIndex();
            if (slotIndex >= 0 && slotIndex < engine.getSlotCount()) {
                if (engine.isSlotOccupied(slotIndex)) {
                    engine.switchToSlot(slotIndex);
                } else {
                    engine.logonCashierToNewSlot(cashier, slotIndex);
                }
            }
        } else {
            engine.logonCashierToSlot(cashier);
        }
        resetLogonForm();
    }

    /**
     * On a client, a sync already in progress makes this return without logging in, so the attempt
     * is dropped. Login then happens later, inside the success callback, which must handle its own
     * exception because nothing can catch it here. Slot 0 or below leaves the request's slot
     * unset.
     */
    private void syncAndLogin(Cashier cashier) throws IllegalPosOperationException {
        if (engine.isClient()) {
            if (PosEngineClientSyncTask.isRunning()) {
                return;
            }
            ClientSyncRequestFacade syncRequestFacade = engine.asPosEngineClient().createSyncRequest();
            int clientSlot = tablePartySelector.getSlotIndex();
            if (clientSlot > 0) {
                syncRequestFacade.slot = clientSlot;
            }
            PosEngineClientSyncTask syncTask = new PosEngineClientSyncTask(getActivity(), getActivity().getFragmentManager(), configManager, syncRequestFacade);
            syncTask.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {
                @Override
                public void onSuccess(MasterSyncResponseFacade result) {
                    try {
                        loginCashier(cashier);
                    } catch (IllegalPosOperationException e) {
                        ExceptionHelper.handleIllegalOperation(e, getPosApplication());
                    }
                }
            });
            syncTask.execute();
        } else {
            loginCashier(cashier);
        }
    }

    /**
     * Returns true whenever the PIN matches, even if syncAndLogin skipped the login or failed. It
     * returns false for a cashier without a PIN or any mismatch, including each partial entry
     * while typing. The entry is trimmed, so " 1234 " matches "1234".
     */
    private boolean tryPinLogin() {
        Cashier cashier = (Cashier) slotCashierChoice.getSelectedItem();
        String enteredPin = slotCashierPin.getText().toString().trim();
        if (cashier.hasPin() && enteredPin.equals(cashier.pin)) {
            try {
                syncAndLogin(cashier);
            } catch (IllegalPosOperationException e) {
                ExceptionHelper.handleIllegalOperation(e, getPosApplication());
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Entry point for the table/party widget. A denied slot is ignored; on a client the slot is
     * synced first and switched to only on success. Unlike syncAndLogin, this path does not check
     * for a running sync.
     */
    public void onSlotSelected(final int slot) {
        if (!canChangeSlot(slot)) {
            return;
        }
        if (engine.isClient()) {
            ClientSyncRequestFacade syncRequestFacade = engine.asPosEngineClient().createSyncRequest();
            if (slot > 0) {
                syncRequestFacade.slot = slot;
            }
            PosEngineClientSyncTask syncTask = new PosEngineClientSyncTask(getActivity(), getActivity().getFragmentManager(), configManager, syncRequestFacade);
            syncTask.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {
                @Override
                public void onSuccess(MasterSyncResponseFacade result) {
                    switchToSlot(slot);
                }
            });
            syncTask.execute();
        } else {
            switchToSlot(slot);
        }
    }

    /**
     * The result is ignored, so a wrong or partial PIN does nothing here; only onPinEditorAction
     * clears it.
     */
    public void onPinChanged() {
        tryPinLogin();
    }

    /**
     * An occupied slot is switched to directly. An empty or negative slot depends on the mode:
     * single-cashier modes log the active cashier on again, MultiCashierBistro opens the cashier
     * spinner so the login follows the pick, and multi-cashier restaurant and master modes open
     * the slot for the restaurant cashier. Any other mode does nothing.
     */
    public void switchToSlot(int slot) {
        if (slot >= 0 && engine.isSlotOccupied(slot)) {
            try {
                PosActivity.hideKeyboard(getActivity());
                resetLogonForm();
                engine.switchToSlot(slot);
            } catch (IllegalPosOperationException e) {
                log.error("failed quick-switch to occupied slot " + slot, e);
            }
        } else if (engine.isPosModeOneOf(SingleCashierBistro, SingleCashierRestaurant)) {
            try {
                syncAndLogin(engine.getActiveCashier());
            } catch (IllegalPosOperationException e) {
                ExceptionHelper.handleIllegalOperation(e, getPosApplication());
            }
        } else if (engine.isPosModeOneOf(MultiCashierBistro)) {
            slotCashierChoice.performClick();
        } else if (engine.isPosModeOneOf(MultiCashierRestaurant, RestaurantMaster)) {
            PosActivity.hideKeyboard(getActivity());
            try {
                engine.switchToSlot(slot);
                engine.logonCashierToSlot(engine.getRestaurantCashier());
            } catch (IllegalPosOperationException e) {
                log.error("failed multirestaurant switch to new slot " + slot, e);
            }
        }
    }

    public int getSelectedSlotIndex() {
        return tablePartySelector.getSlotIndex();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_slot_cashier_logon, container, false);
        ButterKnife.inject(this, layout);

        TypefaceHolder.applyTypeface(tablePartyHeader);
        TypefaceHolder.applyTypeface(slotCashierHeader);

        // Copies the configured list so that inserting the placeholder at 0 leaves the
        // configuration untouched. Spinner positions are therefore shifted by one.
        List<Cashier> cashiers = new ArrayList<>(configManager.getDeviceConfiguration().pos.cashiers);
        cashiers.add(0, placeholderCashier);

        slotCashierChoice.setAdapter(new ArrayAdapter<Cashier>(getActivity(), R.layout.widget_spinner_item, cashiers) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                Cashier cashier = getItem(position);
                // Identity check: only the shared placeholder shows the prompt text. Every real
                // cashier shows as "name (empNo)", both in the closed spinner and in the
                // drop-down.
                if (cashier == placeholderCashier) {
                    ((TextView) v).setText(getString(R.string.open_pos_cashier_select));
                } else {
                    ((TextView) v).setText(cashier.name + " (" + cashier.empNo + ")");
                }
                return v;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Cashier cashier = getItem(position);
                if (cashier == placeholderCashier) {
                    ((TextView) v).setText(getString(R.string.open_pos_cashier_select));
                } else {
                    ((TextView) v).setText(cashier.name + " (" + cashier.empNo + ")");
                }
                return v;
            }
        });
        // MultiCashierBistro appears in both mode lists, so it shows the cashier spinner and the
        // slot selector together. The headers copy their control's visibility.
        slotCashierChoice.setVisibility(engine.isPosModeOneOf(MultiCashierCounter, MultiCashierRetail, MultiCashierBistro, SingleCashierSingleBill, SelfCheckoutRetail) ? View.VISIBLE : View.GONE);
        slotCashierHeader.setVisibility(slotCashierChoice.getVisibility());

        tablePartySelector.setVisibility(engine.isPosModeOneOf(MultiCashierBistro, SingleCashierBistro, MultiCashierRestaurant, RestaurantMaster, SingleCashierRestaurant) ? View.VISIBLE : View.GONE);
        tablePartyHeader.setVisibility(tablePartySelector.getVisibility());
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The callback is removed in onStop, so slot taps reach the fragment only while it is
        // started.
        tablePartySelector.setCallback(new TablePartySelectorWidget.TablePartyCallback() {
            @Override
            public void onSlotSelected(int slot) {
                SlotCashierLogonFragment.this.onSlotSelected(slot);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        tablePartySelector.setCallback(null);
    }

    /**
     * The spinner parameter is unused. A cashier with a PIN only reveals and focuses the PIN
     * field, and login waits for the text watcher. A cashier without a PIN logs in at once. The
     * placeholder or null hides the field.
     */
    public void onCashierSelected(Spinner cashierSpinner) {
        Cashier cashier = (Cashier) slotCashierChoice.getSelectedItem();
        if (cashier != null && cashier != placeholderCashier) {
            if (cashier.hasPin()) {
                slotCashierPin.setVisibility(View.VISIBLE);
                slotCashierPin.requestFocus();
                PosActivity.showKeyboard(getActivity());
            } else {
                PosActivity.hideKeyboard(getActivity());
                slotCashierPin.setVisibility(View.GONE);
                try {
                    syncAndLogin(cashier);
                } catch (IllegalPosOperationException e) {
                    ExceptionHelper.handleIllegalOperation(e, getPosApplication());
                }
            }
        } else {
            PosActivity.hideKeyboard(getActivity());
            slotCashierPin.setVisibility(View.GONE);
        }
    }

    /**
     * Only Done, Go and Send try the PIN. A mismatch clears the field, which fires the watcher
     * again, and refocuses it. It always returns true, so every action, including the others, is
     * consumed.
     */
    public boolean onPinEditorAction(TextView textView, int id, KeyEvent event) {
        if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_ACTION_GO || id == EditorInfo.IME_ACTION_SEND) {
            if (!tryPinLogin()) {
                slotCashierPin.getText().clear();
                slotCashierPin.requestFocus();
                PosActivity.showKeyboard(getActivity());
            }
        }
        return true;
    }
}
