/*
 * Collects the cash count for each euro denomination and the card receipt amounts into one
 * ClosePosActivity.Denomination. Two fragments take turns in a single container. Their listener
 * callbacks write edits into denomination and refresh the total. A resuming fragment calls
 * onExactChangeUpdated, which pushes the stored values back into its fields. The back button
 * returns denomination to the caller.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.NumberEditText;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.entity.PaymentType;

import org.joda.money.BigMoney;
import org.joda.money.BigMoneyProvider;

/**
 * Activity for entering a full set of cash denominations for EUR.
 */
public class EnterChangeEURActivity extends PosActivity
        implements
            EnterCashEURFragment.EnterCashEURListener,
            EnterCardReceiptsFragment.EnterCardReceiptsListener {
	
	/**
	 * Holds everything entered. It is carried across re-creation by onSaveInstanceState, and
	 * returnResult hands it back to the caller.
	 */
	private ClosePosActivity.Denomination denomination;
	/**
	 * True only while onExactChangeUpdated fills fields from denomination, so callbacks fired by
	 * those fills do not write the same values back.
	 */
	private boolean updating;

    @InjectView(R.id.enter_change_eur_next)
    TextView nextLabel;

    /**
     * A null amount means nothing is stored for that payment type, and the field keeps its current
     * text.
     */
    private void setCardReceiptField(int viewId, PaymentType paymentType) {
        BigMoney cc = denomination.getCardAmount(paymentType);
        if (cc != null) {
            NumberEditText numberEdit = (NumberEditText)findViewById(viewId);
            numberEdit.setValue(cc.getAmount());
        }
    }

    /**
     * The count field is set only when a count is stored, but the sum field is written on every
     * call from amountFor.
     */
    private void setDenominationField(BigMoney value, int countViewId, int sumViewId) {
        Integer count = denomination.getCount(value);
        if (count != null) {
            setCountText(count, countViewId);
        }
        setSumText(denomination.amountFor(value), sumViewId, R.string.enter_change_sum);
    }
    
    /**
     * The configured money formatter renders the amount, which is then inserted into the string
     * resource as a format argument.
     */
    private void setSumText(BigMoneyProvider amount, int sumFieldId, int stringResId) {
    	String text = getResources().getString(stringResId, configManager.getMoneyFormatter().print(amount));
    	TextView field = (TextView)findViewById(sumFieldId);
    	field.setText(text);
    }
    
    private void setCountText(int count, int fieldId) {
    	TextView view = (TextView)findViewById(fieldId);
    	view.setText(String.valueOf(count));
    }
    
    private void updateTotal() {
        setSumText(denomination.total(), R.id.enter_change_eur_total, R.string.enter_change_total);
    }

    /**
     * Finishes with RESULT_OK whatever was entered, including nothing, under the same
     * "denomination" key used for saved state.
     */
    void returnResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("denomination", denomination);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Any current fragment other than the cash one, including none at all, leads to the cash
     * fragment. For example, a fresh start finds the container empty, adds the cash fragment and
     * sets the label that offers receipts. Pressing next then swaps in the card fragment and the
     * label that offers cash.
     */
    void switchFragment() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.enter_change_eur_fragment);
        FragmentTransaction tx = getFragmentManager().beginTransaction();
        if (fragment != null && "cash_fragment".equals(fragment.getTag())) {
            tx.replace(R.id.enter_change_eur_fragment, new EnterCardReceiptsFragment(),
                    "cards_fragment");
            nextLabel.setText(R.string.enter_change_to_cash);
        } else {
            tx.replace(R.id.enter_change_eur_fragment, new EnterCashEURFragment(),
                    "cash_fragment");
            nextLabel.setText(R.string.enter_change_to_receipts);
        }
        tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

	@Override
	public void onDenominationChanged(BigMoney value, Integer count, int sumFieldId) {
        // Skipped during a refill, when the count already came from denomination.
        if (!this.updating) {
            // putCash returns the new sum for this denomination, which is then shown in the given
            // field.
            setSumText(denomination.putCash(value, count), sumFieldId, R.string.enter_change_sum);
            updateTotal();
        }
	}
	
    @Override
	public void onCardReceiptAmountChanged(double amount, PaymentType type) {
        if (!this.updating) {
            // Same guard; the double from the card fragment is stored for its payment type before
            // the total is redrawn.
            this.denomination.putCard(amount, type);
            updateTotal();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_enter_change_eur);
        // Must follow setContentView, since injection looks up nextLabel and the buttons in the
        // content view.
        ButterKnife.inject(this);
		
        // Saved state is tried before the intent extra, so edits made before re-creation are not
        // replaced by the caller's starting data. With neither, a new denomination is built from
        // the engine's zero and the fifteen euro values.
        if (savedInstanceState != null && savedInstanceState.containsKey("denomination")) {
        	this.denomination = (ClosePosActivity.Denomination)savedInstanceState.getSerializable("denomination");
        } else {
        	if (getIntent() != null && getIntent().hasExtra("denomination")) {
        		this.denomination = (ClosePosActivity.Denomination)getIntent().getSerializableExtra("denomination");
        	} else {
        		this.denomination = new ClosePosActivity.Denomination(configManager.getPosEngineConfiguration().zero(), EnterCashEURFragment.ONE_CENT, EnterCashEURFragment.TWO_CENTS, EnterCashEURFragment.FIVE_CENTS,
        				EnterCashEURFragment.TEN_CENTS, EnterCashEURFragment.TWENTY_CENTS, EnterCashEURFragment.FIFTY_CENTS, EnterCashEURFragment.ONE_EURO, EnterCashEURFragment.TWO_EUROS,
        				EnterCashEURFragment.FIVE_EUROS, EnterCashEURFragment.TEN_EUROS, EnterCashEURFragment.TWENTY_EUROS, EnterCashEURFragment.FIFTY_EUROS, EnterCashEURFragment.HUNDRED_EUROS,
        				EnterCashEURFragment.TWO_HUNDRED_EUROS, EnterCashEURFragment.FIVE_HUNDRED_EUROS);
			}
            // Not reached after a restore. The fragment manager re-creates the fragment that was
            // showing, and toggling here would swap it for the other one.
            switchFragment();
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("denomination", denomination);
	}

	@Override
	public void onExactChangeUpdated() {
        // Raised before any field is set, because setting values can fire change callbacks, as the
        // card fragment's watchers do. It is lowered only after updateTotal.
        this.updating = true;
		Fragment fragment = getFragmentManager().findFragmentById(R.id.enter_change_eur_fragment);
		if ("cash_fragment".equals(fragment.getTag())) {
			setDenominationField(EnterCashEURFragment.ONE_CENT, R.id.enter_change_eur_1cent_edit, R.id.enter_change_eur_1cent_sum);
	        setDenominationField(EnterCashEURFragment.TWO_CENTS, R.id.enter_change_eur_2cent_edit, R.id.enter_change_eur_2cent_sum);
	        setDenominationField(EnterCashEURFragment.FIVE_CENTS, R.id.enter_change_eur_5cent_edit, R.id.enter_change_eur_5cent_sum);
	        setDenominationField(EnterCashEURFragment.TEN_CENTS, R.id.enter_change_eur_10cent_edit, R.id.enter_change_eur_10cent_sum);
	        setDenominationField(EnterCashEURFragment.TWENTY_CENTS, R.id.enter_change_eur_20cent_edit, R.id.enter_change_eur_20cent_sum);
	        setDenominationField(EnterCashEURFragment.FIFTY_CENTS, R.id.enter_change_eur_50cent_edit, R.id.enter_change_eur_50cent_sum);
	        setDenominationField(EnterCashEURFragment.ONE_EURO, R.id.enter_change_eur_1eur_edit, R.id.enter_change_eur_1eur_sum);
	        setDenominationField(EnterCashEURFragment.TWO_EUROS, R.id.enter_change_eur_2eur_edit, R.id.enter_change_eur_2eur_sum);
	        setDenominationField(EnterCashEURFragment.FIVE_EUROS, R.id.enter_change_eur_5eur_edit, R.id.enter_change_eur_5eur_sum);
	        setDenominationField(EnterCashEURFragment.TEN_EUROS, R.id.enter_change_eur_10eur_edit, R.id.enter_change_eur_10eur_sum);
	        setDenominationField(EnterCashEURFragment.TWENTY_EUROS, R.id.enter_change_eur_20eur_edit, R.id.enter_change_eur_20eur_sum);
	        setDenominationField(EnterCashEURFragment.FIFTY_EUROS, R.id.enter_change_eur_50eur_edit, R.id.enter_change_eur_50eur_sum);
	        setDenominationField(EnterCashEURFragment.HUNDRED_EUROS, R.id.enter_change_eur_100eur_edit, R.id.enter_change_eur_100eur_sum);
	        setDenominationField(EnterCashEURFragment.TWO_HUNDRED_EUROS, R.id.enter_change_eur_200eur_edit, R.id.enter_change_eur_200eur_sum);
	        setDenominationField(EnterCashEURFragment.FIVE_HUNDRED_EUROS, R.id.enter_change_eur_500eur_edit, R.id.enter_change_eur_500eur_sum);
            View twoEuroEdit = findViewById(R.id.enter_change_eur_2eur_edit);
            twoEuroEdit.setNextFocusDownId(R.id.enter_change_eur_5eur_edit);
		} else if ("cards_fragment".equals(fragment.getTag())) {
            setCardReceiptField(R.id.enter_card_receipts_cc_edit, PaymentType.CC);
            setCardReceiptField(R.id.enter_card_receipts_dc_edit, PaymentType.DC);
            setCardReceiptField(R.id.enter_card_receipts_misc_edit, PaymentType.MISC);
        }
        updateTotal();
        this.updating = false;
	}

}
