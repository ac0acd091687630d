/*
 * Offers a commit button that restarts the app at SplashActivity in a fresh task, a one-time
 * cashier report print, and card-terminal reconciliation through either an OPI async task or
 * SPaymentService. onCreate decides from configuration and saved state whether the report button
 * appears, and takes balance details from the launching intent. showCashierReportDialog passes
 * those details to the print dialog once and marks the report printed; onSaveInstanceState saves
 * that flag so recreation does not offer the report again. Reconciliation results come back
 * through onActivityResult to paymentService.
 */
package com.lorbedex.oos.pos.app.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.base.UserErrorReportException;
import com.lorbedex.oos.pos.app.custom.DienstplanmacherClockingDialogFrament;
import com.lorbedex.oos.pos.app.payment.PrintCashierReportDialogFragment;
import com.lorbedex.oos.pos.app.service.SPaymentService;

import java.util.HashMap;

import javax.inject.Inject;

public class AfterClosePosActivity extends PosActivity {
    @Inject
    SPaymentService paymentService;
    @InjectView(R.id.afterclose_pos_title)
    TextView title;
    @InjectView(R.id.afterclose_pos_subtitle)
    TextView subtitle;
    @InjectView(R.id.afterclose_pos_commit)
    Button commitButton;
    @InjectView(R.id.afterclose_pos_cashier_report)
    Button cashierReportButton;

    /**
     * True once the report dialog has been shown, or when the report was never to be offered. It
     * survives recreation under bundleKey_cashierReportPrinted.
     */
    private boolean cashierReportPrinted;
    /**
     * Balance data from the launching intent. It is handed to the print dialog at most once and
     * then cleared.
     */
    private HashMap balanceDetails;

    /**
     * All four conditions must hold: a bill printer, local closing allowed for the device's POS,
     * the noCashierReport special parameter unset, and no saved state saying the report was
     * printed. A fresh start has null saved state and passes the last check.
     */
    private boolean shouldShowCashierReport(Bundle savedInstanceState) {
        return configManager.hasBillPrinter() && configManager.getDeviceConfiguration().pos.mayCloseLocal &&
                !configManager.getDeviceConfiguration().specialParamBool("pos.close.noCashierReport") &&
                (savedInstanceState == null || !savedInstanceState.getBoolean("bundleKey_cashierReportPrinted", false));
    }

    void showCashierReportDialog() {
        // Arguments are set only when balance details exist. Without them the dialog gets no
        // arguments bundle.
        PrintCashierReportDialogFragment printCashierReportDialogFragment = new PrintCashierReportDialogFragment();
        if (balanceDetails != null) {
            Bundle args = new Bundle();
            args.putSerializable("bundleKey_balanceDetails", balanceDetails);
            printCashierReportDialogFragment.setArguments(args);
        }
        printCashierReportDialogFragment.show(getFragmentManager(), "printCashierReportDialog");
        // Hiding the button, setting the flag and clearing balanceDetails make this print
        // reachable only once, even across recreation.
        cashierReportButton.setVisibility(View.GONE);
        cashierReportPrinted = true;
        balanceDetails = null;
    }

    protected void goToSplash() {
        Intent intent = new Intent(this, SplashActivity.class);

        // NEW_TASK together with CLEAR_TASK drops this activity and the rest of its task, so back
        // cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
    }

    void reconcileOpiTerminal() {
        // The reconciliation path is chosen only after the user confirms the alert. OPI card
        // payment wins over SPayment card payment, and when neither is active, confirming does
        // nothing.
        DialogHelper.showAlert(R.string.pref_opi_reconciliation, getString(R.string.pref_opi_reconciliation), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (posEngine.isOpiCardPayment()) {
                    new OpiTerminalReconciliationAsyncTask(AfterClosePosActivity.this, getFragmentManager()).execute();
                } else if (posEngine.isSPaymentCardPayment()) {
                    paymentService.startReconciliation(AfterClosePosActivity.this);
                }
            }
        }, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to paymentService, whatever its requestCode.
        paymentService.onReconciliationResult(requestCode, resultCode, data, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_close_pos);

        ButterKnife.inject(this);

        // When the report is not offered, the flag is set so that saved state also records it as
        // done.
        if (shouldShowCashierReport(savedInstanceState)) {
            cashierReportButton.setVisibility(View.VISIBLE);
            // This is null if the intent has no such extra. showCashierReportDialog then omits the
            // arguments.
            balanceDetails = (HashMap) getIntent().getSerializableExtra("bundleKey_balanceDetails");
        } else {
            cashierReportButton.setVisibility(View.GONE);
            cashierReportPrinted = true;
        }

        // The view is looked up directly because it has no field. It shows only when one of the
        // two card-payment modes is active.
        ButterKnife.findById(this, R.id.afterclose_pos_opi_reconciliation).setVisibility(posEngine.isOpiCardPayment() || posEngine.isSPaymentCardPayment() ? View.VISIBLE : View.GONE);

        // set values
        TypefaceHolder.applyEmphasisTypeface(title);
        TypefaceHolder.applyTypeface(subtitle);

        DropshadowDynamicUtil.setButtonColor(commitButton, getResources().getColor(R.color.open_pos_commit_button_bg));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.only_portal_about_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        final Context context = this;

        if (itemId == R.id.action_backoffice) // Back Office
        {
            startActivity(new Intent(context, BackOfficeActivity.class));

            return true;
        } else if (itemId == R.id.action_about) // About
        {
            startActivity(new Intent(context, AboutActivity.class));

            return true;
        } else if (itemId == R.id.action_errorreport) // Fehler melden
        {
            UserErrorReportException.report();

            return true;
        } else if (itemId == R.id.action_clocking_dienstplanmacher) // Dienstplanmacher
        {
            DienstplanmacherClockingDialogFrament dienstplanmacherDialog = new DienstplanmacherClockingDialogFrament();
            dienstplanmacherDialog.show(getFragmentManager(), "clockingDialogFrament");

            return true;
        }

        // Any other item goes to PosActivity's handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs each time the menu is prepared, so the clocking item's enabled state follows
        // the custom function's current setting.
        menu.findItem(R.id.action_clocking_dienstplanmacher).setEnabled(DienstplanmacherClockingDialogFrament.isCustomFunctionEnabled(customFunctionService));

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The flag is written before calling super so that shouldShowCashierReport sees it after
        // recreation and does not offer the report again.
        outState.putBoolean("bundleKey_cashierReportPrinted", cashierReportPrinted);
        super.onSaveInstanceState(outState);
    }
}
