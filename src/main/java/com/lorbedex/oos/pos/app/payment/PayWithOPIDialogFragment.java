/*
 * Runs an OPI card terminal payment as a non-cancelable dialog, for a bill payment, a post-void
 * refund or a plain online charge. The factories store mode, amount and bill id in the arguments.
 * onCreateDialog shows the title and amount. onStart checks that the host implements Listener,
 * works out the amount to charge, enforces the refund limit and starts one OPICardPaymentTask,
 * held in a static field so a recreated fragment does not start a second payment. onResume and
 * onPause publish the visible instance as activeFragment and register it for terminal display
 * text. When the task finishes it reports errors, dismisses whichever instance is showing and
 * hands the result to the activity through onPaymentResult.
 */
package com.lorbedex.oos.pos.app.payment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.peripheral.PlainPrintable;
import com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService;
import com.lorbedex.oos.pos.cardpayment.opi.service.TerminalMessage;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.PosMode;

import javax.inject.Inject;

import org.joda.money.BigMoney;

/**
 *
 * Dialog that runs a card payment via the OPI terminal. The hosting activity has to implement {@link Listener}.
 *
 */
public class PayWithOPIDialogFragment extends PosDialogFragment implements CardPaymentOPIService.TerminalOutputListener {
    /**
     * The constant name is stored in the arguments under "mode" and read back with valueOf, so
     * renaming a constant breaks fragments whose arguments hold the old name.
     */
    private enum Mode {
            /** payment of bill */
            Payment,
            /** return payment: bill is there, but the amount is negated */
            PostVoid,
            /** only amount */
            OnlineCharge
    }
    @Inject PosEngine posEngine;
    @Inject ConfigManager configManager;
    @Inject CardPaymentOPIService cardPaymentService;

    /**
     * These view fields are null until onCreateDialog calls ButterKnife.inject with the dialog.
     */
    @InjectView(R.id.paywithopi_cancel) Button cancelButton;
    @InjectView(R.id.paywithopi_total_gross) TextView totalGrossText;

    @InjectView(R.id.paywithopi_terminalmsg)
    TextView terminalMsgText;

    /** the single running payment task, shared across fragment instances. */
    static OPICardPaymentTask paymentTask = null;

    /** a flag indicating if this fragment has already started the payment task */
    private boolean paymentStarted = false;

    /**
     * get the limit for refund payments
     * @return the limit, or null if none is configured or it cannot be parsed
     */
    private BigMoney getMaxRefundAmount() {
        // Accepts either a single amount or keyed entries. With "*:EUR 50.00;1234:EUR 100.00", a
        // cashier with empNo 1234 gets EUR 100.00 and any other cashier gets EUR 50.00. A cashier
        // match returns at once, but the default applies only when no entry matches. A keyed value
        // with no ";" takes the single-amount branch, fails to parse and yields null.
        final String limitStr = configManager.getDeviceConfiguration().specialParam("pos.opi.maxRefundAmount");
        if( StringHelper.hasText(limitStr ) ){
            if( !limitStr.contains(";")) {
                try {
                    return BigMoney.parse(limitStr);
                } catch (Exception e) {
                    log.warn("failed parsing maxRefundAmount single '" + limitStr + "'", e);
                }
            } else {
                final Cashier cashier = posEngine.getActiveCashierOrRestaurant();
                BigMoney defaultLimit = null;
                // format: entries "key:amount" separated by ";", key "*" for the default or a cashier's empNo
                for(String line: limitStr.split(";") ){
                    final String[] parts = line.split(":");
                    // Entries without exactly one ":" are skipped silently, and a later "*" entry
                    // overwrites an earlier default.
                    if (parts.length == 2 && "*".equals(parts[0])) {
                        try {
                            defaultLimit = BigMoney.parse(parts[1]);
                        } catch (Exception e) {
                            log.warn("failed parsing maxRefundAmount default '" + line + "'", e);
                        }
                    }
                    if (parts.length == 2 && cashier != null && StringHelper.hasText(cashier.empNo) && cashier.empNo.equals(parts[0])) {
                        try {
                            return BigMoney.parse(parts[1]);
                        } catch (Exception e) {
                            log.warn("failed parsing maxRefundAmount empno '" + line + "'", e);
                        }
                    }
                }
                return defaultLimit;
            }
        }
        return null;
    }

