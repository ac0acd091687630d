/*
 * ButterKnife view binding for TablePlanLogonDialog. inject looks up the cashier spinner, the PIN
 * field, the reload button and the scan button in the source. It stores the first two in the
 * dialog's fields and routes each view's events to the dialog's handler methods. reset clears only
 * the two stored fields. inject must run after the dialog's content view is set, since every
 * lookup is of a required view.
 */
package com.lorbedex.oos.pos.app.sale;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class TablePlanActivity$TablePlanLogonDialog$$ViewInjector {
    /**
     * Injects values in the given target Object.
     *
     * @param finder The finder object that should be used to search for the View in the source, such as a View or Activity.
     * @param target The object that should be initialized or injected.
     * @param source The object that contains the views; this can be the same as the target object, but not necessarily.
     */
    public static void inject(ButterKnife.Finder finder, final TablePlanActivity.TablePlanLogonDialog target, Object source) {
        View view;
        // findRequiredView fails when the id is missing; the description string names the field
        // and method in that failure.
        view = finder.findRequiredView(source, R.id.tableplan_cashier_logon_choice, "field 'choiceSpinner' and method 'onCashierSelected'");
        target.choiceSpinner = (Spinner) view;
        ((AdapterView) view).setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView parent, View selected, int position, long id) {
                    // Every selection, including the placeholder at position 0, goes to
                    // onCashierSelected.
                    target.onCashierSelected(parent, selected, position, id);
                }

                // Clearing the selection does nothing.
                @Override
                public void onNothingSelected(AdapterView parent) {
                }
            });
        view = finder.findRequiredView(source, R.id.tableplan_cashier_logon_pin, "field 'pinField', method 'onEditorAction', and method 'afterTextChanged'");
        target.pinField = (EditText) view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The dialog's return value decides whether the editor action is consumed.
                return target.onEditorAction(v, actionId, event);
            }
        });
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Forwarded from onTextChanged rather than from the watcher's own
                // afterTextChanged, so a logon is tried after every keystroke; the cast relies on
                // the field's text being Editable.
                target.afterTextChanged((Editable)s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        view = finder.findRequiredView(source, R.id.tableplan_logon_reloadconfig, "method 'onConfigReload'");
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    target.onConfigReload();
                }
            });
        view = finder.findRequiredView(source, R.id.tableplan_logon_scan, "method 'onScan'");
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    target.onScan();
                }
            });
    }

    /**
     * Listeners set in inject stay on the views; only the stored references are cleared.
     */
    public static void reset(TablePlanActivity.TablePlanLogonDialog target) {
        target.choiceSpinner = null;
        target.pinField = null;
    }

}
