/*
 * Screen for reprinting a past bill. The embedded BillSearchFragment chooses the bill and calls
 * back through confirmResults and onBillSelected, which show the print, expenses receipt, e-bill
 * and invoice controls only when they apply. The buttons then print through PrinterHelper and
 * close the screen, show the e-bill as a QR code dialog, or download the invoice in the
 * background. Without a bill printer, onCreate shows an error text instead of the print buttons.
 */
package com.lorbedex.oos.pos.app.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.bill.BillSearchFragment;
import com.lorbedex.oos.pos.app.service.EBillService;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.entity.EBill;
import com.lorbedex.oos.pos.entity.PaymentType;

import javax.inject.Inject;

public class RePrintBillActivity extends PosActivity implements BillSearchFragment.Listener {
    @InjectView(R.id.reprint_title) TextView title;
    @InjectView(R.id.reprint_commit) Button commitButton;
    @InjectView(R.id.reprint_expensesreceipt) Button expensesreceiptButton;
    @InjectView(R.id.reprint_error_text) TextView errorText;
    @InjectView(R.id.reprint_ebill_display) ImageView ebillButton;
    @InjectView(R.id.reprint_invoice) ImageView invoiceButton;
    @Inject EBillService ebillService;

    private BillSearchFragment getBillSearchFragment() {
        return (BillSearchFragment) getFragmentManager().findFragmentById(R.id.reprint_bill_search_fragment);
    }

    @Override
    public boolean confirmResults(String searchText, int totalCount) {
        // Both print buttons appear only when the search found at least one bill and a bill
        // printer is configured, so a search with 0 hits hides them.
        commitButton.setVisibility(totalCount > 0 && configManager.hasBillPrinter() ? View.VISIBLE : View.GONE);
        expensesreceiptButton.setVisibility(totalCount > 0 && configManager.hasBillPrinter() ? View.VISIBLE : View.GONE);
        errorText.setVisibility(View.GONE);
        return true;
    }

    /**
     * onBillSelected shows this button only when findEBill returns an entity for the selected
     * bill. Here the entity is looked up again, encoded to a string and rendered as a QR bitmap
     * for the dialog.
     */
    void showEbillQr() {
        Long billId = getBillSearchFragment().getSelectedBillId();
        EBill ebillEntity = ebillService.findEBill(billId);
        String ebillString = ebillService.encodeEBill(ebillEntity);
        Bitmap qrCode = ebillService.createQrCode(ebillString);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_payment_ebillqr, null);
        TextView descView = (TextView) dialogView.findViewById(R.id.dialog_display_ebill_desc);
        TypefaceHolder.applyTypeface(descView);
        // When the device configuration has this special parameter, it replaces the layout's
        // description text after unescapeNewlines.
        String specialParam = configManager.getDeviceConfiguration().specialParam("pos.ebill.qrdesc");
        if (specialParam != null) {
            descView.setText(DropshadowDynamicUtil.unescapeNewlines(specialParam));
        }
        ImageView imgView = (ImageView) dialogView.findViewById(R.id.dialog_display_ebill_qrcode);
        imgView.setImageBitmap(qrCode);
        // The engine is told about the e-bill while the dialog is open. The dismiss listener fires
        // the same event with null for both values when the dialog closes.
        posEngine.fireEBillCreated(billId, ebillString);
        AlertDialog.Builder bld = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        posEngine.fireEBillCreated(null, null);
                    }
                });
        AlertDialog dialog = bld.create();
        DialogUtil.showDialog(dialog, this);
    }

    void downloadInvoice() {
        Long billId = getBillSearchFragment().getSelectedBillId();
        Bill bill = posEngine.loadBill(billId);
        // Only the bill's paymentInfo goes to the download task, which runs on the thread pool
        // rather than the UI thread.
        DownloadInvoiceAsyncTask task = new DownloadInvoiceAsyncTask(this,
                getFragmentManager(),
                bill.paymentInfo);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBillSelected(Bill bill) {
        commitButton.setVisibility(bill != null && configManager.hasBillPrinter() ? View.VISIBLE : View.GONE);
        expensesreceiptButton.setVisibility(bill != null && configManager.hasBillPrinter() ? View.VISIBLE : View.GONE);
        errorText.setVisibility(View.GONE);
        EBill ebillEntity = bill != null ? ebillService.findEBill(bill.id) : null;
        if (ebillEntity != null) {
            ebillButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space for the e-bill icon in the layout, unlike
            // the other buttons.
            ebillButton.setVisibility(View.INVISIBLE);
        }
        // Invoice download is offered only for bills with PaymentType.INVOICE.
        invoiceButton.setVisibility(bill != null && bill.paymentType == PaymentType.INVOICE ? View.VISIBLE : View.GONE);
    }

    void closeActivity() {
        finish();
    }

    void reprintBill() {
        Long billId = getBillSearchFragment().getSelectedBillId();
        // With no selection the screen stays open and only a warning is logged.
        if (billId != null) {
            PrinterHelper.printBill(billId, false);
            // The activity closes as soon as the print task is queued, before the print has run.
            this.finish();
        } else {
            logger.warn("Trying to re-print without a bill!");
        }
    }

    void reprintExpensesReceipt() {
        Long billId = getBillSearchFragment().getSelectedBillId();
        if (billId != null) {
            PrinterHelper.printBill(billId, true);
            finish();
        } else {
            logger.warn("Trying to re-print without a bill!");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        posEngine.resume();

        setContentView(R.layout.activity_reprint_bill);
        ButterKnife.inject(this);

        BillSearchFragment fragment = getBillSearchFragment();
        fragment.setListener(this);
        TypefaceHolder.applyTypeface(title);
        // The later callbacks check the same setting, so without a bill printer neither print
        // button can appear on this screen.
        if (configManager.hasBillPrinter()) {
            commitButton.setVisibility(fragment.getSelectedBillId() != null ? View.VISIBLE : View.GONE);
            expensesreceiptButton.setVisibility(fragment.getSelectedBillId() != null ? View.VISIBLE : View.GONE);
            // The fragment made its first selection before the listener was set.
            if (fragment.getSelectedBillId() != null) {
                onBillSelected(posEngine.loadBill(fragment.getSelectedBillId()));
            }
        } else {
            // In this branch onCreate never calls onBillSelected, so the e-bill and invoice
            // buttons keep their layout visibility until the fragment reports a selection.
            logger.warn("Ended up in re-print bill activity without having a printer configured!");
            commitButton.setVisibility(View.GONE);
            expensesreceiptButton.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.error_noprinter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        posEngine.pause();
    }

    @Override
    protected void onResume() {
        // resume comes before super.onResume, while pause in onPause comes after super.onPause, so
        // the engine is active for the whole resumed state.
        posEngine.resume();

        super.onResume();
    }
}
