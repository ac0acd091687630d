/*
 * Binds SlotCashierLogonFragment's view fields to views in its inflated layout and routes view
 * events to the fragment's handlers: spinner selection goes to onCashierSelected, PIN keyboard
 * actions to onPinEditorAction, and every PIN edit to onPinChanged. Every lookup uses
 * findRequiredView, which treats a missing id as an error; the quoted text names the field and
 * methods for that error. reset undoes the field binding.
 */
package com.lorbedex.oos.pos.app.setup;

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

public class SlotCashierLogonFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final SlotCashierLogonFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.slot_cashier_logon_choice, "field 'slotCashierChoice' and method 'onCashierChange'");
    target.slotCashierChoice = (Spinner) view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(
        AdapterView<?> parent,
        View itemView,
        int position,
        long id
      ) {
        // Position and id are dropped; the handler reads the current item from the spinner itself.
        // This also fires for the initial selection at index 0, the placeholder entry.
        target.onCashierSelected((Spinner) parent
        );
      }

      // Clearing the selection has no effect on the form.
      @Override public void onNothingSelected(
        AdapterView<?> parent
      ) {
      }
    });
    view = finder.findRequiredView(source, R.id.slot_cashier_tableparty_header, "field 'tablePartyHeader'");
    target.tablePartyHeader = (TextView) view;
    view = finder.findRequiredView(source, R.id.table_party_selector, "field 'tablePartySelector'");
    target.tablePartySelector = (TablePartySelectorWidget) view;
    view = finder.findRequiredView(source, R.id.slot_cashier_logon_header, "field 'slotCashierHeader'");
    target.slotCashierHeader = (TextView) view;
    // The same EditText gets both an editor-action listener and a text watcher below.
    view = finder.findRequiredView(source, R.id.slot_cashier_logon_pin, "field 'slotCashierPin', method 'onEditorAction', and method 'afterTextChanged'");
    target.slotCashierPin = (EditText) view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(
        TextView textView,
        int actionId,
        KeyEvent event
      ) {
        return target.onPinEditorAction(textView, actionId, event
        );
      }
    });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable editable) {
        // Runs after every change, including the programmatic clear() calls in the fragment, so a
        // matching PIN logs in as soon as its last digit is typed, without pressing Done.
        target.onPinChanged();
      }
    });
  }

  /**
   * Only the field references are nulled; the listeners attached in inject stay on the views.
   */
  public static void reset(SlotCashierLogonFragment target) {
    target.slotCashierChoice = null;
    target.tablePartyHeader = null;
    target.tablePartySelector = null;
    target.slotCashierHeader = null;
    target.slotCashierPin = null;
  }
}
