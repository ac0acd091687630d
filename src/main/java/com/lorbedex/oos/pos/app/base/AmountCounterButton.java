/*
 * A cart button that shows a label and keeps a non-negative count. Plus and minus taps change the
 * count, refresh the label and buttons, and then notify the optional listener. updateLabel and
 * updateButtons both read the shared count, so each tap runs both of them before the listener is
 * called. init inflates the layout, injects the views and wires the click listeners, so these
 * exist before any setter is used.
 */
package com.lorbedex.oos.pos.app.base;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.pos.R;

/**
 * Button for a shopping cart.
 * The plus and minus buttons are shown once the count is above zero,
 * provided that they are enabled.
 */
public class AmountCounterButton extends LinearLayout {

    // Controls
    @InjectView(R.id.ac_button_label_text)  TextView labelText;
    @InjectView(R.id.ac_button_minus_button) Button minusButton;
    @InjectView(R.id.ac_button_plus_button) Button plusButton;
    @InjectView(R.id.ac_button_minus_text) TextView minusText;
    @InjectView(R.id.ac_button_plus_text) TextView plusText;
    @InjectView(R.id.ac_button_backgroud) View backgroud;

    // Data
    private CharSequence label = "";
    /**
     * Starts at 0 and is changed only by the two click listeners. It never stays below 0.
     */
    private int count;
    private boolean plusMinusEnabled;

    // Helpers
    private View.OnClickListener minusClickListener;
    private View.OnClickListener plusClickListener;
    private AmountCounterButtonListener listener;

    public AmountCounterButton(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View vw = View.inflate(context, R.layout.widget_amount_counter_button, this);
        ButterKnife.inject(this, vw);

        minusClickListener = new View.OnClickListener() {
            @Override public void onClick(View view) { // decrements the count
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // Pre-decrement followed by a clamp. At 0 the count becomes -1 and is reset to 0,
                // with no refresh and no onMinus call. In practice the minus listener is attached
                // only while the count is above 0 (see updateButtons).
                if (--count < 0) {
                    count = 0;
                } else {
                    updateLabel();
                    updateButtons();
                    if (listener != null) listener.onMinus();
                }
            }
        };
        plusClickListener = new View.OnClickListener() {
            @Override public void onClick(View view) { // increments the count
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                count++;
                updateLabel();
                updateButtons();
                if (listener != null) listener.onPlus();
            }
        };

        // Attaches the click listeners at construction. The label is not set here; the text stays
        // as the layout gives it until setLabel is called.
        setPlusMinusEnabled(true);
    }

    private void updateLabel() {
        if (count > 0) {
            // With a count of 3 and a label of "Cola", the text becomes "3 x Cola" on the selected
            // background. At 0 only "Cola" is shown, on the normal background.
            labelText.setText(count + " x " + label);
            backgroud.setBackgroundColor(getResources().getColor(R.color.sale_assortment_item_selected));
        } else {
            labelText.setText(label);
            backgroud.setBackgroundColor(getResources().getColor(R.color.sale_assortment_item_bg));
        }
        invalidate();
        requestLayout();
    }

    private void updateButtons() {
        if (plusMinusEnabled && count > 0) {
            minusText.setText("-");
            plusText.setText("+");
            minusButton.setOnClickListener(minusClickListener);
            plusButton.setOnClickListener(plusClickListener);
        } else {
            minusText.setText("");
            plusText.setText("");
            minusButton.setOnClickListener(plusClickListener);
            plusButton.setOnClickListener(plusClickListener);
        }
        invalidate();
        requestLayout();
    }

    /**
     * Set the label of the button.
     * The label is shown alone while the count is 0, otherwise as "count x label".
     */
    public void setLabel(CharSequence label) {
        // A null label is stored as "", so updateLabel never concatenates null.
        this.label = label != null ? label : "";
        updateLabel();
    }

    /**
     * Activate/Deactivate the appearence and behavior of the plus and minus buttons.
     */
    public void setPlusMinusEnabled(boolean enabled) {
        this.plusMinusEnabled = enabled;
        updateButtons();
    }

    public void setAmountCounterButtonListener(AmountCounterButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Listener for actions on the AmountCounterButton
     */
    public interface AmountCounterButtonListener {
        void onPlus();
        void onMinus();
    }
}
