/*
 * Binds the views of RecoverFromEmergencyActivity by resource id through the finder. Six fields
 * are assigned, and the commit and cancel buttons also get click listeners that call onCommit and
 * onCancel. reset nulls those same six fields.
 */
package com.lorbedex.oos.pos.app.setup;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

/**
 * Called by {@link ButterKnife} to inject views into the fields annotated with {@code @InjectView} and to bind
 * the click handlers. This class is created by the ButterKnife annotation processor.
 */
public class RecoverFromEmergencyActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, RecoverFromEmergencyActivity target, Object source) {
    // The description string is only used to name the field in the error that findRequiredView
    // raises when the view is missing.
    target.title = (TextView)finder.findRequiredView(source, R.id.recover_from_emergency_title, "field 'title'");
    View view;
    // One View reference serves both as the field value and as the listener's owner, so the button
    // field and its click handler refer to the same view.
    view = finder.findRequiredView(source, R.id.recover_from_emergency_commit, "field 'commitButton' and method 'onCommit'");
    target.commitButton = (Button)view;
    // The anonymous listener holds target, so clicks reach the activity passed to this inject
    // call.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          target.onCommit();
        }
      });
    view = finder.findRequiredView(source, R.id.recover_from_emergency_cancel, "field 'cancelButton' and method 'onCancel'");
    target.cancelButton = (Button)view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clicked
        ) {
          target.onCancel();
        }
      });
    target.progressSpinner = (ProgressBar)finder.findRequiredView(source, R.id.recover_from_emergency_progress_spinner, "field 'progressSpinner'");
    target.progressText = (TextView)finder.findRequiredView(source, R.id.recover_from_emergency_progress_text, "field 'progressText'");
    target.progressErrorText = (TextView)finder.findRequiredView(source, R.id.recover_from_emergency_progress_error_text, "field 'progressErrorText'");
  }

  /**
   * Only the activity's fields are cleared here; the click listeners set in inject stay attached
   * to their views.
   */
  public static void reset(RecoverFromEmergencyActivity target) {
    target.title = null;
    target.commitButton = null;
    target.cancelButton = null;
    target.progressSpinner = null;
    target.progressText = null;
    target.progressErrorText = null;
  }
}
