/*
 * Connects OpenPosActivity's view fields to the views of activity_open_pos and routes clicks on
 * the three commit buttons and the date button, plus the cashier spinner's selections, to the
 * activity's methods. ButterKnife.inject in the activity's onCreate calls inject right after
 * setContentView, so every id must already be in the inflated layout. ButterKnife.reset in
 * onDestroy calls reset. Each listener holds the final target and calls straight into it, so the
 * activity methods it names must stay package-visible.
 */
package com.lorbedex.oos.pos.app.setup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.NumberEditText;

public class OpenPosActivity$$ViewInjector {
  /**
   * Binds the views of activity_open_pos and wires the buttons and the cashier spinner.
   * findRequiredView fails for an id absent from the layout.
   */
  public static void inject(ButterKnife.Finder finder, final OpenPosActivity target, Object source) {
    // Holds the current view between its field assignment and its listener registration, for the
    // views that need both.
    View view;
    target.title = (TextView)finder.findRequiredView(source, R.id.open_pos_title, "field 'title'");
    target.subtitle = (TextView)finder.findRequiredView(source, R.id.open_pos_subtitle, "field 'subtitle'");
    // The description string only appears in the failure raised when the id is missing from the
    // layout.
    view = finder.findRequiredView(source, R.id.open_pos_commit, "field 'commitButton' and method 'commitOpen'");
    target.commitButton = (Button)view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          // For a client this opens with the selected cashier; otherwise it opens through the
          // portal.
          target.commitOpen();
        }
      });
    target.cashierHeader = (TextView)finder.findRequiredView(source, R.id.open_pos_cashier_header, "field 'cashierHeader'");
    view = finder.findRequiredView(source, R.id.open_pos_cashier_choice, "field 'cashierChoice' and method 'onCashierSelected'");
    target.cashierChoice = (Spinner)view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      // Android also reports the first selection once the adapter is set, so onCashierSelected
      // runs once without user action, clearing the PIN and refreshing the views.
      @Override public void onItemSelected(
        AdapterView<?> parent,
        View itemView,
        int position,
        long id
      ) {
        target.onCashierSelected();
      }

      // No handling is needed here, because the activity reads the spinner's selected item itself
      // through getSelectedCashier.
      @Override public void onNothingSelected(
        AdapterView<?> parent
      ) {
      }
    });
    target.cashierPin = (EditText)finder.findRequiredView(source, R.id.open_pos_cashier_pin, "field 'cashierPin'");
    target.localContainer = (ViewGroup)finder.findRequiredView(source, R.id.open_pos_local_container, "field 'localContainer'");
    view = finder.findRequiredView(source, R.id.open_pos_date, "field 'bookingDateButton' and method 'chooseBookingDate'");
    target.bookingDateButton = (Button)view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          // The picked date comes back through the activity's onDateSelected.
          target.chooseBookingDate();
        }
      });
    target.openingBalanceEdit = (NumberEditText)finder.findRequiredView(source, R.id.open_pos_balance_edit, "field 'openingBalanceEdit'");
    target.openingBalanceCurrency = (TextView)finder.findRequiredView(source, R.id.open_pos_balance_currency, "field 'openingBalanceCurrency'");
    view = finder.findRequiredView(source, R.id.open_pos_local_commit, "field 'localCommitButton' and method 'commitLocalOpen'");
    target.localCommitButton = (Button)view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          target.commitLocalOpen();
        }
      });
    view = finder.findRequiredView(source, R.id.open_pos_emergency_commit, "field 'emergencyCommitButton' and method 'commitEmergencyOpen'");
    target.emergencyCommitButton = (Button)view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          target.commitEmergencyOpen();
        }
      });
    // These two views are shown by showProgress and hidden again by hideProgress.
    target.progressSpinner = (ProgressBar)finder.findRequiredView(source, R.id.open_pos_progress_spinner, "field 'progressSpinner'");
    target.progressText = (TextView)finder.findRequiredView(source, R.id.open_pos_progress_text, "field 'progressText'");
  }

  /**
   * Drops every view reference. Listeners stay attached to the views themselves.
   */
  public static void reset(OpenPosActivity target) {
    // After this, progressText is null, which is why the progress listener of a local open checks
    // it before writing.
    target.title = null;
    target.subtitle = null;
    target.commitButton = null;
    target.cashierHeader = null;
    target.cashierChoice = null;
    target.cashierPin = null;
    target.localContainer = null;
    target.bookingDateButton = null;
    target.openingBalanceEdit = null;
    target.openingBalanceCurrency = null;
    target.localCommitButton = null;
    target.emergencyCommitButton = null;
    target.progressSpinner = null;
    target.progressText = null;
  }
}
