/*
 * Inflates the EUR cash-count layout and wires a text watcher to each of the fifteen count fields,
 * one per coin or note value from one cent to five hundred euros. Every edit to a field is parsed
 * into a count and passed to the host activity together with that value and the id of its sum
 * field. The host is checked for the listener interface before any view exists. Each time the
 * fragment resumes, the host is told to update its exact-change state.
 */
package com.lorbedex.oos.pos.app.setup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosFragment;

import org.joda.money.BigMoney;
import org.joda.money.CurrencyUnit;

/**
 * Lets the user enter the counted number of pieces for every EUR coin and note and passes each
 * change to the host activity.
 */
public class EnterCashEURFragment extends PosFragment {

    /**
     * ofMinor counts in cents, so 500 minor units is 5.00 EUR and 50000 is 500.00 EUR.
     */
    public static final BigMoney ONE_CENT = BigMoney.ofMinor(CurrencyUnit.EUR, 1);
    public static final BigMoney TWO_CENTS = BigMoney.ofMinor(CurrencyUnit.EUR, 2);
    public static final BigMoney FIVE_CENTS = BigMoney.ofMinor(CurrencyUnit.EUR, 5);
    public static final BigMoney TEN_CENTS = BigMoney.ofMinor(CurrencyUnit.EUR, 10);
    public static final BigMoney TWENTY_CENTS = BigMoney.ofMinor(CurrencyUnit.EUR, 20);
    public static final BigMoney FIFTY_CENTS = BigMoney.ofMinor(CurrencyUnit.EUR, 50);
    public static final BigMoney ONE_EURO = BigMoney.ofMinor(CurrencyUnit.EUR, 100);
    public static final BigMoney TWO_EUROS = BigMoney.ofMinor(CurrencyUnit.EUR, 200);
    public static final BigMoney FIVE_EUROS = BigMoney.ofMinor(CurrencyUnit.EUR, 500);
    public static final BigMoney TEN_EUROS = BigMoney.ofMinor(CurrencyUnit.EUR, 1000);
    public static final BigMoney TWENTY_EUROS = BigMoney.ofMinor(CurrencyUnit.EUR, 2000);
    public static final BigMoney FIFTY_EUROS = BigMoney.ofMinor(CurrencyUnit.EUR, 5000);
    public static final BigMoney HUNDRED_EUROS = BigMoney.ofMinor(CurrencyUnit.EUR, 10000);
    public static final BigMoney TWO_HUNDRED_EUROS = BigMoney.ofMinor(CurrencyUnit.EUR, 20000);
    public static final BigMoney FIVE_HUNDRED_EUROS = BigMoney.ofMinor(CurrencyUnit.EUR, 50000);

    /**
     * The smallest coin; a cash amount can always be expressed as a count of it.
     */
    public static final BigMoney SMALLEST_COIN = ONE_CENT;

    /**
     * One count field per value, in the order of the values.
     */
    private static final BigMoney[] VALUES = {
            ONE_CENT, TWO_CENTS, FIVE_CENTS, TEN_CENTS, TWENTY_CENTS, FIFTY_CENTS,
            ONE_EURO, TWO_EUROS, FIVE_EUROS, TEN_EUROS, TWENTY_EUROS, FIFTY_EUROS,
            HUNDRED_EUROS, TWO_HUNDRED_EUROS, FIVE_HUNDRED_EUROS };

    /**
     * This array and SUM_FIELD_IDS are parallel to VALUES: index i of each belongs to VALUES[i],
     * so all three must keep the same length and order, or onCreateView pairs a field with the
     * wrong value or runs past an array's end.
     */
    private static final int[] COUNT_FIELD_IDS = {
            R.id.enter_change_eur_1cent_edit, R.id.enter_change_eur_2cent_edit, R.id.enter_change_eur_5cent_edit,
            R.id.enter_change_eur_10cent_edit, R.id.enter_change_eur_20cent_edit, R.id.enter_change_eur_50cent_edit,
            R.id.enter_change_eur_1eur_edit, R.id.enter_change_eur_2eur_edit, R.id.enter_change_eur_5eur_edit,
            R.id.enter_change_eur_10eur_edit, R.id.enter_change_eur_20eur_edit, R.id.enter_change_eur_50eur_edit,
            R.id.enter_change_eur_100eur_edit, R.id.enter_change_eur_200eur_edit, R.id.enter_change_eur_500eur_edit };

    private static final int[] SUM_FIELD_IDS = {
            R.id.enter_change_eur_1cent_sum, R.id.enter_change_eur_2cent_sum, R.id.enter_change_eur_5cent_sum,
            R.id.enter_change_eur_10cent_sum, R.id.enter_change_eur_20cent_sum, R.id.enter_change_eur_50cent_sum,
            R.id.enter_change_eur_1eur_sum, R.id.enter_change_eur_2eur_sum, R.id.enter_change_eur_5eur_sum,
            R.id.enter_change_eur_10eur_sum, R.id.enter_change_eur_20eur_sum, R.id.enter_change_eur_50eur_sum,
            R.id.enter_change_eur_100eur_sum, R.id.enter_change_eur_200eur_sum, R.id.enter_change_eur_500eur_sum };

    /**
     * An empty or unparsable field counts as null, which the host treats as not entered.
     */
    private static Integer parseCount(CharSequence text) {
        // Trimming lets " 12 " count as 12.
        String s = text.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            // A leading sign is accepted, so "-3" yields -3; text such as "1.5" or a number
            // outside the int range throws and ends up as null.
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Runs from a field's watcher on every edit; the cast holds because onCreateView refused any
     * host without the listener.
     */
    void onCountChanged(BigMoney value, Editable editable, int sumFieldId) {
        ((EnterCashEURListener) getActivity()).onDenominationChanged(value, parseCount(editable), sumFieldId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Checked up front so the listener casts in onCountChanged and onResume cannot fail later.
        if (!(getActivity() instanceof EnterCashEURListener)) {
            throw new IllegalStateException("Host activity must implement "
                 + EnterCashEURListener.class);
        }

        View view = inflater.inflate(R.layout.fragment_enter_cash_eur, container, false);

        // The final copies give each anonymous watcher its own value and sum id; for i = 6 the
        // one-euro count field reports ONE_EURO with the one-euro sum field id.
        for (int i = 0; i < VALUES.length; i++) {
            final BigMoney value = VALUES[i];
            final int sumFieldId = SUM_FIELD_IDS[i];
            TextView countField = (TextView) view.findViewById(COUNT_FIELD_IDS[i]);
            // afterTextChanged runs after every change to the field's text, so the host sees each
            // keystroke, not just the final entry.
            countField.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    onCountChanged(value, editable, sumFieldId);
                }
            });
        }
        // Focus goes to the one-cent field, the first in VALUES order.
        view.findViewById(COUNT_FIELD_IDS[0]).requestFocus();

        return view;
    }

    @Override
    public void onResume() {
        // The exact-change callback comes from EnterExactChangeListener and runs on every resume,
        // not only the first.
        super.onResume();
        ((EnterCashEURListener) getActivity()).onExactChangeUpdated();
    }

    /**
     * Extends EnterExactChangeListener, so a host must implement both the per-value callback and
     * the exact-change update.
     */
    public interface EnterCashEURListener extends EnterExactChangeListener {
        void onDenominationChanged(BigMoney value, Integer count, int sumFieldId);
    }
}
