/*
 * Shows a dialog offering up to five configured tip amounts plus a no-tip button for the current
 * bill, applies the chosen tip to the POS engine, and then moves on to the card payment dialog.
 * shouldShowTipPrompt decides whether the prompt is used, and newInstance packs the bill id and
 * gross total into the fragment arguments. onCreateDialog reads the gross total and the device's
 * special parameters to label, price, color and show each button, storing each computed amount in
 * tipButtonAmounts under the button's index. onTipButtonClick maps the tapped view back to that
 * index. onResume and onPause record the visible instance in the static activeInstance.
 */
package com.lorbedex.oos.pos.app.payment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.entity.config.PosCardPaymentType;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.inject.Inject;

import org.joda.money.BigMoney;

public class TipPromptDialogFragment extends PosDialogFragment {

    /**
     * Assigned directly by the Dagger adapter's injectMembers, which is why the field is not
     * private; it is null until injection has run, and both onCreateDialog and onTipButtonClick
     * depend on it.
     */
    @Inject
    PosEngine posEngine;

    @Inject
    ConfigManager configManager;


    /**
     * Set by the Butter Knife view injector during ButterKnife.inject in onCreateDialog, and
     * nulled again by its reset.
     */
    @InjectView(R.id.tipprompt_title)
    TextView tipTitle;

    @InjectView(R.id.tipprompt_amount)
    TextView tipAmount;

    @InjectView(R.id.tipprompt_btn1)
    TextView tipBtn1;

    @InjectView(R.id.tipprompt_btn2)
    TextView tipBtn2;

    @InjectView(R.id.tipprompt_btn3)
    TextView tipBtn3;

    @InjectView(R.id.tipprompt_btn4)
    TextView tipBtn4;

    @InjectView(R.id.tipprompt_btn5)
    TextView tipBtn5;

    @InjectView(R.id.tipprompt_btn6)
    TextView tipBtn6;


    /**
     * Built in onCreateDialog in button order, so tipButtons[i] and tipButtonAmounts[i] describe
     * the same button. The sixth amount is never computed, so tapping the no-tip button applies
     * nothing.
     */
    TextView[] tipButtons = null;
    BigMoney[] tipButtonAmounts = new BigMoney[6];

    /**
     * Returns true only when the title parameter has text, does not begin with "//", and the
     * configured card payment type is OPI. A title such as "//Tip?" therefore returns false.
     */
    public static boolean shouldShowTipPrompt(ConfigManager configManager) {
        String title = configManager.getDeviceConfiguration().specialParam("pos.tipPrompt.title");
        return StringHelper.hasText(title) && !title.startsWith("//") && (configManager.getPosEngineConfiguration().cardPaymentType == PosCardPaymentType.OPI);
    }

    /**
     * BigMoney goes into the Bundle through putSerializable; onCreateDialog later reads totalGross
     * back by the same key.
     */
    public static TipPromptDialogFragment newInstance(long billId, BigMoney totalGross) {
        TipPromptDialogFragment instance = new TipPromptDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("billId", billId);
        arguments.putSerializable("totalGross", totalGross);
        instance.setArguments(arguments);
        instance.setCancelable(true);
        return instance;
    }

    /**
     * Refers to this fragment only while it is resumed: it is set in onResume and cleared in
     * onPause.
     */
    static TipPromptDialogFragment activeInstance = null;


