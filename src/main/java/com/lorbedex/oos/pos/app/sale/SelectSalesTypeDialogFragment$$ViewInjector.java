/*
 * Binds the sales-type dialog's views onto a SelectSalesTypeDialogFragment. inject looks up each
 * view by resource id in the given source through the ButterKnife finder, casts it to the field's
 * widget type and stores it. It also wires click listeners that forward to the fragment's
 * onSalesTypeCommit and onCancel. reset is the counterpart and nulls every field that inject set,
 * so the fragment stops holding views. The fragment calls inject with its Dialog as the source
 * after setContentView has inflated the layout, so every id used here must exist in that layout.
 */
package com.lorbedex.oos.pos.app.sale;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class SelectSalesTypeDialogFragment$$ViewInjector {
  /**
   * Every lookup is required. The quoted text names the field, and method where there is one, that
   * needs the view, for the finder's report if the id is absent. Each cast assumes the layout
   * declares the matching widget type.
   */
  public static void inject(ButterKnife.Finder finder, final com.lorbedex.oos.pos.app.sale.SelectSalesTypeDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.select_salestype_group, "field 'salesTypes'");
    target.salesTypes = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.select_salestype_takeaway, "field 'takeawayButton'");
    target.takeawayButton = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.select_salestype_inhouse, "field 'inhouseButton'");
    target.inhouseButton = (RadioButton) view;
    // Both commit buttons forward to the same onSalesTypeCommit. The fragment tells them apart
    // only by comparing the clicked view with commitOneButton, so that field must be assigned here
    // before any click can arrive.
    view = finder.findRequiredView(source, R.id.select_salestype_commit, "field 'commitButton' and method 'onSalesTypeCommit'");
    target.commitButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onSalesTypeCommit(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.select_salestype_commitOne, "field 'commitOneButton' and method 'onSalesTypeCommit'");
    target.commitOneButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onSalesTypeCommit(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.select_salestype_cancel, "field 'cancelButton' and method 'onCancel'");
    target.cancelButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onCancel(p0);
        }
      });
    // The ten course ids map in order onto course0Button to course9Button. The fragment reads and
    // sets course numbers 0 to 9 purely through this field order, so a swapped pair here would
    // swap those course numbers.
    view = finder.findRequiredView(source, R.id.select_course_group, "field 'courseGroup'");
    target.courseGroup = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.select_course_0, "field 'course0Button'");
    target.course0Button = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.select_course_1, "field 'course1Button'");
    target.course1Button = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.select_course_2, "field 'course2Button'");
    target.course2Button = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.select_course_3, "field 'course3Button'");
    target.course3Button = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.select_course_4, "field 'course4Button'");
    target.course4Button = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.select_course_5, "field 'course5Button'");
    target.course5Button = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.select_course_6, "field 'course6Button'");
    target.course6Button = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.select_course_7, "field 'course7Button'");
    target.course7Button = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.select_course_8, "field 'course8Button'");
    target.course8Button = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.select_course_9, "field 'course9Button'");
    target.course9Button = (RadioButton) view;
  }

  /**
   * Clears the same seventeen fields that inject assigned. The click listeners set on the buttons
   * stay attached to the views themselves.
   */
  public static void reset(com.lorbedex.oos.pos.app.sale.SelectSalesTypeDialogFragment target) {
    target.salesTypes = null;
    target.takeawayButton = null;
    target.inhouseButton = null;
    target.commitButton = null;
    target.commitOneButton = null;
    target.cancelButton = null;
    target.courseGroup = null;
    target.course0Button = null;
    target.course1Button = null;
    target.course2Button = null;
    target.course3Button = null;
    target.course4Button = null;
    target.course5Button = null;
    target.course6Button = null;
    target.course7Button = null;
    target.course8Button = null;
    target.course9Button = null;
  }
}
