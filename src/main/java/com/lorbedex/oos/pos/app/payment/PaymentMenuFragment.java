/*
 * Payment screen with the payment buttons, displays for the total and the received amount, and a
 * numpad. Building the view binds the views and sets which payment buttons are enabled, based on
 * engine settings and the cashier's rights. If a bill is open, it also creates four
 * PaymentComponentHandler parts that are injected, view-bound and attached to the activity.
 * Bill-changed and bill-settled events are forwarded to these handlers, and onDestroyView detaches
 * and unbinds them. onResume locks the numpad for negative bills or configured cash devices, and
 * it settles a payment the engine has pending.
 */
package com.lorbedex.oos.pos.app.payment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosEngineListenerFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.service.PosEngineClientPaymentTask;
import com.lorbedex.oos.pos.app.service.PosEngineClientSyncTask;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PaymentFailedException;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.config.Cashier;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * Es wurden Buttons, Texte und TextViews fuer die Bezahloptionen erstellt.
 * Weiterhin wurden hier die grossen Buttons fuer die Eintragung der Summe
 * von 1-9, der genauen Summe, der runden Summe und des Loeschbuttons erstellt
 *
 * Payment / Numpad
 */
public class PaymentMenuFragment extends PosEngineListenerFragment
{
    /**
     * Handlers for the current view. The set is filled only in onCreateView when a bill exists and
     * emptied in onDestroyView.
     */
    private final Set handlers = new HashSet(); // PaymentComponentHandler

    /**
     * Set through the members adapter, together with the parent's fields.
     */
    @Inject
    Context context;

    @InjectView(R.id.payment_button_pay_cash)
    Button payCashButton;
    @InjectView(R.id.payment_button_pay_card)
    Button payCardButton;
    @InjectView(R.id.payment_button_discount)
    Button payDiscountButton;
    @InjectView(R.id.payment_button_invoice)
    Button payInvoiceButton;
    @InjectView(R.id.payment_button_takeaway)
    Button payTakeawayButton;
    @InjectView(R.id.payment_button_inhouse)
    Button payInhouseButton;

    @InjectView(R.id.payment_total_gross_text)
    TextView totalGross;
    @InjectView(R.id.payment_total_gross_label)
    TextView totalGrossLabel;
    @InjectView(R.id.payment_amount_received_text)
    TextView receivedAmount;
    @InjectView(R.id.payment_amount_received_label)
    TextView receivedAmountLabel;

    @InjectView(R.id.numpad_button_1)
    TextView numpad1;
    @InjectView(R.id.numpad_button_2)
    TextView numpad2;
    @InjectView(R.id.numpad_button_3)
    TextView numpad3;
    @InjectView(R.id.numpad_button_4)
    TextView numpad4;
    @InjectView(R.id.numpad_button_5)
    TextView numpad5;
    @InjectView(R.id.numpad_button_6)
    TextView numpad6;
    @InjectView(R.id.numpad_button_7)
    TextView numpad7;
    @InjectView(R.id.numpad_button_8)
    TextView numpad8;
    @InjectView(R.id.numpad_button_9)
    TextView numpad9;
    @InjectView(R.id.numpad_button_0)
    TextView numpad0;
    @InjectView(R.id.numpad_button_00)
    TextView numpad00;
    @InjectView(R.id.numpad_button_del)
    TextView numpadDel;
    @InjectView(R.id.numpad_button_pay_5)
    TextView pay5;
    @InjectView(R.id.numpad_button_pay_10)
    TextView pay10;
    @InjectView(R.id.numpad_button_pay_50)
    TextView pay50;
    @InjectView(R.id.numpad_button_pay_exact_amount)
    TextView payExact;

    /**
     * Stays null if no bill was open when a view was built. While it is null, onResume skips the
     * negative-bill lock and the card-payment trigger.
     */
    private PaymentTriggerHandler triggerHandler;

    public PaymentMenuFragment()
    {
        // Subscribes only to the two event types that onEvent forwards.
        super(PosEvent.BillChangedEvent.class, PosEvent.BillSettledEvent.class);
    }

