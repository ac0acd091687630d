/*
 * The fragment drives the sale screen's footer: it shows the bill's gross total and three buttons
 * (pay, pay immediately and OK). Their visibility comes from the engine's payment mode, its POS
 * mode and a device setting, and their enabled state follows the current bill and cashier. Engine
 * events and onResume refresh the footer through updateFooter. Each button handler first syncs
 * with the master when the engine is a client, using PosEngineClientSyncTask.isRunning to drop
 * taps during a running sync. It then either launches PaymentActivity, settles the bill inline or
 * closes the sale, and navigateAfterPayment decides where to go after an inline payment.
 */
package com.lorbedex.oos.pos.app.sale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.common.util.ProgressListener;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.ActivityRequestCode;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.PosEngineListenerFragment;
import com.lorbedex.oos.pos.app.base.SuccessOnlyTaskListener;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.payment.PaymentActivity;
import com.lorbedex.oos.pos.app.payment.PrinterHelper;
import com.lorbedex.oos.pos.app.payment.WaitForTseSignatureTask;
import com.lorbedex.oos.pos.app.service.EBillService;
import com.lorbedex.oos.pos.app.service.PosEngineClientPaymentTask;
import com.lorbedex.oos.pos.app.service.PosEngineClientSyncTask;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PaymentFailedException;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.business.engine.masterclient.ClientSyncRequestFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.MasterPaymentResponseFacade;
import com.lorbedex.oos.pos.business.engine.masterclient.MasterSyncResponseFacade;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.comm.fiscal.TseUtil;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.VoidType;
import com.lorbedex.oos.pos.entity.config.PaymentMode;

import java.math.BigDecimal;

import javax.inject.Inject;

import org.joda.money.BigMoney;

public class SaleBillFooterFragment extends PosEngineListenerFragment {
    /**
     * context, tseService and eBillService are set by the inject adapter after construction, so
     * they are still null inside the constructor.
     */
    @Inject
    Context context;

    @Inject
    TseService tseService;

    @Inject
    EBillService eBillService;

    /**
     * The view fields are set in onCreateView through ButterKnife.inject and are null before it
     * runs.
     */
    @InjectView(R.id.bill_total_gross_text)
    TextView totalGross;
    @InjectView(R.id.bill_total_gross_label)
    TextView totalLabel;
    @InjectView(R.id.pay_button)
    TextView payButton;
    @InjectView(R.id.payimmediate_button)
    TextView payImmediateButton;
    @InjectView(R.id.sale_ok)
    TextView okButton;

    public SaleBillFooterFragment() {
        // onEvent acts only on events that implement PosEvent.EventWithBill; the three classes
        // passed here go to the listener base class.
        super(PosEvent.SlotSwitchedEvent.class, PosEvent.BillChangedEvent.class, PosEvent.BillVoidedEvent.class);
    }

    /**
     * Called from onEvent and onResume. A null bill shows the configured zero amount and disables
     * both pay buttons, and a bill with no positions also disables them, so an empty sale cannot
     * be paid. OK depends only on an active cashier, not on the bill.
     */
    private void updateFooter(Bill currentBill) {
        // The Bill may really be NULL...!!
        BigMoney totalGross = null;

        if (currentBill != null) {
            totalGross = currentBill.totalGross;
        } else {
            totalGross = configManager.getPosEngineConfiguration().zero();
        }

        payButton.setEnabled(currentBill != null && !currentBill.positions.isEmpty());
        payImmediateButton.setEnabled(currentBill != null && !currentBill.positions.isEmpty());
        okButton.setEnabled(engine.getActiveCashier() != null);

        // The field totalGross is the TextView, while the local of the same name holds the amount,
        // hence this.totalGross.
        this.totalGross.setText(configManager.getMoneyFormatter().print(totalGross));
    }

