/*
 * Wires EnterChangeEURActivity's two buttons. The next view is stored as nextLabel and its click
 * calls switchFragment; the back view only gets a click handler that calls returnResult. Since
 * just nextLabel is kept as a field, reset has only that to clear.
 */
package com.lorbedex.oos.pos.app.setup;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class EnterChangeEURActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EnterChangeEURActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.enter_change_eur_next, "field 'nextLabel' and method 'next'");
    target.nextLabel = (TextView)view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clicked
        ) {
          target.switchFragment();
        }
      });
    view = finder.findRequiredView(source, R.id.enter_change_eur_back, "method 'back'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clicked
        ) {
          target.returnResult();
        }
      });
  }

  public static void reset(EnterChangeEURActivity target) {
    target.nextLabel = null;
  }
}