    /**
     * Each handler drops its activity and view references before the set is cleared, so a rebuilt
     * view starts with new handler objects.
     */
    private void releaseHandlers()
    {
        for (Object s : handlers)
        {
            PaymentComponentHandler handler = (PaymentComponentHandler) s;
            handler.detachActivity();
            ButterKnife.reset(handler);
        }
        handlers.clear();
    }

    private Bill getBill()
    {
        return engine.getCurrentBill();
    }

    /**
     * For each handler, Dagger first fills its injected fields from the application's object
     * graph. ButterKnife then binds its view fields from this fragment's layout. Only after that
     * does attachActivity hand over the bill and the activity, so both kinds of fields are already
     * set when it runs.
     */
    private void injectHandlers(View fragment, Bill bill)
    {
        for (Object s : handlers)
        {
            PaymentComponentHandler handler = (PaymentComponentHandler) s;
            getPosApplication().getObjectGraph().inject(handler);
            ButterKnife.inject(handler, fragment);
            handler.attachActivity(bill, getActivity());
        }
    }

    /**
     * Enables or disables all 16 numpad and quick-amount keys together. The payment buttons are
     * left as they are.
     */
    private void setNumpadEnabled(boolean enabled)
    {
        numpad0.setEnabled(enabled);
        numpad00.setEnabled(enabled);
        numpad1.setEnabled(enabled);
        numpad2.setEnabled(enabled);
        numpad3.setEnabled(enabled);
        numpad4.setEnabled(enabled);
        numpad5.setEnabled(enabled);
        numpad6.setEnabled(enabled);
        numpad7.setEnabled(enabled);
        numpad8.setEnabled(enabled);
        numpad9.setEnabled(enabled);
        numpadDel.setEnabled(enabled);
        pay5.setEnabled(enabled);
        pay10.setEnabled(enabled);
        pay50.setEnabled(enabled);
        payExact.setEnabled(enabled);
    }

