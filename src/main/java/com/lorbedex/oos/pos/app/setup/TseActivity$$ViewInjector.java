/*
 * Butter Knife view binder for TseActivity. inject looks up eleven TextViews by resource id and
 * stores them in the activity's fields. It then attaches listeners so that each button or checkbox
 * calls one TseActivity method. reset clears the TextView fields again. TseActivity calls inject
 * right after setContentView, so all of these ids must exist in that layout.
 */
package com.lorbedex.oos.pos.app.setup;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

/**
 * Generated class for Butter Knife. Do not modify!
 */
public class TseActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lorbedex.oos.pos.app.setup.TseActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field in that
    // failure message; each later lookup works the same way.
    target.serialText = (TextView) finder.findRequiredView(source, R.id.tse_serial, "field 'serialText'");
    target.stateText = (TextView) finder.findRequiredView(source, R.id.tse_state, "field 'stateText'");
    target.disablementText = (TextView) finder.findRequiredView(source, R.id.tse_disablement, "field 'disablementText'");
    target.certificateexpiryText = (TextView) finder.findRequiredView(source, R.id.tse_certificateexpiry, "field 'certificateexpiryText'");
    target.descriptionText = (TextView) finder.findRequiredView(source, R.id.tse_description, "field 'descriptionText'");
    target.nextselftestText = (TextView) finder.findRequiredView(source, R.id.tse_nextselftest, "field 'nextselftestText'");
    target.sigfreeText = (TextView) finder.findRequiredView(source, R.id.tse_sigfree, "field 'sigfreeText'");
    target.signoText = (TextView) finder.findRequiredView(source, R.id.tse_signo, "field 'signoText'");
    target.storagefreeText = (TextView) finder.findRequiredView(source, R.id.tse_storagefree, "field 'storagefreeText'");
    target.versionText = (TextView) finder.findRequiredView(source, R.id.tse_version, "field 'versionText'");
    target.clientidText = (TextView) finder.findRequiredView(source, R.id.tse_clientid, "field 'clientidText'");
    // This view is cast to CompoundButton, so the layout element must be a checkbox or similar
    // toggle, and TseActivity later casts it to CheckBox.
    view = finder.findRequiredView(source, R.id.tse_btn_simulateSlowTse, "method 'onSimulateSlowTse'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(
        CompoundButton p0,
        boolean p1
      ) {
        // The new checked state is passed straight through, so ticking the box turns slow
        // simulation on and unticking turns it off.
        target.setSimulateSlow(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.tse_btn_simulateDefectTse, "method 'onSimulateDefectTse'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(
        CompoundButton p0,
        boolean p1
      ) {
        // Same pattern as the slow toggle, here driving defect simulation in TseService.
        target.setSimulateDefect(p1);
      }
    });
    // Plain click listeners from here on ignore the clicked view and call a no-argument method on
    // the activity.
    view = finder.findRequiredView(source, R.id.tse_reload, "method 'reload'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View p0
      ) {
        target.reload();
      }
    });
    view = finder.findRequiredView(source, R.id.tse_btn_factoryreset, "method 'onFactoryReset'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View p0
      ) {
        // TseActivity.factoryReset only asks for confirmation, and the reset task starts after the
        // user agrees.
        target.factoryReset();
      }
    });
    view = finder.findRequiredView(source, R.id.tse_btn_sendToPortal, "method 'sendToPortal'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View p0
      ) {
        target.sendToPortal();
      }
    });
    view = finder.findRequiredView(source, R.id.tse_btn_initialize, "method 'onInitialize'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View p0
      ) {
        // The activity only enables this button when the TSE reports NeedsInitialization, so
        // clicks are possible only in that state.
        target.initializeTse();
      }
    });
    view = finder.findRequiredView(source, R.id.tse_btn_selftest, "method 'onSelfTest'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View p0
      ) {
        target.runSelfTest();
      }
    });
    view = finder.findRequiredView(source, R.id.tse_btn_archiveexport, "method 'onArchveExport'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View p0
      ) {
        target.exportArchive();
      }
    });
    view = finder.findRequiredView(source, R.id.tse_btn_firemwareupdate, "method 'onFirmwareUpdate'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View p0
      ) {
        target.firmwareUpdate();
      }
    });
    view = finder.findRequiredView(source, R.id.tse_btn_disable, "method 'onDisableTse'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View p0
      ) {
        // The activity disables this button once TseService reports itself disabled.
        target.disableTse();
      }
    });
  }

  /**
   * Only the eleven TextView references are cleared; the listeners set in inject stay on their
   * views.
   */
  public static void reset(com.lorbedex.oos.pos.app.setup.TseActivity target) {
    target.serialText = null;
    target.stateText = null;
    target.disablementText = null;
    target.certificateexpiryText = null;
    target.descriptionText = null;
    target.nextselftestText = null;
    target.sigfreeText = null;
    target.signoText = null;
    target.storagefreeText = null;
    target.versionText = null;
    target.clientidText = null;
  }
}
