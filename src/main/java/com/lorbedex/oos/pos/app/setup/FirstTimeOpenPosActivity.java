package com.lorbedex.oos.pos.app.setup;

import android.os.Bundle;
import android.view.View;

/**
 * Open POS activity for a first-time opening.  The cashier report
 * button is not shown here.
 *
 */
public class FirstTimeOpenPosActivity extends AfterClosePosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, where the base activity's setup runs.
        cashierReportButton.setVisibility(View.GONE);
    }

    @Override
    protected void goToSplash() {
        finish();
    }

}