    /**
     * Handlers are notified in HashSet order, not in the order they were added, so no handler can
     * rely on another one having seen the event first.
     */
    @Override
    public void onEvent(PosEvent event)
    {
        for (Object s : handlers)
        {
            PaymentComponentHandler handler = (PaymentComponentHandler) s;
            if (event instanceof PosEvent.BillChangedEvent)
                handler.onBillChanged(((PosEvent.BillChangedEvent) event).getBill());
            else if (event instanceof PosEvent.BillSettledEvent)
            {
                PosEvent.BillSettledEvent settled = (PosEvent.BillSettledEvent) event;
                handler.onBillSettled(settled.getBill(), settled.getForSlotNumber());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View fragment = inflater.inflate(R.layout.fragment_payment_menu, container, false);
        ButterKnife.inject(this, fragment);
        // The card button is enabled if any one of the four card-payment modes is active on the
        // engine.
        final boolean cardEnabled = engine.isManualCardPayment() ||
                engine.isSumUpCardPayment() || engine.isOpiCardPayment() || engine.isSPaymentCardPayment();
        payCardButton.setEnabled(cardEnabled);
        Cashier cashier = engine.getActiveCashierOrRestaurant();
        // Invoice payment needs both the engine option and an active cashier with the PayByInvoice
        // right. GONE removes the button from the layout instead of leaving a gap.
        final boolean invoiceEnabled = engine.isInvoicePaymentAvailable() && cashier != null && cashier.may(Cashier.CashierPermission.PayByInvoice);
        payInvoiceButton.setEnabled(invoiceEnabled);
        payInvoiceButton.setVisibility(invoiceEnabled ? View.VISIBLE : View.GONE);

        TypefaceHolder.applyTypeface(payInhouseButton, payTakeawayButton, payDiscountButton);
        TypefaceHolder.setTypeface(payCardButton, TypefaceHolder.Typefaces.Bold);
        TypefaceHolder.setTypeface(payCashButton, TypefaceHolder.Typefaces.Bold);
        TypefaceHolder.applyEmphasisTypeface(payDiscountButton, payInvoiceButton);
        TypefaceHolder.applyTypeface(totalGrossLabel, receivedAmountLabel);
        TypefaceHolder.applyEmphasisTypeface(totalGross, receivedAmount);

        DropshadowDynamicUtil.setButtonColor(payInvoiceButton, getResources().getColor(R.color.payment_button_paycash_bg));
        DropshadowDynamicUtil.setButtonColor(payDiscountButton, getResources().getColor(R.color.payment_button_discount_bg));
        DropshadowDynamicUtil.setButtonColor(payCardButton, getResources().getColor(R.color.payment_button_paycard_bg));
        DropshadowDynamicUtil.setButtonColor(payCashButton, getResources().getColor(R.color.payment_button_paycash_bg));

        TypefaceHolder.applyTypeface(numpad0, numpad00, numpad1, numpad2, numpad3, numpad4, numpad5, numpad6, numpad7, numpad8, numpad9, numpadDel);
        TypefaceHolder.applyTypeface(pay5, pay10, pay50, payExact);

        // With no open bill the activity is closed, but only on a fresh start. When the view is
        // rebuilt from saved state, it is returned without handlers.
        final Bill bill = getBill();
        if (bill == null)
        {
            if (savedInstanceState == null)
            {
                log.error("Payment cannot be initialized without an open bill!");
                getActivity().finish();
            }
        }
        else
        {
            // The trigger handler is also kept in its own field, because onResume calls it
            // directly.
            triggerHandler = new PaymentTriggerHandler();
            handlers.add(new PaymentPreviewHandler());
            handlers.add(new PaymentNumpadHandler());
            handlers.add(triggerHandler);
            handlers.add(new PaymentSalesTypeHandler());
            injectHandlers(fragment, bill);
        }
        return fragment;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        releaseHandlers();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Bill bill = getBill();
        // A negative total, such as a return of -12.50, disables the numpad keys. The discount
        // button is disabled too, unless the device allows booking returns and the active cashier
        // holds the BookReturns right.
        if (triggerHandler != null && bill != null && bill.totalGross.isNegative())
        {
            setNumpadEnabled(false);
            if (!(configManager.getDeviceConfiguration().pos.mayBookReturns &&
                    engine.getActiveCashierOrRestaurant().may(Cashier.CashierPermission.BookReturns)))
                payDiscountButton.setEnabled(false);
        }

        // When either cash-device integration is configured, the numpad is disabled whatever the
        // sign of the bill.
        if (PayWithCashlogyDialogFragment.isCashlogyConfigured(configManager) ||
                PayWithCashmaticDialogFragment.isCashmaticConfigured(configManager))
            setNumpadEnabled(false);
        if (engine.isPaymentPending())
        {
            try
            {

                // A client device does not settle the payment locally. It stops its sync task,
                // sends a cash payment request through a background task, and returns so the
                // completion check below is skipped.
                if (engine.isClient())
                {
                    PosEngineClientSyncTask.stopSync();
                    new PosEngineClientPaymentTask(getActivity(),
                            getActivity().getFragmentManager(),
                            configManager,
                            engine.asPosEngineClient().createPaymentRequest(
                                    (PaymentType.CASH))).execute();
                    return;
                }
                else
                {
                    // On a device that is not a client, the pending payment is settled in full on
                    // the engine. A failure shows an error dialog or goes to the illegal-operation
                    // handling.
                    engine.payInFull();
                }
            }
            catch (PaymentFailedException pfex)
            {
                ExceptionHelper.showErrorWithDetail(pfex, "Payment via Cash failed", R.string.payment_failed, getActivity());
            }
            catch (IllegalPosOperationException ex)
            {
                ExceptionHelper.handleIllegalOperation(ex, getActivity());
            }
        }
        // This also runs after a local payInFull or a caught failure. Any complete payment then
        // goes to the trigger handler's cardPaymentTriggered, whichever way it was paid.
        if (triggerHandler != null && engine.isPaymentComplete())
        {
            triggerHandler.cardPaymentTriggered();
        }
    }
}
