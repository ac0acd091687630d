/*
 * Lets a cashier reverse an already settled bill. A bill search fragment supplies the selected
 * bill, the radio buttons pick the refund channel, and submitVoid either calls posEngine.voidBill
 * directly or opens a payment dialog or online task that leads to the void once the refund
 * succeeds. Dialog callbacks take the bill id and reason from the Bundle they return, and read the
 * cashier choice and bookAnew from the widgets at callback time. A BillVoidedEvent, received only
 * between onResume and onPause, opens the settled-payment dialog. posEngine is resumed in onCreate
 * and onResume and paused in onPause.
 */
package com.lorbedex.oos.pos.app.sale;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.comm.facades.PosPayOnlineRequestData;
import com.lorbedex.oos.comm.facades.PosPayOnlineResponseData;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.bill.BillSearchFragment;
import com.lorbedex.oos.pos.app.event.ActivityAwarePosEngineListener;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;
import com.lorbedex.oos.pos.app.payment.PayWithCardDialogFragment;
import com.lorbedex.oos.pos.app.payment.PayWithCashlogyDialogFragment;
import com.lorbedex.oos.pos.app.payment.PayWithCashmaticDialogFragment;
import com.lorbedex.oos.pos.app.payment.PayWithILogsTask;
import com.lorbedex.oos.pos.app.payment.PayWithOPIDialogFragment;
import com.lorbedex.oos.pos.app.payment.PayWithOnlineAccountTask;
import com.lorbedex.oos.pos.app.payment.PayWithSPaymentDialogFragment;
import com.lorbedex.oos.pos.app.payment.PayWithSiedlerkarteTask;
import com.lorbedex.oos.pos.app.payment.PaymentSettledDialogFragment;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.business.engine.VoidFailedException;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.PosCardPaymentType;
import com.lorbedex.oos.pos.entity.config.PosMode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.joda.money.BigMoney;
import org.joda.money.format.MoneyFormatter;

