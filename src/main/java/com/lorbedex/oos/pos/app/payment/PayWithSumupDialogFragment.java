/*
 * Dialog shown while a SumUp card payment for a bill is pending. newInstance stores the bill id
 * and gross total as arguments, and onCreateDialog builds the non-cancelable dialog showing them.
 * Between onStart and onStop a background HandlerThread calls requestSumUpPayment, first after 5 s
 * and then every 1.5 s until stopPolling. Between onResume and onPause the fragment listens for
 * BillSettledEvent, which stops polling and closes it. The static activeInstance lets
 * showSumupFailure reach the started dialog.
 */
package com.lorbedex.oos.pos.app.payment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.PosEngineListener;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.entity.PaymentType;

import javax.inject.Inject;

import org.joda.money.BigMoney;

public class PayWithSumupDialogFragment extends PosDialogFragment implements PosEngineListener {
    /**
     * The listener is registered for this event type only.
     */
    final Class[] eventTypes = { PosEvent.BillSettledEvent.class};
    /**
     * Set in onStart and cleared in onStop, so it holds the most recently started instance or
     * null.
     */
    static PayWithSumupDialogFragment activeInstance=null;

    /**
     * Both fields are nulled by stopPolling; SumupRequestSender stops rescheduling once the
     * handler is null.
     */
    HandlerThread pollerThread=null;
    Handler pollerHandler=null;

    /**
     * Does nothing when no dialog is started. Otherwise it stops polling, closes the dialog and
     * shows an alert whose OK button calls notifyPaymentChanged. The instance is held in a local,
     * so a later reset of activeInstance doesn't affect the alert or its callback.
     */
    public static void showSumupFailure() {
        final PayWithSumupDialogFragment f=activeInstance;
        if (f!=null) {
            f.stopPolling();
            f.dismiss();
            new AlertDialog.Builder(f.getActivity())
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(R.string.paymentSumupWait)
                    .setMessage(f.getString(R.string.paymentSumupFailed))
                    .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                f.posEngine.notifyPaymentChanged();
                            } catch (IllegalPosOperationException t1) {
                                f.log.warn("failed to call fireBillChangedPayment", t1);
                            }
                        }
                    }).show();
        }
    }

    @Inject
    ConfigManager configManager;
    @InjectView(R.id.paywithsumup_total_gross)
    TextView totalGrossText;
    @InjectView(R.id.paywithsumup_commitanyway)
    Button commitAnywayButton;
    @InjectView(R.id.paywithsumup_cancel)
    Button cancelButton;
    @Inject
    PosEngine posEngine;
    @Inject
    PosEngineEventDispatcher eventDispatcher;

    /**
     * Cancelability is turned off here and again on the Dialog in onCreateDialog. totalGross goes
     * into the bundle as a Serializable.
     */
    static public PayWithSumupDialogFragment newInstance(final long billId, final BigMoney totalGross) {
        final PayWithSumupDialogFragment f = new PayWithSumupDialogFragment();
        final Bundle b = new Bundle();
        b.putLong("billId", billId);
        b.putSerializable("totalGross", totalGross);
        f.setArguments(b);
        f.setCancelable(false);
        return f;
    }

    @Override
    public void onEvent(final PosEvent t) {
        if (t instanceof PosEvent.BillSettledEvent) {
            stopPolling();
            dismiss();
        }
        if (t instanceof PosEvent.PaymentSumupRequestedEvent) {
            log.warn("PaymentSumupRequestedEvent "+((PosEvent.PaymentSumupRequestedEvent) t).getPaymentStatus());
        }
    }

    /*
     * Called by event firing from UI-thread context:
     */
    void onCancel(View view) {
        // Gives haptic feedback, then stops polling before dismissing, the same order as the other
        // exits.
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        stopPolling();
        dismiss();
    }
    void onCommitAnyway() {
        // Only the Yes button adds a SUMUP card payment with the reference "SumUp override"; No
        // does nothing. This fragment stays open either way until a BillSettledEvent arrives or
        // the user cancels.
        new AlertDialog.Builder(getActivity())
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.paymentSumupCommitAnyway)
                .setMessage(getString(R.string.paymentSumupCommitAnywayMessage))
                .setPositiveButton(R.string.paymentSumupCommitAnywayYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            posEngine.addCardPayment(PaymentType.SUMUP, "SumUp override", null, null);
                        } catch (IllegalPosOperationException t1) {
                            ExceptionHelper.handleIllegalOperation(t1, getActivity());
                        }
                    }
                })
                .setNegativeButton(R.string.paymentSumupCommitAnywayNo, null)
                .show();
    }



    void stopPolling() {
        // quit ends the looper and drops pending posts. Nulling pollerHandler stops a run already
        // in progress from posting the next one.
        if (pollerThread!=null) {
            pollerThread.quit();
        }
        pollerHandler=null;
        pollerThread=null;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Build the dialog and set up the button click handlers
        final Dialog d = new Dialog(getActivity());
        d.setContentView(R.layout.fragment_pay_with_sumup);
        ButterKnife.inject(this, d);

        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);

        final Bundle b = getArguments();
        // The title is the bill label followed by the billId argument.
        d.setTitle(getResources().getText(R.string.bill)+" "+b.getLong("billId"));
        setTitleTextSize(d, R.dimen.textsize_gen30sp);

        // The total is printed with the configured money formatter.
        totalGrossText.setText(getResources().getText(R.string.payment_total_gross)+" "+configManager.getMoneyFormatter().print((BigMoney)b.getSerializable("totalGross")));

        TypefaceHolder.applyTypeface(totalGrossText, cancelButton, commitAnywayButton);

        return d;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events are received only while the fragment is resumed.
        eventDispatcher.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        eventDispatcher.registerListener(this, eventTypes);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart creates a new thread and handler. The first request goes out 5000 ms later.
        pollerThread=new HandlerThread("SumupPaymentPoller");
        pollerThread.start();
        pollerHandler=new Handler(pollerThread.getLooper());
        pollerHandler.postDelayed(new SumupRequestSender(), 5000);
        activeInstance=this;
    }

    @Override
    public void onStop() {
        // Cleared before polling stops, so showSumupFailure no longer finds this instance.
        activeInstance=null;
        stopPolling();
        super.onStop();
    }

    /*
     * Consecutive attempts to request info from SumUp (on Pollerthread!)
     */
    class SumupRequestSender implements Runnable {
        @Override
        public void run() {
            // Runs on the poller thread.
            posEngine.requestSumUpPayment();
            log.debug("request sent - rescheduling");
            // The handler is read once into a local, so a stopPolling that runs between the null
            // check and the post cannot cause a NullPointerException.
            final Handler handler=pollerHandler;
            if (handler!=null) {
                handler.postDelayed(new SumupRequestSender(), 1500);
            }
        }
    }
}
