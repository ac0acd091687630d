/*
 * Binds views from the customer display layout into CustomerDisplayActivity's package-visible
 * fields and wires its two test buttons, for the ButterKnife.inject(this) call in onCreate. inject
 * looks up each view by resource ID and casts it to the field's type, and reset nulls the same
 * nine fields. The two buttons write the shared SumUp status through markSumupSucceeded and
 * markSumupFailed, which is the same status the activity's onActivityResult sets.
 */
package com.lorbedex.oos.pos.app.display;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class CustomerDisplayActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CustomerDisplayActivity target, Object source) {
    // findRequiredView fails with the given description in its message when the ID is absent from
    // source, so every ID here must exist in the layout passed to inject.
    target.headerLayout = (LinearLayout) finder.findRequiredView(source, R.id.customer_display_header, "field 'headerLayout'");
    target.headerTextView = (TextView) finder.findRequiredView(source, R.id.customer_display_header_text, "field 'headerTextView'");
    target.footerLayout = (LinearLayout) finder.findRequiredView(source, R.id.customer_display_footer, "field 'footerLayout'");
    target.footerTextView = (TextView) finder.findRequiredView(source, R.id.customer_display_footer_text, "field 'footerTextView'");
    target.ebillContainer = (LinearLayout) finder.findRequiredView(source, R.id.customer_display_ebill_container, "field 'ebillContainer'");
    target.ebillQrcode = (ImageView) finder.findRequiredView(source, R.id.customer_display_ebill_qrcode, "field 'ebillQrcode'");
    target.ebillQrDesc = (TextView) finder.findRequiredView(source, R.id.customer_display_ebill_desc, "field 'ebillQrDesc'");
    View view;
    // The view is kept in a local so that one lookup serves both the field assignment and the
    // click listener.
    view = finder.findRequiredView(source, R.id.test_sumup_ok, "field 'btnSumupOk' and method 'testSumUpOk'");
    target.btnSumupOk = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        android.view.View p0
      ) {
        target.markSumupSucceeded();
      }
    });
    view = finder.findRequiredView(source, R.id.test_sumup_fail, "field 'btnSumupFail' and method 'testSumUpFail'");
    target.btnSumupFail = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        android.view.View p0
      ) {
        target.markSumupFailed();
      }
    });
  }

  /**
   * Drops the references to the nine views bound in inject, so the activity no longer holds them.
   */
  public static void reset(CustomerDisplayActivity target) {
    target.headerLayout = null;
    target.headerTextView = null;
    target.footerLayout = null;
    target.footerTextView = null;
    target.ebillContainer = null;
    target.ebillQrcode = null;
    target.ebillQrDesc = null;
    target.btnSumupOk = null;
    target.btnSumupFail = null;
  }
}
