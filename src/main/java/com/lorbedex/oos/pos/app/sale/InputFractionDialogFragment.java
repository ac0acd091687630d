/*
 * A dialog for entering a partial amount of a PLU sold by measure or by money amount, which shows
 * the resulting price as the user types. The PLU id comes in through newInstance's arguments and
 * is read in onCreateDialog before anything uses it. Each edit runs inputChanged, which recomputes
 * the price through computePrice and enables commit only for a non-zero price. On commit, the
 * typed number goes to the hosting activity if it implements Listener.
 */
package com.lorbedex.oos.pos.app.sale;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.NumberEditText;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.entity.PLU;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import javax.inject.Inject;

import org.joda.money.BigMoney;
import org.joda.money.format.MoneyFormatter;

public class InputFractionDialogFragment extends PosDialogFragment {
	/**
	 * Implemented by the hosting activity. The fraction passed is the raw number typed, not the
	 * computed quantity or price.
	 */
	public interface Listener {
		public void onFractionEntered(long pluId, BigDecimal fraction);
	}

	@Inject
	protected ConfigManager configManager;

	@InjectView(R.id.input_fraction_heading) TextView headingText;
	@InjectView(R.id.input_fraction_base_unit) TextView baseUnitText;
	@InjectView(R.id.input_fraction_commit) Button commitButton;
	@InjectView(R.id.input_fraction_cancel) Button cancelButton;
	@InjectView(R.id.input_fraction_fraction_edit) NumberEditText fractionEdit;
	@InjectView(R.id.input_fraction_input_unit) TextView inputUnitText;
	@InjectView(R.id.input_fraction_fraction_price) TextView fractionPriceText;

	/**
	 * Set in onCreateDialog, and computePrice and inputChanged depend on it being set.
	 */
	private Long pluId;

	/**
	 * Empty input gives the configured zero. For money-measured PLUs the input is the amount
	 * itself, rounded half-up to the zero's scale. Otherwise the input is divided by
	 * fractionMultiplier and multiplied by the gross price: with multiplier 1000, input 250 and
	 * gross 4.00, the quantity is 0.25 and the price is 1.00.
	 */
	private BigMoney computePrice() {
		Number input = fractionEdit.getValue();
		BigMoney fractionPrice = configManager.getPosEngineConfiguration().zero();
		if (input != null) {
			PLU plu = configManager.findPlu(pluId);
			if (plu.isMeasuredInMoney()) {
				fractionPrice = fractionPrice
						.plusRetainScale(input.doubleValue(), RoundingMode.HALF_UP);
			} else {
				BigDecimal quantity = new BigDecimal(input.doubleValue())
						.divide(BigDecimal.valueOf(plu.fractionMultiplier.intValue()),
								MathContext.DECIMAL64);
				fractionPrice = plu.getPriceGross().multiplyRetainScale(quantity, RoundingMode.HALF_UP);
			}
		}
		return fractionPrice;
	}

	public static InputFractionDialogFragment newInstance(Long pluId) {
		InputFractionDialogFragment fragment = new InputFractionDialogFragment();
		Bundle args = new Bundle();
		// A null id is rejected here, before any dialog is built.
		if (pluId != null) {
			args.putLong("pluId", pluId);
		} else {
			throw new IllegalArgumentException("No PLU was provided!");
		}
		fragment.setArguments(args);
		return fragment;
	}

	void inputChanged(Editable editable) {
		// For money-measured PLUs the price line is hidden because the price equals the entered
		// amount, but its text and the commit state are still updated.
		if (configManager.findPlu(pluId).isMeasuredInMoney()) {
			fractionPriceText.setVisibility(View.GONE);
		}
		BigMoney fractionPrice = computePrice();
		fractionPriceText.setText("= " + configManager.getMoneyFormatter().print(fractionPrice) +
								  " " + fractionPrice.getCurrencyUnit().getCurrencyCode());
		commitButton.setEnabled(!fractionPrice.isZero());
	}

	void onCancel(View view) {
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		DialogUtil.dismissFragment(this);
	}

	void onCommit(View view) {
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		if (getActivity() instanceof Listener) {
			Listener listener = (Listener) getActivity();
			Number input = fractionEdit.getValue();
			// Nothing is reported for empty or zero input, but the dialog closes in every case.
			if (input != null && input.doubleValue() != 0.0) {
				listener.onFractionEntered(pluId, BigDecimal.valueOf(input.doubleValue()));
			}
		}
		DialogUtil.dismissFragment(this);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		MoneyFormatter fmt = configManager.getMoneyFormatter();
		pluId = args.getLong("pluId");
		final PLU plu = configManager.findPlu(pluId);
		// Only PLUs not measured in pieces may use this dialog.
		if (plu.isMeasuredInPieces())
			throw new IllegalArgumentException("The PLU cannot be sold in fractions!");

		Dialog dlg = new Dialog(getActivity());
		dlg.setContentView(R.layout.fragment_input_fraction);
		ButterKnife.inject(this, dlg);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setTitle(getResources().getText(R.string.fraction_title));
		setTitleTextSize(dlg, R.dimen.textsize_gen30sp);
		TypefaceHolder.applyTypeface(cancelButton);
		TypefaceHolder.applyEmphasisTypeface(commitButton);

		headingText.setText(plu.number + ": " + plu.name);

		if (plu.isMeasuredInMoney()) {
			baseUnitText.setVisibility(View.GONE);
			inputUnitText.setText(
					configManager.getPosEngineConfiguration().currencyUnit.getCurrencyCode());
		} else {
			baseUnitText.setText(getResources().getText(R.string.fraction_baseprice) + " " +
								 fmt.print(plu.getPriceGross()) + " / " + plu.fractionBaseUnit);
			inputUnitText.setText(plu.fractionInputUnit);
		}
		// Limits input to the PLU's fraction digits, and the null call then sets the price line
		// and commit state before any typing.
		fractionEdit.setDecimalPlaces(plu.fractionScale);
		inputChanged(null);

		fractionEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
				// The keyboard action commits only for a non-zero price and returns true in every
				// case, so the action is always consumed.
				if (!computePrice().isZero()) {
					PosActivity.hideKeyboard(getActivity());
					onCommit(view);
				}
				return true;
			}
		});

		return dlg;
	}

}
