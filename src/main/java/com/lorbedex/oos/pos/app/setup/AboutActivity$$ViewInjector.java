/*
 * Binds AboutActivity's layout views to its fields and wires the portal button's click to
 * openWebsite. inject expects the layout to already be set on source. findRequiredView fails when
 * an id is missing and names the field in its message. reset nulls the same five fields so the
 * activity no longer holds those views.
 */
package com.lorbedex.oos.pos.app.setup;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class AboutActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AboutActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.about_app_name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.about_app_version, "field 'version'");
    target.version = (TextView) view;
    view = finder.findRequiredView(source, R.id.about_button_portal, "field 'toPortal' and method 'proceedToPayment'");
    target.toPortal = (Button) view;
    // The listener captures the final target, so a click calls openWebsite on that activity
    // instance.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.openWebsite();
      }
    });
    view = finder.findRequiredView(source, R.id.about_techinfo, "field 'techInfo'");
    target.techInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.about_roleinfo, "field 'roleInfo'");
    target.roleInfo = (TextView) view;
  }

  public static void reset(AboutActivity target) {
    target.name = null;
    target.version = null;
    target.toPortal = null;
    target.techInfo = null;
    target.roleInfo = null;
  }
}
