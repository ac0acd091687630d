/*
 * Runs a POS screen where a cashier enters an amount and a card number, optionally picks one of up
 * to eight loyalty discounts, and commits the charge to the POS engine. Each amount or card number
 * edit is booked into the engine immediately and recomputes whether commit is enabled. Commit
 * checks the number as EAN-13, calls addDiscount and clears the form. Engine events received
 * between onResume and onPause feed back into the form: a booking clears it, a loyalty change
 * rewrites the card number, and a scan books the scanned code. In the input handlers, an
 * IllegalPosOperationException from the engine is passed to ExceptionHelper instead of
 * propagating.
 */
package com.lorbedex.oos.pos.app.loyalty;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.ActivityRequestCode;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.NumberEditText;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.SearchActivity;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.base.UserErrorReportException;
import com.lorbedex.oos.pos.app.event.ActivityAwarePosEngineListener;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;
import com.lorbedex.oos.pos.app.payment.PrinterHelper;
import com.lorbedex.oos.pos.app.payment.RePrintBillActivity;
import com.lorbedex.oos.pos.app.service.AutoBreakoverService;
import com.lorbedex.oos.pos.app.service.TransactionSenderService;
import com.lorbedex.oos.pos.app.setup.AboutActivity;
import com.lorbedex.oos.pos.app.setup.BackOfficeActivity;
import com.lorbedex.oos.pos.app.setup.ClosePosActivity;
import com.lorbedex.oos.pos.app.setup.SettingsActivity;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.PosEngineListener;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.entity.Discount;
import com.lorbedex.oos.pos.entity.DiscountType;

import java.math.RoundingMode;
import java.util.EnumSet;
import java.util.List;

import javax.inject.Inject;

import org.joda.money.BigMoney;

public class LoyaltyRegistrationActivity extends PosActivity implements ActivityAwarePosEngineListener, PosEngineListener {

    /**
     * Used only in onCreate, to decide whether background transaction sending and the breakover
     * are scheduled.
     */
    @Inject
    ServerCommunication serverCommunication;

    /**
     * Registers this activity for three event types in onResume and unregisters it in onPause.
     */
    @Inject
    PosEngineEventDispatcher eventDispatcher;

    @InjectView(R.id.loyalty_registration_amount_subheading)
    TextView amountLabel;

    @InjectView(R.id.loyalty_registration_extra_subheading)
    TextView extraLabel;

    @InjectView(R.id.loyalty_registration_number_subheading)
    TextView cardNumberLabel;

    /**
     * getEnteredAmount treats a null value from this field as zero.
     */
    @InjectView(R.id.loyalty_registration_amount_edit)
    NumberEditText amountEdit;

    @InjectView(R.id.loyalty_registration_currency)
    TextView amountCurrency;

    @InjectView(R.id.loyalty_registration_number_edit)
    EditText cardNumberEdit;

    /**
     * Each extra toggle carries its Discount in its tag once setupExtraButton has run;
     * onCommitClick and onExtraClick read the tag back.
     */
    @InjectView(R.id.loyalty_registration_extra1)
    ToggleButton extra1Button;

    @InjectView(R.id.loyalty_registration_extra2)
    ToggleButton extra2Button;

    @InjectView(R.id.loyalty_registration_extra3)
    ToggleButton extra3Button;

    @InjectView(R.id.loyalty_registration_extra4)
    ToggleButton extra4Button;

    @InjectView(R.id.loyalty_registration_extra5)
    ToggleButton extra5Button;

    @InjectView(R.id.loyalty_registration_extra6)
    ToggleButton extra6Button;

    @InjectView(R.id.loyalty_registration_extra7)
    ToggleButton extra7Button;

    @InjectView(R.id.loyalty_registration_extra8)
    ToggleButton extra8Button;

    @InjectView(R.id.loyalty_registration_commit)
    Button commitButton;

