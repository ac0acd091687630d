/*
 * Binds the fragment's four views from a source object and connects the two buttons to the
 * fragment's click handlers. reset drops the view references again.
 */
package com.lorbedex.oos.pos.app.sale;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class ShowProductInfoDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ShowProductInfoDialogFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source. The quoted text names the
    // field and method in that failure message.
    view = finder.findRequiredView(source, R.id.product_spec_heading, "field 'headingText'");
    target.headingText = (TextView) view;
    view = finder.findRequiredView(source, R.id.product_spec_body, "field 'bodyText'");
    target.bodyText = (TextView) view;
    view = finder.findRequiredView(source, R.id.product_spec_commit, "field 'commitButton' and method 'onCommit'");
    target.commitButton = (Button) view;
    // The anonymous listener captures target, so each click is forwarded to onCommit together with
    // the clicked view.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.onCommit(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.product_spec_print, "field 'printButton' and method 'onPrint'");
    target.printButton = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.onPrint(p0);
        }
      });
  }

  /**
   * Clears only the view fields. Listeners already set on the buttons stay attached to those
   * views.
   */
  public static void reset(ShowProductInfoDialogFragment target) {
    target.headingText = null;
    target.bodyText = null;
    target.commitButton = null;
    target.printButton = null;
  }
}
