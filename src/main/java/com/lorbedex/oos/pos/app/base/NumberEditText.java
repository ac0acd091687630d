/*
 * EditText for decimal numbers typed as a stream of digits with a fixed point. After every change
 * a TextWatcher strips separators and signs and pads with zeros. It then reinserts the locale's
 * decimal separator, so the last decimalPlaces digits form the fraction. getValue parses the shown
 * text with a locale NumberFormat and setValue formats through the same object. Minus signs are
 * kept only after enableSignToggle; then each typed '-' flips the sign.
 */
package com.lorbedex.oos.pos.app.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

@SuppressLint("AppCompatCustomView")
public class NumberEditText extends EditText {

    /**
     * Default of four fraction digits; the watcher reads this field on every edit.
     */
    private int decimalPlaces = 4;

    private NumberFormat numberFormat;
    private DecimalFormatSymbols formatSymbols;

    private boolean signToggle = false;



    public NumberEditText(Context context, AttributeSet attrs) {

        super(context, attrs);
        initFormatting();
    }



    private void initFormatting() {

        Locale l = getResources().getConfiguration().locale;
        numberFormat = NumberFormat.getInstance(l);
        numberFormat.setMaximumFractionDigits(decimalPlaces);
        numberFormat.setMinimumFractionDigits(decimalPlaces);
        formatSymbols = DecimalFormatSymbols.getInstance(l);

        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setKeyListener(DigitsKeyListener.getInstance("0123456789.,-"));
        addTextChangedListener(new TextWatcher() {

            private boolean editing = false;



            @Override
            public void afterTextChanged(Editable text) {
                // Guards against re-entry, because text.replace below fires this listener again.
                if (editing) {
                    return;
                }
                editing = true;

                // Remove all separators
                final StringBuffer digits = new StringBuffer(
                      text.toString()
                          .replace("" + formatSymbols.getDecimalSeparator(), "")
                          .replace("" + formatSymbols.getGroupingSeparator(), "")
                );

                // Remove all signs
                boolean isNegative =  false;
                // Without signToggle every minus is dropped. With it each one removed flips the
                // sign, so typing '-' after a negative value leaves two minus signs and makes it
                // positive.
                while (digits.indexOf("-") != -1) {
                    digits.deleteCharAt(digits.indexOf("-"));
                    if (signToggle) {
                        isNegative = !isNegative;
                    }
                }

                // Fill up with leading zeros
                while (digits.length() <= decimalPlaces) {
                    digits.insert(0, "0");
                }
                // Insert decimal separator
                if (decimalPlaces > 0) {
                	digits.insert(digits.length() - decimalPlaces, formatSymbols.getDecimalSeparator());
                }

                // Remove leading zeros
				while (digits.length() > 0 && digits.charAt(0) == '0') {
					digits.delete(0, 1);
				}

				// Leading decimal separator
				if (digits.length() > 0 && digits.charAt(0) == formatSymbols.getDecimalSeparator()) {
					digits.insert(0, '0');
				}

                // Apply sign
                if (isNegative) {
                    digits.insert(0, "-");
                }

                // Replace new text
                text.replace(0, text.length(), digits.toString());

                // Move cursor
                setSelection(getText().length());
                // Re-enable the event listener and allow editing
                editing = false;
            }



            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }



            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }



    public void enableSignToggle() {

        signToggle = true;
    }



    public Number getValue() {

        // Empty text means no value, and parse failures also return null rather than throwing.
        if (getText().length() == 0) {
            return null;
        }

        // Grouping separators are stripped first, so text such as '1,234.5000' in an English
        // locale parses as 1234.5.
        String t = getText().toString().replace(String.valueOf(formatSymbols.getGroupingSeparator()), "");
        try {
            return numberFormat.parse(t);
        } catch (ParseException e) {
            return null;
        }
    }



    public void setDecimalPlaces(int decimalPlaces) {

        this.decimalPlaces = decimalPlaces;
        // Changes only how values are formatted and parsed; the shown text is laid out again on
        // its next edit.
        numberFormat.setMaximumFractionDigits(decimalPlaces);
        numberFormat.setMinimumFractionDigits(decimalPlaces);
    }



    public void setValue(Number value) {

        if (value == null) {
            // A null value shows zero with every decimal place, e.g. '0.0000', rather than
            // clearing the field.
            setText(numberFormat.format(0L));

        } else {
            // The value goes through doubleValue, and the watcher then normalises the formatted
            // text, e.g. 12.5 becomes '12.5000', then the digits '125000', then '12.5000'.
            setText(numberFormat.format(value.doubleValue()));
        }
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }
}