    @InjectView(R.id.loyalty_registration_cancel)
    Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the POS is not open this finishes before the layout is set and views are bound.
        if (!this.posManager.isOpen()) {
            startActivity(new Intent(this, ClosePosActivity.class));
            finish();
            return;
        }
        this.posEngine.resume();
        setContentView(R.layout.activity_loyalty_registration);
        ButterKnife.inject(this);
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        Intent intent = getIntent();
        // A search intent launches SearchActivity for a result. Clearing the action on this intent
        // keeps later reads of getIntent() from seeing a search again.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.setAction(null);
            Intent searchIntent = new Intent(this, SearchActivity.class);
            searchIntent.putExtra(SearchManager.QUERY, intent.getStringExtra(SearchManager.QUERY));
            startActivityForResult(searchIntent, ActivityRequestCode.SEARCH.getRequestCode());
        }
        int transactionSendIntervalInMinutes = this.configManager.getDeviceConfiguration().pos.transactionSendIntervalInMinutes;
        Integer breakoverTimeInMinutesAfterMidnight = this.configManager.getDeviceConfiguration().pos.breakoverTimeInMinutesAfterMidnight;
        // Background transaction sending and the automatic breakover are scheduled only while the
        // server communication reports online. The breakover also needs a configured time, so a
        // null value skips it.
        if (this.serverCommunication.isOnline()) {
            TransactionSenderService.scheduleTransactionSending(this, transactionSendIntervalInMinutes);
            if (breakoverTimeInMinutesAfterMidnight != null) {
                AutoBreakoverService.schedule(this, breakoverTimeInMinutesAfterMidnight, this.posManager.getBookingDate());
            }
        } else {
            this.logger.info("Transaction sender background job not started as mandated by server communication API.");
        }
        // The decimal places are set before setValue(null), so the field starts empty with the
        // engine's precision.
        this.amountEdit.setDecimalPlaces(this.configManager.getPosEngineConfiguration().numberOfDecimalPlaces);
        this.amountEdit.setValue(null);
        TypefaceHolder.applyEmphasisTypeface(this.amountLabel);
        TypefaceHolder.applyEmphasisTypeface(this.extraLabel);
        TypefaceHolder.applyEmphasisTypeface(this.cardNumberLabel);
        TypefaceHolder.applyEmphasisTypeface(this.amountEdit);
        TypefaceHolder.applyTypeface(this.amountCurrency);
        this.amountCurrency.setText(this.configManager.getPosEngineConfiguration().currencyUnit.getSymbol());
        TypefaceHolder.applyEmphasisTypeface(this.cardNumberEdit);
        List<Discount> discounts = this.configManager.findDiscountsByType(EnumSet.of(DiscountType.LOYALTY_UNIT, DiscountType.LOYALTY_MULTIPLIER));
        // Only eight toggles exist: with, say, ten loyalty discounts, the first eight in list
        // order are kept and an error toast reports the overflow.
        if (discounts.size() > 8) {
            discounts = discounts.subList(0, 8);
            showToast(R.string.loyalty_tooManyDiscounts, Toast.LENGTH_LONG, true);
        }
        // falls through on purpose: one button is set up per available discount
        switch (discounts.size()) {
            // With three discounts, entry is at case 3, so buttons 3, 2 and 1 get discounts 2, 1
            // and 0. With no discounts, no case matches and no toggle is set up.
            case 8: setupExtraButton(this.extra8Button, discounts.get(7));
            case 7: setupExtraButton(this.extra7Button, discounts.get(6));
            case 6: setupExtraButton(this.extra6Button, discounts.get(5));
            case 5: setupExtraButton(this.extra5Button, discounts.get(4));
            case 4: setupExtraButton(this.extra4Button, discounts.get(3));
            case 3: setupExtraButton(this.extra3Button, discounts.get(2));
            case 2: setupExtraButton(this.extra2Button, discounts.get(1));
            case 1: setupExtraButton(this.extra1Button, discounts.get(0));
        }
        // The screen starts with no discount selected, whether or not any toggle was set up.
        uncheckExtraButtons();
        TypefaceHolder.applyEmphasisTypeface(this.commitButton);
        TypefaceHolder.applyTypeface(this.cancelButton);
        DropshadowDynamicUtil.setButtonColor(this.commitButton, this.getResources().getColor(R.color.payment_button_paycash_bg));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.loyalty_registration, menu);
        // Without a bill printer, the reprint and sale report items are hidden. Each item is
        // null-checked, so a menu lacking either one still works.
        if (!this.configManager.hasBillPrinter()) {
            MenuItem reprintMenuItem = menu.findItem(R.id.action_reprint);
            if (reprintMenuItem != null) {
                reprintMenuItem.setVisible(false);
            }
            MenuItem print_sale_report = menu.findItem(R.id.action_print_sale_report);
            if (print_sale_report != null) {
                print_sale_report.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; any other id goes to the PosActivity handling.
        switch (item.getItemId()) {
            case R.id.action_about:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case R.id.action_errorreport:
                UserErrorReportException.report();
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_backoffice:
                startActivity(new Intent(this, BackOfficeActivity.class));
                return true;
            case R.id.action_send_tx:
                startTransactionSender();
                return true;
            case R.id.action_print_sale_report:
                PrinterHelper.printSaleReport();
                return true;
            case R.id.action_reprint:
                startActivity(new Intent(this, RePrintBillActivity.class));
                return true;
            case R.id.action_post_void:
                startActivity(new Intent(this, LoyaltyPostVoidActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from any started activity, such as the search, resumes the engine; the request
        // and result codes are not inspected.
        this.posEngine.resume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means events arrive only while the screen
        // is in front. The engine is resumed after registering and paused after unregistering.
        this.eventDispatcher.registerListener(this, PosEvent.LoyaltyBookedEvent.class, PosEvent.LoyaltyChangedEvent.class, PosEvent.ScanReceivedEvent.class);
        this.posEngine.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.eventDispatcher.unregisterListener(this);
        this.posEngine.pause();
    }

    /**
     * Shows the message near the top, offset 100 pixels down, and plays a half-second notification
     * tone. The error flag chooses between two tones.
     */
    void showToast(int messageRes, int duration, boolean error) {
        Toast toast = DialogHelper.makeToastFromResource(getActivity(), messageRes, duration);
        toast.setGravity(Gravity.TOP, 0, 100);
        toast.show();
        new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME)
                .startTone(error ? 94 : 34, 500);
    }

    @Override
    public void onEvent(PosEvent event) {
        // Loyalty events are matched by their shared type first, so any other subtype carrying
        // loyalty information falls through without action.
        if (event instanceof PosEvent.EventWithLoyaltyInformation) {
            if (event instanceof PosEvent.LoyaltyBookedEvent) {
                showToast(R.string.loyalty_registration_booked, Toast.LENGTH_LONG, false);
                resetForm();
            } else if (event instanceof PosEvent.LoyaltyChangedEvent) {
                PosEvent.LoyaltyChangedEvent change = (PosEvent.LoyaltyChangedEvent)event;
                String changeCode = change.getLoyaltyState().getCode();
                String currentCode = "" + this.cardNumberEdit.getText();
                // setText fires the card number watcher, which books the code into the engine
                // again. Writing only a code that differs avoids rebooking the one already shown.
                // A null code leaves the field as it is.
                if (changeCode != null && !changeCode.equals(currentCode)) {
                    this.cardNumberEdit.setText(changeCode);
                }
            }
        } else if (event instanceof PosEvent.ScanReceivedEvent) {
            String transcodedData = ((PosEvent.ScanReceivedEvent)event).getScanData();
            // A scanned code is booked the same way as a typed one; any failure is only logged.
            try {
                this.logger.info("loyalty terminal scan '{}'", transcodedData);
                this.posEngine.bookLoyaltyCode(transcodedData);
            } catch (Exception x) {
                this.logger.error("loyalty terminal card number edit for '" + transcodedData + "' failed", x);
            }
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Books the parsed amount on every edit. Commit is enabled only for a nonzero amount together
     * with a non-empty card number: for example, 5.00 with an empty card number keeps commit
     * disabled.
     */
    void onAmountChanged(Editable s) {
        try {
            BigMoney amount = getEnteredAmount();
            this.posEngine.bookLoyaltyAmount(amount);
            this.commitButton.setEnabled(!amount.isZero() && this.cardNumberEdit.getText().toString() != null && !this.cardNumberEdit.getText().toString().isEmpty());
        } catch (IllegalPosOperationException x) {
            ExceptionHelper.handleIllegalOperation(x, LoyaltyRegistrationActivity.this.getActivity());
        }
    }

    /**
     * Books the raw text as the card code even when it is incomplete or empty, because EAN-13
     * validation happens only on commit. It then recomputes the commit state with the same rule as
     * onAmountChanged.
     */
    void onCardNumberChanged(Editable s) {
        try {
            this.posEngine.bookLoyaltyCode(this.cardNumberEdit.getText().toString());
            BigMoney amount = getEnteredAmount();
            this.commitButton.setEnabled(!amount.isZero() && this.cardNumberEdit.getText().toString() != null && !this.cardNumberEdit.getText().toString().isEmpty());
        } catch (IllegalPosOperationException x) {
            ExceptionHelper.handleIllegalOperation(x, LoyaltyRegistrationActivity.this.getActivity());
        }
    }

    void onCancelClick(View cancel) {
        resetForm();
        cancel.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    /**
     * A card number that fails the EAN-13 check gets an error toast, and the entered values are
     * kept so they can be corrected.
     */
    void onCommitClick(View commit) {
        String cardNumber = this.cardNumberEdit.getText().toString();
        if (!PosEngine.isValidEan13(cardNumber)) {
            showToast(R.string.loyalty_registration_badCardNumber, Toast.LENGTH_LONG, true);
            commit.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            return;
        }
        // the lowest-numbered checked button wins
        Discount extra = (this.extra8Button.isChecked()) ? (Discount)this.extra8Button.getTag() : null;
        extra = (this.extra7Button.isChecked()) ? (Discount)this.extra7Button.getTag() : extra;
        extra = (this.extra6Button.isChecked()) ? (Discount)this.extra6Button.getTag() : extra;
        extra = (this.extra5Button.isChecked()) ? (Discount)this.extra5Button.getTag() : extra;
        extra = (this.extra4Button.isChecked()) ? (Discount)this.extra4Button.getTag() : extra;
        extra = (this.extra3Button.isChecked()) ? (Discount)this.extra3Button.getTag() : extra;
        extra = (this.extra2Button.isChecked()) ? (Discount)this.extra2Button.getTag() : extra;
        extra = (this.extra1Button.isChecked()) ? (Discount)this.extra1Button.getTag() : extra;
        // The amount is read fresh from the field. chargeLoyaltyCard handles engine errors itself,
        // so resetForm runs after it in every case.
        chargeLoyaltyCard(getEnteredAmount(), cardNumber, extra);
        resetForm();
        commit.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    /**
     * Starts from the configured zero so the result carries the engine's currency and scale.
     * plusRetainScale rounds half up to that scale: for example, 3.456 at two decimals gives 3.46,
     * and an empty field gives zero.
     */
    private BigMoney getEnteredAmount() {
        Number enteredValue = this.amountEdit.getValue();
        BigMoney entered = this.configManager.getPosEngineConfiguration().zero();
        return (enteredValue != null) ? entered.plusRetainScale(enteredValue.doubleValue(), RoundingMode.HALF_UP) : entered;
    }

    private void uncheckExtraButtons() {
        this.extra8Button.setChecked(false);
        this.extra7Button.setChecked(false);
        this.extra6Button.setChecked(false);
        this.extra5Button.setChecked(false);
        this.extra4Button.setChecked(false);
        this.extra3Button.setChecked(false);
        this.extra2Button.setChecked(false);
        this.extra1Button.setChecked(false);
    }

    /**
     * Clearing both fields fires their watchers, so the engine is rebooked with a zero amount and
     * an empty code, and commit becomes disabled. Focus then returns to the amount field.
     */
    private void resetForm() {
        this.amountEdit.setText(null);
        this.cardNumberEdit.setText(null);
        this.amountEdit.requestFocus();
        uncheckExtraButtons();
    }

    /**
     * Makes the toggles act as a single choice. The clicked state is captured and the engine is
     * given that discount, or null when unchecking. Then all toggles are unchecked and only the
     * clicked one gets its state back. If the engine rejects the booking, the toggles stay as
     * clicked.
     */
    public void onExtraClick(View button) {
        ToggleButton toggle = (ToggleButton)button;
        boolean toggleState = toggle.isChecked();
        try {
            if (toggleState) {
                this.posEngine.bookLoyaltyDiscount((Discount)toggle.getTag());
            } else {
                this.posEngine.bookLoyaltyDiscount(null);
            }
            uncheckExtraButtons();
            toggle.setChecked(toggleState);
        } catch (IllegalPosOperationException x) {
            ExceptionHelper.handleIllegalOperation(x, LoyaltyRegistrationActivity.this.getActivity());
        }
    }

    /**
     * Engine rejections are handled here, so callers carry on without an exception.
     */
    private void chargeLoyaltyCard(BigMoney amount, String accountCode, Discount extra) {
        try {
            this.posEngine.addDiscount(amount, accountCode, extra);
        } catch (IllegalPosOperationException x) {
            ExceptionHelper.handleIllegalOperation(x, LoyaltyRegistrationActivity.this.getActivity());
        }
    }

    /**
     * The discount name labels both states, so toggling changes only the checked look, not the
     * text. The button is also enabled and given the card payment colour.
     */
    private void setupExtraButton(ToggleButton toggle, Discount discount) {
        toggle.setTag(discount);
        toggle.setTextOff(discount.name);
        toggle.setTextOn(discount.name);
        toggle.setEnabled(true);
        DropshadowDynamicUtil.setButtonColor(toggle, this.getResources().getColor(R.color.payment_button_paycard_bg));
        TypefaceHolder.applyTypeface(toggle);
    }
}
