package com.lorbedex.oos.pos.app.sale;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class TablePlanActivity$$ViewInjector {
    /**
     * Injects values in the given target Object.
     *
     * @param finder The finder object that should be used to search for the View in the source, such as a View or Activity.
     * @param target The object that should be initialized or injected.
     * @param source The object that contains the views; this can be the same as the target object, but not necessarily.
     */
    public static void inject(ButterKnife.Finder finder, final TablePlanActivity target, Object source) {
        View view;
        // Required view: the lookup throws with this description when the layout has no
        // tableplan_imageview. One view carries a field and three listeners.
        view = finder.findRequiredView(source, R.id.tableplan_imageview, "field 'tablePlanImageView', method 'onTablePlanClick', method 'onTablePlanLongClick', and method 'onTablePlanTouch'");
        target.tablePlanImageView = (ImageView) view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    target.onTablePlanClick(view);
                }
            });
        view.setOnLongClickListener(
            new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View clicked) {
                    return target.onTablePlanLongClick(clicked);
                }
            }
        );
        // onTablePlanTouch returns false, so the touch is not consumed and the click and
        // long-click listeners above still fire.
        view.setOnTouchListener(
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return target.onTablePlanTouch(v, event);
                }
            }
        );
        view = finder.findRequiredView(source, R.id.tableplan_plan_list, "field 'tablePlanList'");
        target.tablePlanList = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.tableplan_cashier_name, "field 'tablePlanCashierName'");
        target.tablePlanCashierName = (TextView) view;
        view = finder.findRequiredView(source, R.id.tableplan_logoff, "method 'cashierLogoff'");
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    target.cashierLogoff();
                }
            });
        view = finder.findRequiredView(source, R.id.tableplan_btn_openslots, "method 'openBillsPopup'");
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    target.openBillsPopup();
                }
            });
    }

    /**
     * Clears only the fields. The listeners stay attached to the views.
     */
    public static void reset(TablePlanActivity target) {
        target.tablePlanImageView = null;
        target.tablePlanList = null;
        target.tablePlanCashierName = null;
    }
}
