/*
 * Binds the views of a SlotChangeFragment's inflated layout to its fields and wires its two
 * buttons to its cancel and commit methods. inject looks up each view by id through the
 * ButterKnife finder and then casts it to the field's type. A missing view makes the finder fail
 * with the given field description. reset clears the same six fields, so the fragment holds no
 * references to those views afterwards.
 */
package com.lorbedex.oos.pos.app.setup;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

/**
 * View injection implementations
 */
@SuppressWarnings("ALL")
public class SlotChangeFragment$$ViewInjector {
    /**
     * source is the root view or object the finder searches; target must already exist, since its
     * fields are assigned directly.
     */
    public static void inject(ButterKnife.Finder finder, final SlotChangeFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.slot_change_cancel, "field 'cancelButton' and method 'cancel'");
        target.cancelButton = (Button) view;
        // target is final so the anonymous listener can reach it, and each click calls
        // target.cancel() without checking fragment state.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.cancel();
            }
        });
        view = finder.findRequiredView(source, R.id.slot_change_commit, "field 'commitButton' and method 'commit'");
        target.commitButton = (Button) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p0) {
                target.commit();
            }
        });
        view = finder.findRequiredView(source, R.id.table_party_selector, "field 'tablePartySelector'");
        // The view under this id must really be a TablePartySelectorWidget, or the cast throws
        // ClassCastException during inject.
        target.tablePartySelector = (TablePartySelectorWidget) view;
        view = finder.findRequiredView(source, R.id.slot_change_slot_header, "field 'partySelectionHeader'");
        target.partySelectionHeader = (TextView) view;
        view = finder.findRequiredView(source, R.id.slot_change_cashier_header, "field 'cashierHeader'");
        target.cashierHeader = (TextView) view;
        view = finder.findRequiredView(source, R.id.slot_change_cashier_choice, "field 'cashierSelect'");
        target.cashierSelect = (Spinner) view;
    }

    public static void reset(SlotChangeFragment target) {
        target.cancelButton = null;
        target.commitButton = null;
        target.tablePartySelector = null;
        target.partySelectionHeader = null;
        target.cashierHeader = null;
        target.cashierSelect = null;
    }
}
