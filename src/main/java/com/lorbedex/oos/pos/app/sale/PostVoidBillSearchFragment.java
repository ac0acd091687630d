/*
 * Limits the bill search to bills the engine reports as voidable for the entered search term.
 */
package com.lorbedex.oos.pos.app.sale;

import com.lorbedex.oos.pos.app.bill.BillSearchFragment;

import java.util.List;

public class PostVoidBillSearchFragment extends BillSearchFragment {
    @Override
    protected List searchBills(String searchTerm) {
        return engine.findVoidableBills(searchTerm);
    }
}
