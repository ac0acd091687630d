/*
 * Wires PairingActivity's views and click handlers from the given source by resource id. inject
 * finds each required view, casts it to its widget type and stores it in the target's field. Three
 * views also get click listeners that call back into the activity: submitPairing, openPlayStore
 * and startBarcodeScan. reset clears only the stored fields, not the listeners.
 */
package com.lorbedex.oos.pos.app.setup;

import android.view.View;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

/** ButterKnife injector for com.lorbedex.oos.pos.app.setup.PairingActivity */
public class PairingActivity$$ViewInjector {
  /**
   * Any id that findRequiredView cannot resolve fails the injection, and the quoted description
   * names the field or method that needed it.
   */
  public static void inject(ButterKnife.Finder finder, final com.lorbedex.oos.pos.app.setup.PairingActivity target, Object source) {
    View view;
    target.pairingAppName = (android.widget.TextView) finder.findRequiredView(source, R.id.pairing_app_name, "field 'pairingAppName'");
    target.pairingKey = (android.widget.EditText) finder.findRequiredView(source, R.id.pairing_key_editor, "field 'pairingKey'");
    target.deviceDescription = (android.widget.EditText) finder.findRequiredView(source, R.id.pairing_device_description_editor, "field 'deviceDescription'");
    target.pairingFailed = (android.widget.TextView) finder.findRequiredView(source, R.id.pairing_error_text, "field 'pairingFailed'");
    // The commit button is stored and also gets a listener; a click runs submitPairing on the
    // target.
    view = finder.findRequiredView(source, R.id.pairing_commit_button, "field 'commitButton' and method 'onCommit'");
    target.commitButton = (android.widget.Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.submitPairing();
        }
      });
    target.progressBar = (android.widget.ProgressBar) finder.findRequiredView(source, R.id.pairing_progressbar, "field 'progressBar'");
    // A tap on the version label runs openPlayStore, which opens the app's store page.
    view = finder.findRequiredView(source, R.id.pair_pos_version_label, "field 'versionLabel' and method 'onVersion'");
    target.versionLabel = (android.widget.TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.openPlayStore();
        }
      });
    // The scan button gets only a listener and is kept in no field, so reset has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.pairing_scan_pairkey, "method 'startScan'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.startBarcodeScan();
        }
      });
  }

  /**
   * Nulls the seven view fields that inject set. The listeners stay attached to their views.
   */
  public static void reset(com.lorbedex.oos.pos.app.setup.PairingActivity target) {
    target.pairingAppName = null;
    target.pairingKey = null;
    target.deviceDescription = null;
    target.pairingFailed = null;
    target.commitButton = null;
    target.progressBar = null;
    target.versionLabel = null;
  }
}