    /**
     * engine.startPayment runs before the launch, so PaymentActivity opens with a payment already
     * under way. If the engine refuses with IllegalPosOperationException, the activity is not
     * started and the error is shown instead.
     */
    private void startPayment() {
        try {
            getActivity().findViewById(R.id.pay_button).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            engine.startPayment();

            // The result goes to the hosting activity under the PAYMENT request code, not to this
            // fragment.
            getActivity().startActivityForResult(new Intent(getActivity().getApplicationContext(), PaymentActivity.class), ActivityRequestCode.PAYMENT.getRequestCode());
        } catch (IllegalPosOperationException e) {
            ExceptionHelper.handleIllegalOperation(e, getActivity());
        }
    }

    /**
     * Runs after an inline immediate payment. With a current course the sale returns to that slot;
     * without one, the hosting activity finishes and the main screen opens.
     */
    private void navigateAfterPayment() {
        if (engine.getCurrentCourse() != null) {
            // A client syncs with the master first and switches to the slot only in onSuccess. The
            // return skips the finish below, so the sale screen stays open.
            if (engine.isClient()) {
                ClientSyncRequestFacade requestFacade = engine.asPosEngineClient().createSyncRequest();
                requestFacade.slot = engine.getCurrentCourse();

                PosEngineClientSyncTask syncTask = new PosEngineClientSyncTask(getActivity(), getFragmentManager(),
                        configManager, requestFacade);

                syncTask.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {
                    @Override
                    public void onSuccess(MasterSyncResponseFacade responseFacade) {
                        try {
                            engine.switchToSlot(engine.getCurrentCourse());
                        } catch (IllegalPosOperationException ex) {
                            ExceptionHelper.handleIllegalOperation(ex, getActivity());
                        }
                    }
                });

                syncTask.execute();

                return;
            }

            try {
                engine.switchToSlot(engine.getCurrentCourse());

                // If no cashier is active after the switch, the active cashier or restaurant is
                // logged on before navigating back.
                if (engine.getActiveCashier() == null) {
                    engine.logonCashierToSlot(engine.getActiveCashierOrRestaurant());
                }

                navigateTo(SaleActivity.class);

                return;
            } catch (IllegalPosOperationException ex) {
                // After this error the method navigates to SaleActivity and then still falls
                // through to finish the activity and open the main screen below.
                log.error("failed post-payment in sticky-table mode", ex);

                navigateTo(SaleActivity.class);
            }

        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();

            // A detached fragment has no activity, so it navigates to SaleActivity instead of
            // finishing.
            openMainScreen();
        } else {
            navigateTo(SaleActivity.class);
        }
    }

    /**
     * Click target of the pay button. A client must sync its bill to the master first, and
     * startPayment runs only from onSuccess, so a failed sync leaves the sale as it was. The
     * isRunning check drops taps while a sync is in progress.
     */
    public void proceedToPayment() {
        if (engine.isClient()) {
            if (PosEngineClientSyncTask.isRunning()) {
                return;
            }

            ClientSyncRequestFacade requestFacade = engine.asPosEngineClient().createSyncRequest();

            PosEngineClientSyncTask syncTask = new PosEngineClientSyncTask(getActivity(), getActivity().getFragmentManager(),
                    configManager, requestFacade);

            syncTask.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {
                @Override
                public void onSuccess(MasterSyncResponseFacade responseFacade) {
                    startPayment();
                }
            });

            syncTask.execute();

            return;
        }

        startPayment();
    }

    @Override
    public void onEvent(PosEvent event) {
        // Only events carrying a bill update the footer; any other event is ignored.
        if (event instanceof PosEvent.EventWithBill) {
            Bill currentBill;
            if (event instanceof PosEvent.BillVoidedEvent) {
                PosEvent.BillVoidedEvent voidEvent = (PosEvent.BillVoidedEvent) event;
                // don't print kitchen bill for cancelled bills...
                if (voidEvent.getVoidType() != VoidType.POST_BILLING && !voidEvent.getBill().isVoidBill) {
                    PrinterHelper.printKitchenTickets(voidEvent.getBill().id, voidEvent.getForSlotNumber());
                }
                // After a void the footer shows whatever bill the engine now holds, possibly null,
                // rather than the voided one.
                currentBill = engine.getCurrentBill();
            } else {
                currentBill = ((PosEvent.EventWithBill) event).getBill();
            }
            updateFooter(currentBill);
        }
    }

    /**
     * Click target of the OK button, which onCreateView shows only in the bistro modes. It uses
     * the same client sync guard as proceedToPayment and ends in completeSale.
     */
    public void saleOk() {
        if (engine.isClient()) {
            if (PosEngineClientSyncTask.isRunning()) {
                return;
            }

            ClientSyncRequestFacade requestFacade = engine.asPosEngineClient().createSyncRequest();

            PosEngineClientSyncTask syncTask = new PosEngineClientSyncTask(getActivity(), getActivity().getFragmentManager(),
                    configManager, requestFacade);

            syncTask.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {
                @Override
                public void onSuccess(MasterSyncResponseFacade responseFacade) {
                    completeSale();
                }
            });

            syncTask.execute();

            return;
        }

        completeSale();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale_bill_footer, container, false);
        ButterKnife.inject(this, view);

        // Detailed shows only pay; ImmediateCash and Exact show only immediate pay; the two
        // combined modes show both. The two card modes show both and relabel immediate pay as a
        // card button in bold. An unknown mode only logs, leaving the layout's own visibility.
        switch (engine.getPaymentMode()) {
            case Detailed:
                payButton.setVisibility(View.VISIBLE);
                payImmediateButton.setVisibility(View.GONE);
                break;
            case ImmediateCash:
            case Exact:
                payButton.setVisibility(View.GONE);
                payImmediateButton.setVisibility(View.VISIBLE);
                break;
            case DetailedAndImmediateCash:
            case DetailedAndExact:
                payButton.setVisibility(View.VISIBLE);
                payImmediateButton.setVisibility(View.VISIBLE);
                break;
            case DetailedAndCard:
                payButton.setVisibility(View.VISIBLE);
                payImmediateButton.setText(getResources().getText(R.string.payImmediateCard));
                TypefaceHolder.setTypeface(payImmediateButton, TypefaceHolder.Typefaces.Bold);
                payImmediateButton.setVisibility(View.VISIBLE);
                break;
            case CardOnly:
                payButton.setVisibility(View.VISIBLE);
                payImmediateButton.setText(getResources().getText(R.string.payImmediateCard));
                TypefaceHolder.setTypeface(payImmediateButton, TypefaceHolder.Typefaces.Bold);
                payImmediateButton.setVisibility(View.VISIBLE);
                break;
            default:
                log.warn("unknown PaymentMode " + engine.getPaymentMode());
        }

        // This device setting overrides the payment mode: with no current course, immediate pay is
        // hidden even if the switch above showed it.
        if (configManager.getDeviceConfiguration().specialParamBool("pos.sale.stickySlots.immediateOnly") &&
                engine.getCurrentCourse() == null) {
            log.info("disabled immediate payment on nonsticky slot");

            payImmediateButton.setVisibility(View.GONE);
        }

        // OK shows only in the bistro modes; a POS mode not listed here keeps the layout's
        // visibility.
        switch (engine.getPosMode()) {
            case SelfCheckoutRetail:
            case SingleCashierRetail:
            case MultiCashierRetail:
                okButton.setVisibility(View.GONE);
                break;

            case SingleCashierCounter:
            case MultiCashierCounter:
            case SingleCashierSingleBill:
                okButton.setVisibility(View.GONE);
                break;

            case SingleCashierBistro:
            case MultiCashierBistro:
                okButton.setVisibility(View.VISIBLE);
                break;
        }

        TypefaceHolder.applyTypeface(totalGross);
        TypefaceHolder.applyTypeface(totalLabel);
        TypefaceHolder.setTypeface(payButton, TypefaceHolder.Typefaces.Bold);
        TypefaceHolder.applyTypeface(payImmediateButton);
        TypefaceHolder.applyTypeface(okButton);

        DropshadowDynamicUtil.setButtonColor(payButton, getResources().getColor(R.color.sale_payment_button_bg));
        DropshadowDynamicUtil.setButtonColor(payImmediateButton, getResources().getColor(R.color.payment_button_paycash_bg));
        DropshadowDynamicUtil.setButtonColor(okButton, getResources().getColor(R.color.payment_button_paycard_bg));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The engine's bill is re-read on every resume instead of waiting for the next bill event.
        updateFooter(engine.getCurrentBill());

        // A current course hides OK on every resume, overriding the bistro rule from onCreateView.
        if (engine.getCurrentCourse() != null) {
            ButterKnife.findById(getActivity(), R.id.sale_ok).setVisibility(View.GONE);
        }
    }

    /**
     * Ends the sale without payment. Kitchen tickets print only when not a client. The bill is
     * then closed, unassigned cashiers dropped and the slot left before the main screen opens.
     * SaleActivity closes itself through closeSale, which stops its events before it finishes.
     */
    public void completeSale() {
        try {
            Bill currentBill = engine.getCurrentBill();
            // Clients skip kitchen printing; the ticket's slot index is looked up from the bill
            // id.
            if (!engine.isClient() && currentBill != null) {
                Integer forSlotListIndex = engine.findSlotIndexOfBill(currentBill.id);
                PrinterHelper.printKitchenTickets(currentBill.id, forSlotListIndex);
            }

            Activity activity = getActivity();
            // closeSale is used when SaleActivity hosts the fragment and any other host is
            // finished. With no host neither happens, but the engine cleanup below still runs.
            if (activity != null && activity instanceof SaleActivity) {
                ((SaleActivity) getActivity()).closeSale();
            } else if (activity != null) {
                getActivity().finish();
            }

            // The bill is closed before the slot is left. An IllegalPosOperationException at any
            // step skips the remaining steps, including openMainScreen, and is shown to the user.
            engine.forceCloseBill();
            engine.clearUnassignedCashiers();
            engine.switchToNoSlot();
            openMainScreen();
        } catch (IllegalPosOperationException e) {
            ExceptionHelper.handleIllegalOperation(e, getActivity());
        }
    }

    /**
     * Click target of the immediate-pay button. Clients sync first and then act by payment mode.
     * Non-client Exact and card modes open PaymentActivity, and the remaining non-client modes
     * settle the whole bill here without opening it.
     */
    public void payImmediate() {
        try {
            getActivity().findViewById(R.id.payimmediate_button).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            if (engine.isClient()) {
                // A running sync drops the tap. In client mode, a payment mode outside the three
                // pairs below does nothing.
                if (PosEngineClientSyncTask.isRunning()) {
                    return;
                }

                // Client cash path: after the sync succeeds, a CASH payment request goes to the
                // master, and navigateAfterPayment runs once the master answers.
                if (engine.getPaymentMode() == com.lorbedex.oos.pos.entity.config.PaymentMode.ImmediateCash ||
                        engine.getPaymentMode() == PaymentMode.DetailedAndImmediateCash) {
                    ClientSyncRequestFacade requestFacade = engine.asPosEngineClient().createSyncRequest();
                    PosEngineClientSyncTask syncTask = new PosEngineClientSyncTask(getActivity(), getActivity().getFragmentManager(),
                            configManager, requestFacade);
                    syncTask.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {
                        @Override
                        public void onSuccess(MasterSyncResponseFacade responseFacade) {
                            try {
                                engine.startCardPayment();
                                PosEngineClientSyncTask.clearRunning();
                                PosEngineClientPaymentTask paymentTask = new PosEngineClientPaymentTask(getActivity(),
                                        getActivity().getFragmentManager(), configManager,
                                        engine.asPosEngineClient().createPaymentRequest(PaymentType.CASH));
                                paymentTask.setTaskListener(new SuccessOnlyTaskListener<MasterPaymentResponseFacade>() {
                                    @Override
                                    public void onSuccess(MasterPaymentResponseFacade responseFacade) {
                                        log.warn("After client immediate payment:" + responseFacade);
                                        navigateAfterPayment();
                                    }
                                });
                                paymentTask.execute();
                            } catch (Exception exception) {
                                log.error("failed executing payment after sync", exception);
                            }
                        }
                    });
                    syncTask.execute();
                } else if (engine.getPaymentMode() == PaymentMode.Exact ||
                        engine.getPaymentMode() == PaymentMode.DetailedAndExact) {
                    ClientSyncRequestFacade requestFacade = engine.asPosEngineClient().createSyncRequest();
                    PosEngineClientSyncTask syncTask = new PosEngineClientSyncTask(getActivity(), getActivity().getFragmentManager(),
                            configManager, requestFacade);
                    syncTask.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {
                        @Override
                        public void onSuccess(MasterSyncResponseFacade responseFacade) {
                            try {
                                engine.startCardPayment();
                                getActivity().startActivityForResult(new Intent(getActivity().getApplicationContext(),
                                        PaymentActivity.class), ActivityRequestCode.PAYMENT.getRequestCode());
                            } catch (Exception exception) {
                                log.error("failed executing payment after sync", exception);
                            }
                        }
                    });
                    syncTask.execute();
                } else if (engine.getPaymentMode() == PaymentMode.CardOnly ||
                        engine.getPaymentMode() == PaymentMode.DetailedAndCard) {
                    ClientSyncRequestFacade requestFacade = engine.asPosEngineClient().createSyncRequest();
                    PosEngineClientSyncTask syncTask = new PosEngineClientSyncTask(getActivity(), getActivity().getFragmentManager(),
                            configManager, requestFacade);
                    syncTask.setTaskListener(new SuccessOnlyTaskListener<MasterSyncResponseFacade>() {
                        @Override
                        public void onSuccess(MasterSyncResponseFacade responseFacade) {
                            try {
                                engine.startCashPayment();
                                getActivity().startActivityForResult(new Intent(getActivity().getApplicationContext(),
                                        PaymentActivity.class), ActivityRequestCode.PAYMENT.getRequestCode());
                            } catch (Exception exception) {
                                log.error("failed starting card payment after sync", exception);
                            }
                        }
                    });
                    syncTask.execute();
                }
            } else {
                if (engine.getPaymentMode() == PaymentMode.Exact ||
                        engine.getPaymentMode() == PaymentMode.DetailedAndExact) {
                    engine.startCardPayment();
                    getActivity().startActivityForResult(new Intent(getActivity().getApplicationContext(),
                            PaymentActivity.class), ActivityRequestCode.PAYMENT.getRequestCode());
                } else if (engine.getPaymentMode() == PaymentMode.CardOnly ||
                        engine.getPaymentMode() == PaymentMode.DetailedAndCard) {
                    engine.startCashPayment();
                    getActivity().startActivityForResult(new Intent(getActivity().getApplicationContext(),
                            PaymentActivity.class), ActivityRequestCode.PAYMENT.getRequestCode());
                } else {
                    // The remaining modes in non-client mode, such as ImmediateCash, record the
                    // full gross amount as received and pay it in one step.
                    engine.startPayment();
                    final Bill currentBill = engine.getCurrentBill();
                    // Without a bill or total the method returns before any money is recorded.
                    if (currentBill == null || currentBill.totalGross == null) {
                        log.warn("no bill in immediate payment. probably race condition,");
                        return;
                    }
                    // The slot index is captured before payInFull and kept final so the TSE
                    // callback below can use it for kitchen tickets.
                    final int forSlotListIndex = engine.findSlotIndexOfBill(currentBill.id);

                    // A negative total is recorded as zero received: a total of -4.50 records 0,
                    // while a total of 12.80 records 12.80.
                    BigDecimal paidGross = currentBill.totalGross.getAmount();
                    if (paidGross.compareTo(BigDecimal.ZERO) < 0) {
                        engine.replaceReceivedMoney(BigDecimal.ZERO);
                    } else {
                        engine.replaceReceivedMoney(paidGross);
                    }

                    engine.payInFull();

                    // Without a connected TSE, drawer, receipt, e-bill, kitchen tickets and toast
                    // run at once; with one, they wait for the bill's signature.
                    if (!tseService.isConnected()) {
                        PrinterHelper.openDrawer();
                        if (configManager.isAutoPrintReceipt()) {
                            PrinterHelper.printBill(currentBill.id, false);
                        }

                        if (configManager.isEBillEnabled()) {
                            eBillService.generateEBillCode(getActivity(), currentBill.id);
                        }

                        PrinterHelper.printKitchenTickets(currentBill.id, forSlotListIndex);

                        DialogHelper.makeToast(getActivity(),
                                getResources().getString(R.string.paymentImmediateDone, configManager.getMoneyFormatter().print(currentBill.totalGross)),
                                Toast.LENGTH_LONG).show();
                        navigateAfterPayment();
                    } else {
                        final WaitForTseSignatureTask signatureTask = new WaitForTseSignatureTask(getActivity(),
                                getFragmentManager(), currentBill.id, true);
                        // A one-element array lets the anonymous listeners share and replace the
                        // dialog reference, which a captured final local could not.
                        final AlertDialog[] showingDialog = {null};
                        signatureTask.setProgressListener(new ProgressListener<String>() {
                            int progressTicks;
                            boolean warningShown;

                            @Override
                            public void onProgress(String info) {
                                // Each progress call adds one tick, and the test compares ticks ×
                                // 100 with maxSigningSeconds × 1000. With maxSigningSeconds of 5,
                                // the 51st tick (5100 > 5000) shows the warning, and only once
                                // while it is up.
                                if (++progressTicks * 100 > TseService.maxSigningSeconds * 1000 && !warningShown) {
                                    warningShown = true;
                                    showingDialog[0] = TseUtil.createTseUnresponsiveDialog(getActivity(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Choosing the dialog's button records the disablement
                                            // notice on the TSE service.
                                            tseService.setDisablementNotice();
                                        }
                                    });
                                    showingDialog[0].setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // Dismissing resets the count, so the warning can
                                            // appear again after another full run of ticks.
                                            progressTicks = 0;
                                            warningShown = false;
                                        }
                                    });
                                    DialogUtil.showDialog(showingDialog[0], getActivity());
                                }
                            }
                        });
                        signatureTask.setTaskListener(new TaskListener<Long>() {
                            @Override
                            public void onSuccess(Long result) {
                                // Closes the unresponsive-TSE warning if it was shown before the
                                // signature arrived.
                                if (showingDialog[0] != null) {
                                    showingDialog[0].dismiss();
                                }
                                PrinterHelper.openDrawer();
                                if (configManager.isAutoPrintReceipt()) {
                                    PrinterHelper.printBill(currentBill.id, false);
                                }

                                if (configManager.isEBillEnabled()) {
                                    eBillService.generateEBillCode(getActivity(), currentBill.id);
                                }

                                PrinterHelper.printKitchenTickets(currentBill.id, forSlotListIndex);

                                // The application instance is used instead of getActivity(), so
                                // the toast does not depend on the fragment still being attached
                                // when the task ends.
                                DialogHelper.makeToast(PosApplication.getInstance(),
                                        PosApplication.getInstance().getResources().getString(R.string.paymentImmediateDone,
                                                configManager.getMoneyFormatter().print(currentBill.totalGross)),
                                        Toast.LENGTH_LONG).show();
                                navigateAfterPayment();
                            }

                            @Override
                            public void onError(Exception exception) {
                                log.error("TSE signature failed after immediate payment", exception);
                                // A failed signature is logged and then handled like a success, so
                                // drawer, prints and navigation still happen.
                                onSuccess(null);
                            }
                        });
                        signatureTask.execute();

                    }
                }
            }
        } catch (IllegalPosOperationException e) {
            ExceptionHelper.handleIllegalOperation(e, getActivity());
            // When the engine refuses, a payment already started is cancelled so the engine is not
            // left with an active payment.
            if (engine.isPaymentActive()) {
                try {
                    engine.cancelPayment();
                } catch (IllegalPosOperationException illegalEx) {
                    log.error("failed trying to cancel payment in sale error handling", illegalEx);
                }
            }
        } catch (PaymentFailedException e) {
            // A failed payment is shown with its detail, then the engine's payment is cancelled.
            ExceptionHelper.showErrorWithDetail(e, "Payment via Cash failed", R.string.payment_failed, getActivity());
            try {
                engine.cancelPayment();
            } catch (IllegalPosOperationException cancelEx) {
            }
        }
    }
}