    /**
     * Matches the tapped view to its index by reference. If the matched slot has no amount, no tip
     * is applied; this is the case for the none button or a label with no recognised amount
     * syntax. An exception from applyTip is shown in a dialog, but the prompt is still dismissed
     * and payment still continues below.
     */
    public void onTipButtonClick(Button tapped) {
        try {
            BigMoney tipAmount = null;
            for (int i = 0; i < 6; i++) {
                if (tapped == tipButtons[i]) {
                    tipAmount = tipButtonAmounts[i];
                }
            }
            if (tipAmount != null)
                posEngine.applyTip(tipAmount);
        } catch (Exception e) {
            ExceptionHelper.showIllegalOperationDialog(e, e.toString(), getActivity());
        }
        //ausgewählt, dialog schließen
        DialogUtil.dismissFragment(this);

        // Opens the OPI or SPayment dialog for the current bill, taking bill.id and totalGross
        // from the engine after applyTip rather than from the fragment arguments. If neither
        // payment type applies, nothing further is shown.
        if (posEngine.isOpiCardPayment()) {
            PosDialogFragment.clearCurrentDialog();
            final Bill bill = posEngine.getCurrentBill();
            PayWithOPIDialogFragment.newPaymentInstance(bill.id, bill.totalGross).show(getActivity().getFragmentManager(), "payWithOpiDialog");
        } else if (posEngine.isSPaymentCardPayment()) {
            PosDialogFragment.clearCurrentDialog();
            final Bill bill = posEngine.getCurrentBill();
            PayWithSPaymentDialogFragment.createPayment(bill.id, bill.totalGross).show(getActivity().getFragmentManager(), "payWithSPaymentDialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ButterKnife.inject must run after setContentView so the ids exist in the dialog.
        // tipButtons must be built after inject, or it would hold nulls.
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_tip_prompt);
        ButterKnife.inject(this, dialog);
        tipButtons = new TextView[]{tipBtn1, tipBtn2, tipBtn3, tipBtn4, tipBtn5, tipBtn6};
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);


        final BigMoney gross = (BigMoney) getArguments().getSerializable("totalGross");
        String tipPromptTitle = configManager.getDeviceConfiguration().specialParam("pos.tipPrompt.title");
        if (StringHelper.hasText(tipPromptTitle)) {
            tipTitle.setText(tipPromptTitle);
        }
        // The shown amount is the formatted number followed directly by the currency symbol, with
        // no space.
        tipAmount.setText(configManager.getMoneyFormatter().print(gross) + gross.getCurrencyUnit().getSymbol());

        // i runs from 1 to 6. Buttons 1–5 read pos.tipPrompt.button.i and are skipped when unset,
        // keeping their layout state. The sixth reads pos.tipPrompt.button.none and is always
        // processed; when unset its config is "", which splits into one empty field, so the label
        // stays, the default color applies and the button is shown.
        for (int i = 1; i <= 6; i++) {
            try {
                String tipButton = "pos.tipPrompt.button." + i;
                if (i == 6)
                    tipButton = "pos.tipPrompt.button.none";
                String buttonConfig = configManager.getDeviceConfiguration().specialParam(tipButton);
                if (!StringHelper.hasText(buttonConfig)) {
                    if (i == 6)
                        buttonConfig = "";
                    else
                        continue;
                }
                // Format is name;showAmount[;color[;lines]]. Buttons 1–5 read splitted[1]
                // unconditionally, so a value without ';' throws; the catch below logs it and the
                // button is never made visible.
                String[] splitted = buttonConfig.split(";");
                String tipName = splitted[0];
                // 25%        = Trinkgeld 25% des Gesamtbetrags
                // 1>Text     = Trinkgeld, sodass gesamt auf das nächste Vielfache von 1 aufgerundet
                // 0.5=Text   = Trinkgeld 0,50
                if (i != 6) {
                    // Percentage of gross, keeping gross's scale with HALF_UP. For example, "25%"
                    // on 40.00 gives pct=25 and 40.00 × 0.25 = 10.00.
                    if (tipName.endsWith("%")) {
                        int pct = StringHelper.parseIntSafe(tipName.substring(0, tipName.length() - 1));
                        BigMoney tipAmount = gross.multiplyRetainScale(pct / 100.0, RoundingMode.HALF_UP);
                        tipButtonAmounts[i - 1] = tipAmount;
                    } else if (tipName.contains(">")) {
                        BigDecimal roundValue = StringHelper.parseDecimal(tipName.substring(0,
                                tipName.indexOf(">")), null);
                        BigMoney tipAmount = gross.dividedBy(roundValue, RoundingMode.DOWN).rounded(0, RoundingMode.DOWN).plusMajor(1)
                                .multipliedBy(roundValue).withScale(2).minus(gross);
                        tipName = tipName.substring(tipName.indexOf(">") + 1);
                        tipButtonAmounts[i - 1] = tipAmount;
                    } else if (tipName.contains("=")) {
                        /* fixer Preis */
                        final BigDecimal decimal = StringHelper.parseDecimal(tipName.substring(0,
                                tipName.indexOf("=")), null);
                        // "0.5=Text" gives 0.50 in gross's currency, and the label becomes the
                        // text after '='. A name with none of %, > or = leaves the amount null and
                        // keeps the whole name as the label.
                        BigMoney tipAmount = BigMoney.of(gross.getCurrencyUnit(), decimal).withScale(2);
                        tipButtonAmounts[i - 1] = tipAmount;
                        tipName = tipName.substring(tipName.indexOf("=") + 1);
                    }
                    // When the second field parses as true and an amount exists, the formatted
                    // amount and symbol are appended in parentheses to the label.
                    if (StringHelper.parseBoolean(splitted[1])) {
                        if (tipButtonAmounts[i - 1] != null) {
                            tipName += " (" + configManager.getMoneyFormatter().print(tipButtonAmounts[i - 1]) +
                                    gross.getCurrencyUnit().getSymbol() + ")";
                        }
                    }
                }
                // An empty name leaves the layout's label unchanged.
                if (StringHelper.hasText(tipName)) {
                    tipButtons[i - 1].setText(tipName);
                }
                // A third field is a color name converted to hex and then parsed; if that field is
                // empty, the color is left untouched. With fewer than three fields the default
                // background color is applied.
                if (splitted.length >= 3) {
                    String color = splitted[2];
                    if (StringHelper.hasText(color)) {
                        final String hexColor = DropshadowDynamicUtil.colorNameToHex(color);
                        int colorInt = DropshadowDynamicUtil.parseColor(hexColor);
                        DropshadowDynamicUtil.setButtonColor(tipButtons[i - 1], colorInt);
                    }
                } else {
                    DropshadowDynamicUtil.setButtonColor(tipButtons[i - 1], getResources().getColor(R.color.impala_bg_color));
                }
                // Setting both min and max lines fixes the button at exactly that many lines.
                if (splitted.length >= 4) {
                    int maxLines = StringHelper.parseIntSafe(splitted[3]);
                    tipButtons[i - 1].setMinLines(maxLines);
                    tipButtons[i - 1].setMaxLines(maxLines);
                }
                // Reached only if every step above succeeded. A failure in one button is logged
                // and the loop moves on, so the other buttons are still set up.
                tipButtons[i - 1].setVisibility(View.VISIBLE);
            } catch (Exception e) {
                log.error("failed initializing tip button " + i, e);
            }
        }
        TypefaceHolder.applyTypeface(
                tipBtn1, tipBtn2, tipBtn3, tipBtn4, tipBtn5, tipBtn6);

        return dialog;
    }


    @Override
    public void onPause() {
        super.onPause();
        activeInstance = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        activeInstance = this;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
