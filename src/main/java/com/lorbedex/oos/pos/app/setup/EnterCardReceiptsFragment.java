/*
 * Lets the user enter credit card, debit card and miscellaneous receipt amounts, and reports each
 * edit to the host activity as a double tagged with its PaymentType. onCreateView requires the
 * host to implement EnterCardReceiptsListener, binds the views, and applies the engine's decimal
 * places and currency symbol. onResume then asks the host to refill the fields from its stored
 * amounts.
 */
package com.lorbedex.oos.pos.app.setup;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.NumberEditText;
import com.lorbedex.oos.pos.app.base.PosFragment;
import com.lorbedex.oos.pos.entity.PaymentType;

import org.joda.money.CurrencyUnit;

public class EnterCardReceiptsFragment extends PosFragment {

    @InjectView(R.id.enter_card_receipts_cc_edit)
    NumberEditText ccEdit;
    @InjectView(R.id.enter_card_receipts_cc_currency)
    TextView ccCurrencyLabel;

    @InjectView(R.id.enter_card_receipts_dc_edit)
    NumberEditText dcEdit;
    @InjectView(R.id.enter_card_receipts_dc_currency)
    TextView dcCurrencyLabel;

    @InjectView(R.id.enter_card_receipts_misc_edit)
    NumberEditText miscEdit;
    @InjectView(R.id.enter_card_receipts_misc_currency)
    TextView miscCurrencyLabel;

    /**
     * When getValue returns null the host is not told, so the host keeps whatever amount it last
     * had for that payment type.
     */
    private void notifyAmountChanged(NumberEditText sourceEdit, PaymentType type) {
        Number value = sourceEdit.getValue();
        if (value != null) {
            ((EnterCardReceiptsListener)getActivity())
                .onCardReceiptAmountChanged(value.doubleValue(), type);
        }
    }

    void onCreditCardAmountChanged(Editable editable) {
        notifyAmountChanged(ccEdit, PaymentType.CC);
    }

    void onDebitCardAmountChanged(Editable editable) {
        notifyAmountChanged(dcEdit, PaymentType.DC);
    }

    void onMiscCardAmountChanged(Editable editable) {
        notifyAmountChanged(miscEdit, PaymentType.MISC);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Checked before any view exists, because the handlers and onResume cast getActivity() to
        // this listener without checking.
        if (!(getActivity() instanceof EnterCardReceiptsListener)) {
            throw new IllegalStateException("Host activity must implement "
                 + EnterCardReceiptsListener.class);
        }

        View view = inflater.inflate(R.layout.fragment_enter_card_receipts, container, false);
        ButterKnife.inject(this, view);

        // configManager comes from the superclass. All three edits share one decimal-place setting
        // and all three labels one currency symbol.
        int decimalPlaces = configManager.getPosEngineConfiguration().numberOfDecimalPlaces;
        CurrencyUnit currencyUnit = configManager.getPosEngineConfiguration().currencyUnit;

        ccEdit.enableSignToggle();
        ccEdit.setDecimalPlaces(decimalPlaces);
        ccCurrencyLabel.setText(currencyUnit.getSymbol());

        dcEdit.enableSignToggle();
        dcEdit.setDecimalPlaces(decimalPlaces);
        dcCurrencyLabel.setText(currencyUnit.getSymbol());

        miscEdit.enableSignToggle();
        miscEdit.setDecimalPlaces(decimalPlaces);
        miscCurrencyLabel.setText(currencyUnit.getSymbol());
        ccEdit.requestFocus();

        return view;
    }

    @Override
    public void onResume() {
        // Runs after onCreateView, so the fields the host fills already exist. That fill fires the
        // text watchers, which is why the host ignores its own callbacks while filling.
        super.onResume();
        ((EnterCardReceiptsListener)getActivity()).onExactChangeUpdated();
    }

    /**
     * Extending EnterExactChangeListener lets a single cast serve both amount reports and the
     * refill request.
     */
    public interface EnterCardReceiptsListener extends EnterExactChangeListener {
        void onCardReceiptAmountChanged(double amount, PaymentType type);
    }
}
