/*
 * Bill search for reprinting that gets matches for the typed pattern from the engine's
 * findBillsForReprint.
 */
package com.lorbedex.oos.pos.app.payment;

import com.lorbedex.oos.pos.app.bill.BillSearchFragment;

import java.util.List;

public class RePrintBillSearchFragment extends BillSearchFragment {

    @Override
    protected List searchBills(String pattern) {
        return engine.findBillsForReprint(pattern);
    }

}
