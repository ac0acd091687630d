/*
 * Shows the outcome of a charge to an online account card in a modal dialog and prints its
 * receipt. newInstance packs the card number, balances, amount, transaction id and creation time
 * into the arguments; onCreateDialog injects dependencies, binds the views and fills them from
 * those arguments. Without a connected TSE the print button and cash drawer are handled at once;
 * with one, a WaitForTseSignatureTask keeps OK and printing disabled until signing succeeds or
 * fails. printReceipt merges the arguments with stored payment-terminal receipts and TSE signature
 * records into an OnlineAccountCharge and sends it to the printer.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.common.util.ProgressListener;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.GuardedDialog;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.payment.PrinterHelper;
import com.lorbedex.oos.pos.app.payment.WaitForTseSignatureTask;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.OnlineAccountCharge;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.business.peripheral.PlainPrintable;
import com.lorbedex.oos.pos.business.setup.PosManager;
import com.lorbedex.oos.pos.comm.fiscal.TseUtil;
import com.lorbedex.oos.pos.entity.TransactionHeader;
import com.lorbedex.oos.pos.entity.TseSignature;
import com.lorbedex.oos.pos.entity.config.PayterminalReceipts;
import com.lorbedex.oos.pos.persist.common.PayterminalReceiptsDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.lorbedex.oos.pos.persist.common.TseSignatureDao;

import java.util.Date;

import javax.inject.Inject;

//dialog to display success status after online payment
public class OnlineAccountChargeSettledDialogFragment extends DialogFragment {

  @InjectView(R.id.onlineaccount_settled_cardno)
  TextView cardNoField;

  @InjectView(R.id.onlineaccount_settled_balanceOld)
  TextView balanceOldField;

  @InjectView(R.id.onlineaccount_settled_balanceNew)
  TextView balanceNewField;

  @InjectView(R.id.onlineaccount_settled_chargeAmount)
  TextView chargeAmountField;

  @InjectView(R.id.onlineaccountfinish_signature)
  TextView tseSigField;

  @Inject
  ConfigManager configManager;

  @Inject
  PosManager posManager;

  @Inject
  TransactionHeaderDao transactionHeaderDao;

  @Inject
  PayterminalReceiptsDao payterminalReceiptsDao;

  @Inject
  TseSignatureDao tseSignatureDao;

  @Inject
  TseService tseService;

  /**
   * Balances and amount arrive as display strings and are shown and printed unchanged. The
   * timestamp is taken here, so a receipt reprinted later still shows the moment the fragment was
   * created.
   */
  public static OnlineAccountChargeSettledDialogFragment newInstance(String cardNr, String balanceOld, String chargeAmount,
    String balanceNew, Long txId) {
    final OnlineAccountChargeSettledDialogFragment f = new OnlineAccountChargeSettledDialogFragment();
    final Bundle args = new Bundle();
    args.putString("cardNo", cardNr);
    args.putString("balanceOld", balanceOld);
    args.putString("chargeAmount", chargeAmount);
    args.putString("balanceNew", balanceNew);
    args.putLong("chargeTxId", txId);
    args.putSerializable("timestamp", new Date());
    f.setArguments(args);
    return f;
  }

  /**
   * Rebuilds the receipt data on every call and reads the current shift and booking date from
   * posManager at print time. It needs the injected fields, so it can run only after
   * onCreateDialog has injected them.
   */
  final void printReceipt() {
    final OnlineAccountCharge chargeData = new OnlineAccountCharge();
    chargeData.cardNumber = getArguments().getString("cardNo");
    chargeData.oldBalance = getArguments().getString("balanceOld");
    chargeData.newBalance = getArguments().getString("balanceNew");
    chargeData.chargeAmount = getArguments().getString("chargeAmount");
    chargeData.timestamp = (Date) getArguments().getSerializable("timestamp");
    chargeData.shiftId = posManager.getShiftId();
    chargeData.chargeTxId = getArguments().getLong("chargeTxId");
    chargeData.bookingDate = posManager.getBookingDate();

    // Data from Payterminal/OPI
    final PayterminalReceipts receipts = payterminalReceiptsDao
        .findPayterminalReceiptsByTxId(chargeData.chargeTxId);
    if (receipts != null) {
      chargeData.customerPayterminalReceipt = receipts.customerContent;
      chargeData.sellerPayterminalReceipt = receipts.sellerContent;

      // The seller copy is printed separately only when it has text and the device's
      // pos.opi.suppressSellerReceipt flag is off; the customer copy travels inside chargeData to
      // the main receipt.
      if (StringHelper.hasText(receipts.sellerContent)
          && !configManager.getDeviceConfiguration()
          .specialParamBool("pos.opi.suppressSellerReceipt")) {
        // when data is from OPI, we explicitly print the seller receipt
        PlainPrintable p = new PlainPrintable(receipts.sellerContent);
        // A receipt holding only whitespace is skipped, so no empty slip is printed.
        if (p.getText() != null && !p.getText().trim().isEmpty()) {
          PrinterHelper.printPlain(p);
        }
      }
    }

    /* data needed to print TSE - data
     * See 'PrinterHelper'
     */

    final String pubKey = tseService.getTimeFormat();
		/* Get TSE Data for Header */
    final TransactionHeader header = transactionHeaderDao.findById(chargeData.chargeTxId);
    // Two lookups with the same id: by header id for the start record and by transaction id for
    // the finish record. Either may be null when no signature was stored.
    final TseSignature tseBegin = tseSignatureDao.findTseSignatureByHeaderId(chargeData.chargeTxId);
    final TseSignature tseEnd = tseSignatureDao.findTseSignatureByTxId(chargeData.chargeTxId);

    if (tseBegin != null) {
      chargeData.tseAlgo = tseBegin.sigAlgo;
      chargeData.tseLogTimeFormat = tseBegin.tseLogTimeFormat;
      chargeData.tseStartTime = tseBegin.sigTimestamp;
      chargeData.tseTxNo = tseBegin.txNum;
      chargeData.clientId = tseBegin.clientId;
      chargeData.deviceId = header.deviceId;
      chargeData.tseError = tseBegin.error;
    }

    // The finish record's algorithm and time format override those from the start record. An error
    // already taken from the start record is kept, and the finish error fills it only when it is
    // empty.
    if (tseEnd != null) {
      chargeData.tseSigNo = tseEnd.sigNum;
      chargeData.tseEndTime = tseEnd.sigTimestamp;
      chargeData.tseProcessType = tseEnd.processType;
      chargeData.tseProcessData = tseEnd.processData;
      chargeData.tseAlgo = tseEnd.sigAlgo;
      chargeData.tseLogTimeFormat = tseEnd.tseLogTimeFormat;
      chargeData.tseSig = tseEnd.sigValue;
      chargeData.tseSerial = tseEnd.tseSerial;
      chargeData.tsePubKey = pubKey;
      if (chargeData.tseError == null)
        chargeData.tseError = tseEnd.error;
    }

    PrinterHelper.printChargeOnlineAccount(chargeData);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    ((PosApplication) getActivity().getApplication()).getObjectGraph().inject(this);
    final Dialog dialog = new GuardedDialog(getActivity());

    dialog.setContentView(R.layout.dialog_onlineaccountcharge_finish);
    // Runs after setContentView so the five annotated views already exist in the dialog; otherwise
    // the required-view lookup fails.
    ButterKnife.inject(this, dialog);
    dialog.setCanceledOnTouchOutside(false);

    final Bundle args = getArguments();

    dialog.setTitle(R.string.onlinepayment_charge_success);
    // Uses the platform's title view. The size is given in pixels because getDimension has already
    // converted the dimension resource to pixels.
    TextView tv = ((TextView) dialog.findViewById(android.R.id.title));
    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_gen30sp));

    cardNoField.setText(args.getString("cardNo"));
    balanceOldField.setText(args.getString("balanceOld"));
    chargeAmountField.setText(args.getString("chargeAmount"));
    balanceNewField.setText(args.getString("balanceNew"));
    final long chargeTxId = args.getLong("chargeTxId");

    final Button ok = (Button) dialog.findViewById(R.id.onlineaccountcharge_ok_button);
    DropshadowDynamicUtil.setButtonColor(ok, getResources().getColor(R.color.payment_button_paycard_bg));
    TypefaceHolder.applyEmphasisTypeface(ok);
    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closes the dialog and also finishes the hosting activity.
        dismiss();
        getActivity().finish();
      }
    });

    final Button printReceipt = (Button) dialog.findViewById(R.id.onlineaccountcharge_print_receipt_button);
    DropshadowDynamicUtil.setButtonColor(printReceipt,
        getResources().getColor(R.color.payment_button_discount_bg));
    TypefaceHolder.applyTypeface(printReceipt);

    // Without a TSE there is nothing to wait for, so the signature line is hidden and printing is
    // set up at once; the drawer opens in both printer cases.
    if (!tseService.isConnected()) {
      dialog.findViewById(R.id.onlineaccountfinish_signature).setVisibility(View.GONE);

      if (configManager.hasBillPrinter()) {
        final boolean autoPrint = configManager.getPrinterConfiguration().isAutoPrintReceipt();
        printReceipt.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            printReceipt();
          }
        });

        PrinterHelper.openDrawer();

        // With auto-print on, the receipt prints immediately and the button stays available for
        // more copies.
        if (autoPrint) {
          printReceipt();
        }
      } else {
        printReceipt.setEnabled(false);
        PrinterHelper.openDrawer();
      }
    } else {
      // Both buttons stay disabled until the task reports back, so the receipt can't be printed
      // and the flow can't be left before signing ends.
      tseSigField.setText("TSE: Beleg wird signiert...");
      ok.setEnabled(false);
      printReceipt.setEnabled(false);

      // A one-element array lets the anonymous listeners share the alert: the disable button's
      // handler stores it and the success handler dismisses it.
      final AlertDialog[] alertDialog = new AlertDialog[] { null };

      final Button disableTseButton = (Button) dialog
          .findViewById(R.id.onlineacchount_finish_sign_disabletse);
      disableTseButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          alertDialog[0] = TseUtil.createTseUnresponsiveDialog(getActivity(),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                disableTseButton.setEnabled(false);
                // Confirming records the disablement notice and wakes the worker so the pending
                // signing finishes. The button is disabled first so a second notice can't be sent.
                tseService.setDisablementNotice();
                // wake up TSE worker to process the notice and finish signing procedure soon
                tseService.wakeWorker();
              }
            });
          DialogUtil.showDialog(alertDialog[0], getActivity());
        }
      });

      final WaitForTseSignatureTask task = new WaitForTseSignatureTask(getActivity(), chargeTxId, false);
      // Hidden until signing has run long enough, as counted by the progress listener below.
      disableTseButton.setVisibility(View.INVISIBLE);
      task.setProgressListener(new ProgressListener<String>() {

        int progressCount = 0;
        @Override
        public void onProgress(String progress) {
          tseSigField.setText("TSE: Beleg wird signiert... (" + progress + ")");
          progressCount++;
          // Counts progress callbacks. With maxSigningSeconds at 10 the threshold is 10000, so the
          // button appears on the 101st callback, when 101 * 100 = 10100 exceeds it.
          if (progressCount * 100 > TseService.maxSigningSeconds * 1000) {
            disableTseButton.setVisibility(View.VISIBLE);
          }

        }
      });
      task.setTaskListener(new TaskListener<Long>() {
        @Override
        public void onSuccess(Long o) {
          // Handles both outcomes: a non-negative value is shown as the signature number, and a
          // negative one as a signing failure.
          ok.setEnabled(true);
          disableTseButton.setVisibility(View.INVISIBLE);
          if (alertDialog[0] != null)
            alertDialog[0].dismiss();
          tseSigField
              .setText(o >= 0 ? "TSE: Beleg wurde signiert (#" + o + ")" : "TSE-Störung! Beleg nicht signiert!");
          if (configManager.hasBillPrinter()) {
            printReceipt.setEnabled(true);
            // With auto-print the receipt prints now and the label already reads reprint.
            // Otherwise it reads print until the first click switches it.
            if (configManager.getPrinterConfiguration().isAutoPrintReceipt()) {
              printReceipt.setText(R.string.payment_reprint_receipt);
              printReceipt();
            } else
              printReceipt.setText(R.string.payment_print_receipt);
            printReceipt.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                printReceipt.setText(getString(R.string.payment_reprint_receipt));
                printReceipt();
              }
            });
            // The drawer opens only once the signing result is in, in both printer cases.
            PrinterHelper.openDrawer();
          } else {
            printReceipt.setEnabled(false);
            PrinterHelper.openDrawer();
          }
        }

        @Override
        public void onError(Exception e) {
          // A failed task is treated as an unsigned result, so the dialog still re-enables OK and
          // printing.
          onSuccess(-1L);
        }

      });
      task.execute();
    }
    return dialog;
  }
}