    @Override
    public void onCashierDisplay(final String[] canvas) {
        // Terminal output arrives off the UI thread, so the text update is posted to the main
        // looper, where views may be changed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                terminalMsgText.setText(StringHelper.joinArrayWith(canvas, "\n"));
            }
        });
    }

    /**
     * Receipt text is not used here. The task copies the receipts from the terminal response into
     * the result instead.
     */
    @Override
    public void onReceiptPrinter(String[] canvas) {
    }

    @Override
    public void onPrinter(String[] canvas) {
    }

    /**
     * A null token means the payment failed or produced no result, and onPaymentResult ignores the
     * result in that case. A zero-amount payment gets a fixed token with no receipts.
     */
    public static class OpiPaymentResultWrapper {
        public String token;
        public BigMoney amount;
        public String customerReceipt;
        public String sellerReceipt;
    }

    /**
     * callback to listeners after opi payment has terminated.
     *
     * the hosting activity implements this to be told when the payment starts, finishes and succeeds.
     *
     */
    public interface Listener {
        /** called when the dialog starts the opi card payment */
        void onPaymentStarted();
        /** called after the opi card payment task returns */
        void onPaymentFinished();
        /** OPI payment succeeds */
        void onPaymentSuccess(BigMoney paymentAmount, String creditCardNumber, OpiPaymentResultWrapper resultWrapper, Bundle extraData );
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.fragment_pay_with_opi);
        // This must follow setContentView, otherwise the required view lookups find no views.
        ButterKnife.inject(this,dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable( false );

        // determine the mode and set the title
        final Bundle args = this.getArguments();
        // The arguments must hold a valid mode name: a missing or unknown value makes valueOf
        // throw.
        final Mode mode = Mode.valueOf( args.getString("mode") );
        dialog.setTitle(
                Mode.OnlineCharge != mode
                        ? getResources().getText(R.string.bill) + " " + args.getLong("billId")
                        : getResources().getText(R.string.onlinepayment_label_chanrgeamount)
        );
        // increase title text size
        setTitleTextSize( dialog, R.dimen.textsize_gen30sp );

        // The amount shown comes from the arguments, while onStart reloads the amount to charge
        // from the bill for Payment and PostVoid.
        BigMoney totalGross = (BigMoney) args.getSerializable("totalGross");

        // The label follows the sign of the money movement. A Payment of -12.00 shows the refund
        // label with 12.00. A PostVoid of 12.00 also shows the refund label, because onStart
        // negates it to -12.00 before charging.
        if( Mode.Payment == mode || Mode.OnlineCharge == mode ) {
            if (totalGross.isPositiveOrZero()) {
                totalGrossText.setText(getResources().getText(R.string.payment_total_gross) + " " + configManager.getMoneyFormatter().print(totalGross));
            } else {
                totalGrossText.setText(getResources().getText(R.string.payment_total_refund) + " " + configManager.getMoneyFormatter().print(totalGross.negated()));
            }
        }else{
            if (totalGross.isPositiveOrZero()) {
                totalGrossText.setText(getResources().getText(R.string.payment_total_refund) + " " + configManager.getMoneyFormatter().print(totalGross));
            } else {
                totalGrossText.setText(getResources().getText(R.string.payment_total_gross) + " " + configManager.getMoneyFormatter().print(totalGross.negated()));
            }
        }
        TypefaceHolder.applyTypeface(totalGrossText, cancelButton);

        // self checkout users can not cancel the payment
        if ( posEngine.isPosModeOneOf(PosMode.SelfCheckoutRetail) ) {
            cancelButton.setVisibility( View.GONE );
        }

        return dialog;
    }

    @Override
    public void onPause(){
        super.onPause();
        // activeFragment is non-null only while an instance is resumed. The background task relies
        // on this to know whether a dialog is visible.
        activeFragment = null;
        cardPaymentService.removeOutputListener(this );
    }

    @Override
    public void onResume(){
        super.onResume();
        activeFragment = this;
        // Registering here and removing in onPause means only the visible instance receives
        // terminal display text.
        cardPaymentService.addOutputListener(this );
    }

    /**
     * It is static so the shared payment task can reach whichever instance is currently visible,
     * even one recreated after the task started.
     */
    static PayWithOPIDialogFragment activeFragment = null;

    @Override
    public void onStart() {
        super.onStart();

        // The host is checked before any payment starts, because onStart ends by casting the
        // activity to Listener.
        if( ! (getActivity() instanceof Listener) ) {
            DialogHelper.makeToast(getActivity(), "not OPI enabled: " + getActivity().getClass(), Toast.LENGTH_LONG).show();
            log.error("not OPI enabled: " + getActivity().getClass());
            dismiss();
            return;
        }

        // determine the mode and the amount to pay
        final Bundle args = this.getArguments();
        final Mode mode = Mode.valueOf( args.getString("mode") );
        final BigMoney totalGross0;
        switch( mode ) {
            case Payment:
            case PostVoid:
                // For bill modes the amount charged is reloaded from the stored bill rather than
                // taken from the arguments.
                totalGross0 = posEngine.loadBill(args.getLong("billId")).totalGross;
                break;
            default:
                totalGross0 = (BigMoney) args.getSerializable("totalGross");
                break;
        }
        // A PostVoid bill of 20.00 is charged as -20.00, which is a refund.
        final BigMoney totalGross = Mode.PostVoid == mode ? totalGross0.negated() : totalGross0;

        // The limit applies to negative payments and online charges but never to post-voids. With
        // a limit of EUR 50.00, which becomes -50.00, a total of -60.00 is rejected and -40.00
        // goes ahead.
        if( totalGross.isNegative() && mode != Mode.PostVoid ) {
            BigMoney limit = getMaxRefundAmount();
            if (null != limit) {
                // a negative total must not be below the negated limit
                if (limit.isPositive()) {
                    limit = limit.negated();
                }
                if (totalGross.isLessThan(limit)) {
                    log.warn("OPI payment rejected due to maxRefundAmount: " + totalGross + " < " + limit);
                    DialogHelper.showMessageText(R.string.error_general_title, getString(R.string.payment_maxRefundViolated), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            PayWithOPIDialogFragment.this.dismiss();
                        }
                    }, getActivity());
                    return;
                }
            }
        }

        // start the async payment call - if it is not yet started
        if( null == paymentTask && !paymentStarted ) {
            paymentTask = new OPICardPaymentTask();
            paymentStarted = true;
            paymentTask.execute(totalGross);
        }

        ((Listener) getActivity()).onPaymentStarted();
    }

    /** called when user presses the cancel button to abort the OPI payment */
    public void cancelPayment() {
        // With no task running there is nothing to abort, so the visible dialog is only dismissed.
        // If no fragment is active either, the abort below runs anyway.
        if (null == paymentTask && null != activeFragment) {
            log.warn("Cancel payment with no active payment task. just dismissing dialog.");
            DialogUtil.dismissDialog(activeFragment.getDialog(), activeFragment.getActivity());
            return;
        }

        cancelButton.setEnabled(false);
        // The abort runs on its own thread so the UI thread is not held while the service talks to
        // the terminal.
        new Thread() {
            public void run() {
                try {
                    cardPaymentService.abort();
                } catch (Exception e) {
                    log.error("failed cancelling OPI payment", e);
                }
            }}.start();
    }

    /**
     * callback chain for each payment result.
     *
     *  the listener may be null if the activity has already gone
     *
     * @param result the OPI payment result
     * @param listener listener to handle success
     */
    public void onPaymentResult(final OpiPaymentResultWrapper result, final Listener listener ){
        // The amount reported comes from the arguments, and cardNumber is set only by
        // newCardInstance, so it is null for bill payments and post-voids. A result with no token
        // does nothing here, because the error was already shown by the task.
        final Bundle args = this.getArguments();
        final String creditCardNumber = args.getString("cardNumber");
        final BigMoney totalGross = (BigMoney) args.getSerializable("totalGross");
        if( null != result.token ) {
            // if there's a seller receipt print it out ...  unless the device has config not to ("pos.opi.suppressSellerReceipt")
            if( StringHelper.hasText(result.sellerReceipt) && !configManager.getDeviceConfiguration().specialParamBool("pos.opi.suppressSellerReceipt") ) {
                final PlainPrintable printable = new PlainPrintable( result.sellerReceipt );
                // A receipt made up only of whitespace is not printed.
                if( null != printable.getText() && ! printable.getText().trim().isEmpty() ) {
                    PrinterHelper.printPlain(printable);
                }
            }
            if(null != listener) {
                listener.onPaymentSuccess(totalGross, creditCardNumber, result, args);
            }else{
                log.error("paymentListenerActivity=null");
                // The payment went through but no activity can record it, so the user is warned
                // with a toast built on the application context.
                DialogHelper.makeToastFromResource(PosApplication.getInstance(), R.string.paymentOPISuccessPosFail, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * This is an inner class, so its callbacks act on the fragment that started it, which may be
     * detached by the time the task finishes.
     */
    private class OPICardPaymentTask extends AsyncTask<BigMoney, Void, OpiPaymentResultWrapper> {
        private Exception exception;
        private BigMoney amount;

        /**
         * runs the opi payment in the background.
         *
         * errors are not thrown, but caught and kept in an instance var for onPostExecute.
         */
        @Override
        protected OpiPaymentResultWrapper doInBackground(BigMoney... params) {
            // Tags the network traffic of this worker thread for Android traffic accounting.
            TrafficStats.setThreadStatsTag(0x73530002);
            this.amount = params[0];

            // A zero amount never contacts the terminal and returns before the wait loop, so it
            // completes at once.
            if (this.amount.isZero()) {
                log.info("payment zero always success");
                final OpiPaymentResultWrapper result = new OpiPaymentResultWrapper();
                result.token = "OPI:none:none:0:0:0";
                return result;
            }

            final OpiPaymentResultWrapper result = new OpiPaymentResultWrapper();

            try {
                log.info("payment starting (doInBackground)");
                final TerminalMessage response = cardPaymentService.pay(this.amount.toMoney());
                result.token = response.getOpiId();
                result.customerReceipt = StringHelper.joinArrayWith(response.getCustomerReceipt(), "\n");
                result.sellerReceipt = StringHelper.joinArrayWith(response.getSellerReceipt(), "\n");
                log.debug("payment success token=" + result.token);
            } catch (CardPaymentOPIService.TerminalNotConnectedException e) {
                log.error("Terminal is not connected", e);
                this.exception = e;
            } catch (CardPaymentOPIService.TerminalCommunicationException e) {
                this.exception = e;
            } catch (CardPaymentOPIService.CardPaymentException e) {
                log.error("Could not proceed with card payment", e);
                this.exception = e;
            }

            // wait (up to 65 tries of 500 ms) for a resumed dialog fragment,
            // trying to bring PaymentActivity to the front every 15 tries
            for( int tries = 65 ; ; ) {
                if (null != activeFragment) break;
                if (tries-- <= 0){
                    break;
                }
                if( tries % 5 == 0 ){
                    log.warn("we have NO payWithOPIDialogFragment yet. tries="+tries);
                }
                if (tries % 15 == 0) {
                    log.info("attempting to summon PaymentActivity at tries="+tries);
                    try {
                        Intent paymentPageIntent = new Intent(PosApplication.getInstance().getBaseContext(), PaymentActivity.class);
                        paymentPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PosApplication.getInstance().startActivity(paymentPageIntent);
                    } catch (Exception e) {
                        log.warn("failed: attempting to summon PaymentActivity at tries="+tries, e);
                    }
                }
                log.info("we have null payWithOPIDialogFragment tries="+tries);

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    log.warn("sleep interrupted!?", e);
                }
            }

            return result;
        }

        /**
         * Runs on the UI thread. The static task is cleared before any error is shown, so a new
         * payment can start even while the message is on screen.
         */
        protected void onPostExecute(OpiPaymentResultWrapper result) {
            final Listener activity = (Listener) PayWithOPIDialogFragment.this.getActivity();
            if( null != activity )
                activity.onPaymentFinished();

            paymentTask = null;
            if( null != this.exception ) {
                if( this.exception instanceof CardPaymentOPIService.CardPaymentException ) {
                    if( ((CardPaymentOPIService.CardPaymentException) this.exception).getResult() == TerminalMessage.Result.Loggedout) {
                        // Error messages use the resumed fragment's activity when there is one,
                        // and otherwise the application context.
                        DialogHelper.showMessageFromResource(R.string.error_pos_opi_failed, R.string.error_pos_opi_notloggedin,
                                ( activeFragment != null && activeFragment.isResumed()) ? activeFragment.getActivity() : PosApplication.getInstance() );
                    }
                    else {
                        TerminalMessage.Result resultCode = ((CardPaymentOPIService.CardPaymentException) this.exception).getResult();
                        // Falls back to the exception message when the terminal gave no result
                        // code.
                        String resultMsg = resultCode != null ? resultCode.toString() : this.exception.getMessage();
                        DialogHelper.showMessageText(R.string.error_pos_opi_failed, "" + resultMsg, null,
                                ( activeFragment != null && activeFragment.isResumed()) ? activeFragment.getActivity() : PosApplication.getInstance()  );
                    }
                }
                else {
                    DialogHelper.showMessageText(R.string.error_pos_opi_failed, this.exception.toString(), null,
                            ( activeFragment != null && activeFragment.isResumed()) ? activeFragment.getActivity() : PosApplication.getInstance()  );
                }
            }

            // The fragment dismissed is the one currently visible, which may be a different
            // instance from the one that started the task.
            final DialogFragment f = activeFragment;
            if( null != f ){
                DialogUtil.dismissDialog(f.getDialog(), f.getActivity() );
            }

            // pass thru result for null payment, for OPI payment, and for errors
            onPaymentResult( result, activity );
        }
    }

    /**
     * Creates an online charge for an amount only, with no bill id. The title shows the charge
     * label, and the card number is passed on to the success callback.
     */
    public static PayWithOPIDialogFragment newCardInstance(String cardNumber,  BigMoney totalGross) {
        final PayWithOPIDialogFragment instance = new PayWithOPIDialogFragment();

        final Bundle args = new Bundle();
        args.putString("cardNumber", cardNumber );
        args.putSerializable("totalGross", totalGross);
        args.putString("mode", Mode.OnlineCharge.name());

        instance.setArguments(args);
        instance.setCancelable( false );

        return instance;
    }


    /**
     * Creates a bill payment. The totalGross stored here is used for display and the success
     * callback, while the amount charged is reloaded from the bill.
     */
    public static PayWithOPIDialogFragment newPaymentInstance( final long billId, BigMoney totalGross) {
        final PayWithOPIDialogFragment instance = new PayWithOPIDialogFragment();

        final Bundle args = new Bundle();
        args.putLong("billId", billId);
        args.putSerializable("totalGross", totalGross);
        args.putString("mode", Mode.Payment.name());

        instance.setArguments(args);
        instance.setCancelable( false );

        return instance;
    }

    /**
     * The void reason is stored in the arguments, which reach the listener as extraData in
     * onPaymentSuccess.
     */
    public static PayWithOPIDialogFragment newPostVoidInstance( final long billId, BigMoney totalGross, final String reason) {
        final PayWithOPIDialogFragment instance = new PayWithOPIDialogFragment();

        final Bundle args = new Bundle();
        args.putLong("billId", billId);
        args.putSerializable("totalGross", totalGross);
        args.putString("mode", Mode.PostVoid.name());
        args.putString("voidReason", reason);

        instance.setArguments(args);
        instance.setCancelable( false );

        return instance;
    }



}
