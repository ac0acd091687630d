/*
 * Binds the four slot toggle buttons of a SlotSelectorFragment to views found in the given source
 * and routes their clicks and long clicks back into the fragment. Each lookup is required and
 * fails when the view id is missing, so inject can only run once the layout exists. reset clears
 * the same four fields again, so the fragment stops holding the views.
 */
package com.lorbedex.oos.pos.app.bill;

import android.view.View;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class SlotSelectorFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lorbedex.oos.pos.app.bill.SlotSelectorFragment target, Object source) {
    View view;
    // The quoted description appears only in the failure message of findRequiredView when the slot
    // view is absent. The lookup, cast and two listeners then repeat the same way for slots 2 to
    // 4.
    view = finder.findRequiredView(source, R.id.slot_1_button, "field 'button1', method 'onSlotChange', and method 'onLongClick'");
    target.button1 = (ToggleButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          target.onSlotClick(clickedView);
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(
          android.view.View clickedView
        ) {
          // The fragment's boolean is handed back to Android, and true marks the long press as
          // consumed.
          return target.onSlotLongClick(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.slot_2_button, "field 'button2', method 'onSlotChange', and method 'onLongClick'");
    target.button2 = (ToggleButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          target.onSlotClick(clickedView);
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(
          android.view.View clickedView
        ) {
          return target.onSlotLongClick(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.slot_3_button, "field 'button3', method 'onSlotChange', and method 'onLongClick'");
    target.button3 = (ToggleButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          target.onSlotClick(clickedView);
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(
          android.view.View clickedView
        ) {
          return target.onSlotLongClick(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.slot_4_button, "field 'button4', method 'onSlotChange', and method 'onLongClick'");
    target.button4 = (ToggleButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          target.onSlotClick(clickedView);
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(
          android.view.View clickedView
        ) {
          return target.onSlotLongClick(clickedView);
        }
      });
  }

  /**
   * Nulls exactly the fields inject assigned; the listeners stay set on the views themselves.
   */
  public static void reset(com.lorbedex.oos.pos.app.bill.SlotSelectorFragment target) {
    target.button1 = null;
    target.button2 = null;
    target.button3 = null;
    target.button4 = null;
  }
}
