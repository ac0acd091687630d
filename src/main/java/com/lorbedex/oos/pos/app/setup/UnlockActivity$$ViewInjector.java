/*
 * Binds the unlock screen's views to UnlockActivity fields. It looks up the locked-by label and
 * the PIN field through the finder and casts them. It then wires the PIN field so that editor
 * actions go to onPinEditorAction and each finished edit calls onPinTextChanged. reset clears both
 * view fields and leaves the listeners attached.
 */
package com.lorbedex.oos.pos.app.setup;

import android.view.View;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class UnlockActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UnlockActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.unlock_lockedby, "field 'lockedBy'");
    target.lockedBy = (android.widget.TextView) view;
    // The description names the field and both handlers, so a missing view can be reported with
    // all three bindings that depend on it.
    view = finder.findRequiredView(source, R.id.unlock_pin_input, "field 'pinInput', method 'onEditorAction', and method 'afterTextChanged'");
    target.pinInput = (android.widget.EditText) view;
    ((android.widget.TextView) view).setOnEditorActionListener(
      new android.widget.TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(
          android.widget.TextView v,
          int actionId,
          android.view.KeyEvent event) {
          return target.onPinEditorAction(
            v,
            actionId,
            event);
        }
      });
    ((android.widget.TextView) view).addTextChangedListener(
      new android.text.TextWatcher() {
        // Only afterTextChanged forwards to the activity, so each edit reaches it once, after the
        // text has changed; the other two callbacks are empty.
        @Override public void afterTextChanged(
          android.text.Editable s) {
          target.onPinTextChanged();
        }

        @Override public void beforeTextChanged(
          CharSequence s,
          int start,
          int count,
          int after) {
        }

        @Override public void onTextChanged(
          CharSequence s,
          int start,
          int before,
          int count) {
        }
      });
  }

  public static void reset(UnlockActivity target) {
    target.lockedBy = null;
    target.pinInput = null;
  }
}
