/*
 * Binds the clocking dialog's message text, result text and three buttons to views found in the
 * given source and routes their clicks to the dialog's handlers. Each lookup is required and fails
 * when the view id is absent from the layout. reset nulls the same five fields again.
 */
package com.lorbedex.oos.pos.app.custom;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class DienstplanmacherClockingDialogFrament$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lorbedex.oos.pos.app.custom.DienstplanmacherClockingDialogFrament target, Object source) {
    View view;
    // The quoted description appears only in the failure message of the lookup.
    view = finder.findRequiredView(source, R.id.clocking_message, "field 'messageText' and method 'fake'");
    target.messageText = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          target.onMessageClicked();
        }
      });
    // The result text is bound without any listener.
    target.resultText = (TextView) finder.findRequiredView(source, R.id.clocking_result, "field 'resultText'");
    view = finder.findRequiredView(source, R.id.clocking_in_button, "field 'inButton' and method 'onClockIn'");
    target.inButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          target.onClockInClicked(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.clocking_out_button, "field 'outButton' and method 'onClockOut'");
    target.outButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          target.onClockOutClicked(clickedView);
        }
      });
    // The close button leads to onCloseClicked, which dismisses the dialog.
    view = finder.findRequiredView(source, R.id.clocking_close, "field 'closeButton' and method 'onCommit'");
    target.closeButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          target.onCloseClicked(clickedView);
        }
      });
  }

  /**
   * After reset, the null checks in the booking task's onPostExecute skip the view update.
   */
  public static void reset(com.lorbedex.oos.pos.app.custom.DienstplanmacherClockingDialogFrament target) {
    target.messageText = null;
    target.resultText = null;
    target.inButton = null;
    target.outButton = null;
    target.closeButton = null;
  }
}