public class PostVoidActivity extends PosActivity implements
        ActivityAwarePosEngineListener,
        BillSearchFragment.Listener,
        PayWithCardDialogFragment.Listener,
        PayWithOPIDialogFragment.Listener,
        PayWithSPaymentDialogFragment.Listener,
        PayWithCashlogyDialogFragment.Listener,
        PayWithCashmaticDialogFragment.Listener {

    /**
     * Registered for BillVoidedEvent in onResume and unregistered in onPause, so this activity
     * only listens while it is in the foreground.
     */
    @Inject PosEngineEventDispatcher eventDispatcher;

    @InjectView(R.id.post_void_title) TextView title;
    @InjectView(R.id.post_void_commit) Button commitButton;
    @InjectView(R.id.post_void_cash) RadioButton cashButton;
    @InjectView(R.id.post_void_card) RadioButton cardButton;
    @InjectView(R.id.post_void_online) RadioButton onlineButton;
    @InjectView(R.id.post_void_error_text) TextView errorText;
    @InjectView(R.id.post_void_reason) EditText reasonField;
    @InjectView(R.id.postvoid_for_original) RadioButton inTheNameOfOriginalButton;
    @InjectView(R.id.postvoid_for_current) RadioButton inTheNameOfCurrentButton;
    @InjectView(R.id.postvoid_book_anew_checkbox) CheckBox bookAnewCheckBox;

    /**
     * Set once in onCreate: true only in the three multi-cashier restaurant modes when the active
     * cashier has TablesAllAccess. It gates the for-cashier panel, and while it is false every
     * void is made with forOriginalCashier=false.
     */
    private boolean hasAllTablesAccess = false;

    private BillSearchFragment getBillSearchFragment() {
        return (BillSearchFragment) getFragmentManager().findFragmentById(R.id.post_void_bill_search_fragment);
    }

    /**
     * Only BillVoidedEvent is handled. The total, received and change amounts are formatted with
     * the configured money formatter and shown with the payment details and the event's slot
     * number, so the confirmation comes from the engine event rather than from the code that
     * called voidBill.
     */
    @Override
    public void onEvent(PosEvent e) {
        if (e instanceof PosEvent.BillVoidedEvent) {
            PosEvent.BillVoidedEvent se = (PosEvent.BillVoidedEvent) e;
            Bill bill = se.getBill();
            MoneyFormatter moneyFormatter = configManager.getMoneyFormatter();
            PaymentSettledDialogFragment.newInstance(moneyFormatter.print(bill.totalGross),
                    moneyFormatter.print(bill.received),
                    moneyFormatter.print(bill.change),
                    bill.paymentType,
                    bill.paymentInfo,
                    bill.id,
                    se.getForSlotNumber()
            ).show(getFragmentManager(), "billVoidedDialog");
        }
    }

    @Override
    public void onPaymentResult(BigMoney billAmount, String billReference,
                                PayWithSPaymentDialogFragment.SPaymentPaymentResultWrapper result, Bundle billData) {
        // Adapts an SPayment result to the OPI wrapper so that onPaymentSuccess does the void:
        // reference becomes customerReceipt, receiptText becomes sellerReceipt, and successMessage
        // becomes the token passed to voidBill as payment info.
        PayWithOPIDialogFragment.OpiPaymentResultWrapper legacyResult = new PayWithOPIDialogFragment.OpiPaymentResultWrapper();
        legacyResult.amount = result.amount;
        legacyResult.customerReceipt = result.reference;
        legacyResult.sellerReceipt = result.receiptText;
        legacyResult.token = result.successMessage;
        onPaymentSuccess(billAmount, billReference, legacyResult, billData);
    }

    @Override
    public boolean confirmResults(String formatedResults, int count) {
        // Commit shows only when the search found at least one bill; a count of 0 hides it. Any
        // earlier error text is cleared.
        commitButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        errorText.setVisibility(View.GONE);
        return true;
    }

    @Override
    public void onPaymentStarted() {
        // Stops the inactivity void timer for the length of a device payment; onPaymentFinished
        // restarts it.
        stopInactivityVoidTimer();
    }

    @Override
    public void onBillSelected(Bill bill) {
        boolean billNotNull = bill != null;
        // Commit is hidden both for a null selection and for INVOICE bills.
        commitButton.setVisibility(billNotNull && bill.paymentType != PaymentType.INVOICE ? View.VISIBLE : View.GONE);
        errorText.setVisibility(View.GONE);
        // The online option is enabled and checked only for ONLINE bills, which is what
        // submitVoid's online branch requires. Card bills (CC, DC, PAYTERMINAL) and CASH bills
        // only pre-check their own button; other payment types leave the cash and card state as it
        // was.
        if (billNotNull && PaymentType.ONLINE == bill.paymentType) {
            onlineButton.setEnabled(true);
            onlineButton.setChecked(true);
        } else {
            onlineButton.setEnabled(false);
            onlineButton.setChecked(false);
        }
        if (billNotNull && (PaymentType.CC == bill.paymentType || PaymentType.DC == bill.paymentType || PaymentType.PAYTERMINAL == bill.paymentType)) {
            cardButton.setChecked(true);
        }
        if (billNotNull && PaymentType.CASH == bill.paymentType) {
            cashButton.setChecked(true);
        }

        // The panel is shown only when the bill's cashier differs by empNo from the active one.
        // For example, a bill by 17 with 42 active shows both names and defaults to the original
        // cashier (17). When hasAllTablesAccess is false the panel keeps the state set in
        // onCreate.
        if (hasAllTablesAccess) {
            if (billNotNull) {
                Cashier billCashier = configManager.findCashierByEmpNo(bill.cashierEmpNo);
                Cashier currentCashier = posEngine.getActiveCashierOrRestaurant();
                // If either cashier cannot be found (e.g. the bill's empNo is no longer
                // configured), the panel is hidden.
                if ((null != billCashier) && (null != currentCashier) && !billCashier.empNo.equals(currentCashier.empNo)) {
                    ButterKnife.findById(this, R.id.post_void_forcashier).setVisibility(View.VISIBLE);
                    inTheNameOfOriginalButton.setText(billCashier.name + " (" + billCashier.empNo + ")");
                    inTheNameOfOriginalButton.setChecked(true);
                    inTheNameOfCurrentButton.setText(currentCashier.name + " (" + currentCashier.empNo + ")");
                    inTheNameOfCurrentButton.setChecked(false);
                } else {
                    ButterKnife.findById(this, R.id.post_void_forcashier).setVisibility(View.INVISIBLE);
                }
            } else {
                ButterKnife.findById(this, R.id.post_void_forcashier).setVisibility(View.INVISIBLE);
            }
        }
    }

    void cancel() {
        finish();
    }

    /**
     * Checks run in order: a non-blank trimmed reason (otherwise a toast, focus on the field and
     * the keyboard), a selected bill id, a loadable bill, and isVoidable. The last three only log
     * and return, leaving the form as it is.
     */
    void submitVoid() {
        String voidReason = reasonField.getText().toString().trim();
        if (voidReason.isEmpty()) {
            DialogHelper.makeToastFromResource(this, R.string.error_post_void_reason_required, Toast.LENGTH_LONG).show();
            reasonField.requestFocus();
            PosActivity.showKeyboard(this);
            return;
        }
        Long billId = getBillSearchFragment().getSelectedBillId();
        if (billId == null) {
            logger.warn("Trying to post-void without a bill!");
            return;
        }
        Bill bill = posEngine.loadBill(billId);
        if (bill == null) {
            logger.warn("Trying to post-void with invalid bill id!");
            return;
        }
        if (!posEngine.isVoidable(billId)) {
            logger.warn("Trying to post-void unvoidable bill id!");
            return;
        }
        // Read here for the direct cash and online paths; the dialog paths read the widgets again
        // in their callbacks, so a change made in between takes effect there.
        final boolean forOriginalCashier = hasAllTablesAccess ? inTheNameOfOriginalButton.isChecked() : false;
        logger.info("void forOriginalCashier=" + forOriginalCashier);
        final boolean bookAnew = bookAnewCheckBox.isChecked();
        configManager.getMoneyFormatter();

        // Cash handling also applies whenever the card type is SumUp, whatever radio is checked;
        // onCreate disables the card option for SumUp.
        if (cashButton.isChecked() || configManager.getDeviceConfiguration().pos.posEngineConfiguration.cardPaymentType == PosCardPaymentType.SumUp) {
            try {
                // A Cashlogy device takes precedence over Cashmatic. Both dialogs get the bill id,
                // gross total and reason and lead to the void through a callback; only when
                // neither is configured is the bill voided immediately as CASH.
                if (PayWithCashlogyDialogFragment.isCashlogyConfigured(configManager)) {
                    PayWithCashlogyDialogFragment.newPostVoidFragment(bill.id, bill.totalGross, voidReason).show(getFragmentManager(), "payWithCashlogyDialog");
                } else if (PayWithCashmaticDialogFragment.isCashmaticConfigured(configManager)) {
                    PayWithCashmaticDialogFragment.newPostVoidInstance(bill.id, bill.totalGross, voidReason).show(getFragmentManager(), "payWithCashmaticDialog");
                } else {
                    posEngine.voidBill(billId, voidReason, PaymentType.CASH, null, null, null, forOriginalCashier, bookAnew, null, null);
                }
            } catch (VoidFailedException e) {
                errorText.setVisibility(View.VISIBLE);
                switch (e.getReason()) {
                    case ALREADY_VOIDED:
                        errorText.setText(R.string.error_post_void_already_voided);
                        break;

                    case PENDING_TX:
                        errorText.setText(R.string.error_post_void_pending_tx);
                        break;

                    default:
                        errorText.setText(R.string.error_post_void_other);
                        break;
                }
            }
        } else if (cardButton.isChecked() && configManager.getDeviceConfiguration().pos.posEngineConfiguration.cardPaymentType == PosCardPaymentType.OPI) {
            PayWithOPIDialogFragment.newPostVoidInstance(bill.id, bill.totalGross, voidReason)
                    .show(getFragmentManager(), "payWithOpiDialog");
        } else if (cardButton.isChecked() && configManager.getDeviceConfiguration().pos.posEngineConfiguration.cardPaymentType == PosCardPaymentType.SPayment) {
            PayWithSPaymentDialogFragment.createPostVoid(bill.id, bill.totalGross, voidReason)
                    .show(getFragmentManager(), "payWithSPaymentDialog");
        } else if (cardButton.isChecked() && (configManager.getDeviceConfiguration().pos.posEngineConfiguration.cardPaymentType == PosCardPaymentType.Manual)) {
            PayWithCardDialogFragment.newPostVoid(bill.id, bill.totalGross, voidReason).show(getFragmentManager(), "payWithCardDialog");
        } else if (onlineButton.isChecked() && bill.paymentType == PaymentType.ONLINE) {
            // With a Siedlerkarte JWT configured, the card number is the part of paymentInfo after
            // the SK-GH: prefix (SK-GH:1234 gives 1234). The negated gross, so 12.50 becomes
            // -12.50, is sent for the guthaben wallet, and the task is handed the bill id, reason
            // and flags.
            if (configManager.getDeviceConfiguration().specialParam("pos.siedlerkarte.jwt") != null) {
                Matcher m = Pattern.compile("SK-GH:(.*)").matcher(bill.paymentInfo);
                m.find();
                String skcn = m.group(1);
                final PayWithSiedlerkarteTask.SiedlerkarteRequestData data = new PayWithSiedlerkarteTask.SiedlerkarteRequestData();
                data.loyaltyCardNumber = skcn;
                data.posTxId = bill.globalBillId(configManager.getDeviceConfiguration().tenantId);
                data.grossValue = bill.totalGross.negated().getAmount().toString();
                data.wallet = PayWithSiedlerkarteTask.SiedlerkarteRequestData.Wallet.guthaben;
                new PayWithSiedlerkarteTask(this, getFragmentManager(), data).setBillContext(bill.id, voidReason, forOriginalCashier, bookAnew)
                        .execute(new PayWithSiedlerkarteTask.SiedlerkarteRequestData[0]);
            } else {
                // Otherwise the scan code from paymentInfo and the negated total go to the
                // online-account service, through the iLogs task when iLogs is configured.
                final PosPayOnlineRequestData requestData = new PosPayOnlineRequestData(bill.paymentInfo, bill.totalGross.negated(), bill.id);
                PosAsyncTask<PosPayOnlineRequestData, Void, PosPayOnlineResponseData> task = null;
                if (PayWithILogsTask.isILogsConfigured(configManager)) {
                    task = new PayWithILogsTask(this, getFragmentManager(), requestData);
                } else {
                    task = new PayWithOnlineAccountTask(this, getFragmentManager(), requestData);
                }
                // The bill is voided only after the service reports SUCCESS or SUCCESS_PREVIOUS;
                // any other status just logs and shows a failure toast, so the bill stays
                // unvoided.
                task.setTaskListener(new TaskListener<PosPayOnlineResponseData>() {
                    @Override
                    public void onSuccess(PosPayOnlineResponseData result) {
                        String toastMessage;
                        if (PosPayOnlineResponseData.Status.SUCCESS == result.status ||
                                PosPayOnlineResponseData.Status.SUCCESS_PREVIOUS == result.status) {
                            try {
                                posEngine.voidBill(requestData.billId, voidReason, PaymentType.ONLINE, requestData.scanCode,
                                        result.oldBalance, result.newBalance, forOriginalCashier, bookAnew, null, null);
                                toastMessage = getResources().getString(R.string.online_payment_success);
                            } catch (VoidFailedException e) {
                                toastMessage = getResources().getString(R.string.online_payment_generalfailure);
                                logger.error("alredy reimbursed but now we cannot void. should not happen.", e);
                            }
                        } else {
                            toastMessage = getResources().getString(R.string.online_payment_generalfailure);
                            logger.error("online payment for void resulted in " + result.status);
                        }
                        DialogHelper.makeToast(PostVoidActivity.this, toastMessage, Toast.LENGTH_LONG).show();
                    }


                    @Override
                    public void onError(Exception error) {
                        // The engine is resumed before the failure is reported; the bill is not
                        // voided on this path.
                        posEngine.resume();
                        String toastMessage = getResources().getString(R.string.online_payment_generalfailure);
                        logger.error("online payment for void failed", error);
                        DialogHelper.makeToast(PostVoidActivity.this, toastMessage, Toast.LENGTH_LONG).show();
                    }
                });
                // Runs on the thread-pool executor instead of AsyncTask's default serial one, so
                // the refund does not queue behind other tasks.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public void onPaymentFinished() {
        startInactivityVoidTimer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        posEngine.resume();
        // The content view must be set before ButterKnife.inject, and inject must run before any
        // view field or the search fragment is used.
        setContentView(R.layout.activity_post_void);

        ButterKnife.inject(this);
        BillSearchFragment billSearchFragment = getBillSearchFragment();
        billSearchFragment.setListener(this);

        TypefaceHolder.applyTypeface(new TextView[] {title});
        TypefaceHolder.setTypeface(cashButton, TypefaceHolder.Typefaces.Regular);
        TypefaceHolder.setTypeface(cardButton, TypefaceHolder.Typefaces.Regular);
        TypefaceHolder.setTypeface(onlineButton, TypefaceHolder.Typefaces.Regular);


        // Access is decided once, using the cashier active at creation.
        if (posEngine.isPosModeOneOf(PosMode.RestaurantMaster, PosMode.MultiCashierRestaurant, PosMode.MultiCashierBistro)) {
            if (posEngine.getActiveCashierOrRestaurant().may(Cashier.CashierPermission.TablesAllAccess)) {
                hasAllTablesAccess = true;
            }
        }
        ButterKnife.findById(this, R.id.post_void_forcashier).setVisibility(hasAllTablesAccess ? View.VISIBLE : View.INVISIBLE);
        // Card stays enabled only for Manual and OPI; SPayment and any other type match no case
        // and keep the state the layout gives.
        switch (configManager.getDeviceConfiguration().pos.posEngineConfiguration.cardPaymentType) {
            case None:
                cardButton.setEnabled(false);
                break;
            case SumUp:
                /*
                 * cash only. same as none.
                 */
                cardButton.setEnabled(false);
                break;
            case Manual:
            case OPI:
                cardButton.setEnabled(true);
                break;
        }
        // CardOnly mode disables cash and pre-checks card; other modes match no case and leave
        // both buttons as they are.
        switch (posEngine.getPaymentMode()) {
        case CardOnly:
            cashButton.setEnabled(false);
            cardButton.setChecked(true);
            break;
        }
        // Commit starts visible only if the fragment already has a selection; otherwise
        // onBillSelected or confirmResults reveal it.
        commitButton.setVisibility(billSearchFragment.getSelectedBillId() == null ? View.GONE : View.VISIBLE);
        // Colours the reason field on each edit as a hint only. submitVoid does the actual check,
        // trimming in the same way, so a reason of only spaces counts as empty.
        reasonField.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (reasonField.getText().toString().trim().isEmpty()) {
                    reasonField.setBackgroundColor(getResources().getColor(R.color.totalvoid_reason_bg_bad));
                } else {
                    reasonField.setBackgroundColor(getResources().getColor(R.color.totalvoid_reason_bg_good));
                }
            }
        });

        // Replays an existing selection so the form matches that bill's payment type and cashier
        // from the start.
        if (billSearchFragment.getSelectedBillId() != null) {
            onBillSelected(posEngine.loadBill(billSearchFragment.getSelectedBillId()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    @Override
    public void onPaidWithCashlogy(BigMoney totalAmount, BigMoney paidAmount, BigMoney changeAmount, Bundle billData) {
        try {
            final boolean forOriginalCashier = hasAllTablesAccess ? inTheNameOfOriginalButton.isChecked() : false;
            final boolean bookAnew = bookAnewCheckBox.isChecked();
            logger.info("void forOriginalCashier=" + forOriginalCashier);
            posEngine.voidBill(billData.getLong("billId"), billData.getString("voidReason"), PaymentType.CASH, null,
                    null, null, forOriginalCashier, bookAnew, null, null);
        } catch (VoidFailedException e) {
            DialogHelper.makeToastFromResource(this, R.string.paymentCashlogySuccessPosFail, Toast.LENGTH_LONG).show();
            ExceptionHelper.handleIllegalOperation(e, this);
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: listening stops and the engine is paused whenever the activity leaves
        // the foreground.
        eventDispatcher.unregisterListener(this);
        posEngine.pause();
    }

    @Override
    protected void onResume() {
        // The session is taken back before the base class resumes, paired with pause in
        // onPause.
        posEngine.resume();
        super.onResume();

        final PosEngineEventDispatcher dispatcher = eventDispatcher;
        dispatcher.registerListener(this, PosEvent.BillVoidedEvent.class);
    }

    @Override
    public void onPaymentTypeChosen(BigMoney amount, PaymentType type, Bundle context) {
        try {
            final boolean forOriginalCashier = hasAllTablesAccess ? inTheNameOfOriginalButton.isChecked() : false;
            final boolean bookAnew = bookAnewCheckBox.isChecked();
            logger.info("void forOriginalCashier=" + forOriginalCashier);
            posEngine.voidBill(context.getLong("billId"), context.getString("voidReason"), type, null,
                null, null, forOriginalCashier, bookAnew, null, null);
        } catch (VoidFailedException e) {
            final PosActivity activity = this;
            ExceptionHelper.handleIllegalOperation(e, activity);
        }
    }

    @Override
    public void onPaymentSuccess(BigMoney amount, String bookingRef, PayWithOPIDialogFragment.OpiPaymentResultWrapper result, Bundle context) {
        try {
            final boolean forOriginalCashier = hasAllTablesAccess ? inTheNameOfOriginalButton.isChecked() : false;
            final boolean bookAnew = bookAnewCheckBox.isChecked();
            logger.info("void forOriginalCashier=" + forOriginalCashier);
            posEngine.voidBill(
                context.getLong("billId"),
                context.getString("voidReason"),
                PaymentType.PAYTERMINAL,
                result.token,
                null, null, forOriginalCashier, bookAnew, result.customerReceipt, result.sellerReceipt);
        } catch (VoidFailedException e) {
            final PosActivity activity = this;
            ExceptionHelper.handleIllegalOperation(e, activity);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
