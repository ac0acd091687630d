/*
 * ButterKnife view binder for SplashActivity. inject() looks up each required view in the source,
 * stores it in the activity's fields and makes the two buttons' clicks call startPairing() and
 * openWebPage(). reset() clears the stored references again.
 */
package com.lorbedex.oos.pos.app.setup;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class SplashActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SplashActivity target, Object source) {
    target.appName = (TextView) finder.findRequiredView(source, R.id.splash_app_name, "field 'appName'");
    target.welcomeHeader = (TextView) finder.findRequiredView(source, R.id.splash_welcome_header, "field 'welcomeHeader'");
    target.welcomeText = (TextView) finder.findRequiredView(source, R.id.splash_welcome_text, "field 'welcomeText'");
    // One local holds each button so the same lookup result is both stored in the field and given
    // the click listener.
    View view;
    view = finder.findRequiredView(source, R.id.splash_continue_pairing, "field 'continuePairing' and method 'onFirstTimePairingClicked'");
    target.continuePairing = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.startPairing();
        }
      });
    view = finder.findRequiredView(source, R.id.splash_goto_webpage, "field 'gotoWebPage' and method 'onGotoWebPageClicked'");
    target.gotoWebPage = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.openWebPage();
        }
      });
  }

  /**
   * Only the field references are nulled; listeners already set on the views stay attached to
   * them.
   */
  public static void reset(SplashActivity target) {
    target.appName = null;
    target.welcomeHeader = null;
    target.welcomeText = null;
    target.continuePairing = null;
    target.gotoWebPage = null;
  }
}
