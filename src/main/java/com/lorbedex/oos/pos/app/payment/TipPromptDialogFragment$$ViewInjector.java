/*
 * Binds the tip prompt's views into a TipPromptDialogFragment and wires their clicks, for Butter
 * Knife to call at runtime. inject looks up eight required views by id in the source and stores
 * each in the matching target field. It then gives each of the six tip buttons a click listener
 * that hands the clicked view to the fragment's onTipButtonClick. reset nulls the same eight
 * fields, undoing only the field assignments made by inject.
 */
package com.lorbedex.oos.pos.app.payment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

/**
 * Field and method binding for Butter Knife's injection at runtime
 */
public class TipPromptDialogFragment$$ViewInjector {
    /**
     * finder resolves every id against source; the third argument of findRequiredView describes
     * the binding in the error Butter Knife raises when a view is absent. target is final because
     * each anonymous listener below captures it.
     */
    public static void inject(final ButterKnife.Finder finder, final TipPromptDialogFragment target, Object source) {

        /**
         * Field injection for id's
         */
        target.tipTitle = (TextView) finder.findRequiredView(source, R.id.tipprompt_title, "field 'tipTitle'");
        target.tipAmount  = (TextView) finder.findRequiredView(source, R.id.tipprompt_amount, "field 'tipAmount'");
        // Each button is stored in its field first and then given its own listener, so the field
        // and the listener refer to the same view object.
        target.tipBtn1 = (TextView) finder.findRequiredView(source, R.id.tipprompt_btn1, "field 'tipBtn1' and method 'click'");
        ((android.widget.TextView) target.tipBtn1).setOnClickListener(
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {

                            // The clicked view is the same object stored in the field, which lets
                            // the fragment find its index by reference comparison against its
                            // tipButtons array; the cast requires these ids to be Button views in
                            // the layout.
                            target.onTipButtonClick((Button) v);
                        }
                    });
        // Same wiring as tipBtn1; all six listeners route to the one handler, which tells the
        // buttons apart by identity.
        target.tipBtn2 = (TextView) finder.findRequiredView(source, R.id.tipprompt_btn2, "field 'tipBtn2' and method 'click'");
        ((android.widget.TextView) target.tipBtn2).setOnClickListener(
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {

                            target.onTipButtonClick((Button) v);
                        }
                    });
        target.tipBtn3 = (TextView) finder.findRequiredView(source, R.id.tipprompt_btn3, "field 'tipBtn3' and method 'click'");
        ((android.widget.TextView) target.tipBtn3).setOnClickListener(
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {

                            target.onTipButtonClick((Button) v);
                        }
                    });
        target.tipBtn4 = (TextView) finder.findRequiredView(source, R.id.tipprompt_btn4, "field 'tipBtn4' and method 'click'");
        ((android.widget.TextView) target.tipBtn4).setOnClickListener(
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {

                            target.onTipButtonClick((Button) v);
                        }
                    });
        target.tipBtn5 = (TextView) finder.findRequiredView(source, R.id.tipprompt_btn5, "field 'tipBtn5' and method 'click'");
        ((android.widget.TextView) target.tipBtn5).setOnClickListener(
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {

                            target.onTipButtonClick((Button) v);
                        }
                    });
        target.tipBtn6 = (TextView) finder.findRequiredView(source, R.id.tipprompt_btn6, "field 'tipBtn6' and method 'click'");
        ((android.widget.TextView) target.tipBtn6).setOnClickListener(
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {

                            target.onTipButtonClick((Button) v);
                        }
                    });
    }

    /**
     * Clears the eight view references set by inject; the click listeners attached to the views
     * are left in place.
     */
    public static void reset(TipPromptDialogFragment target){

        /**
         * Reset injected id fields to null
         */
        target.tipTitle = null;
        target.tipAmount = null;
        target.tipBtn1 = null;
        target.tipBtn2 = null;
        target.tipBtn3 = null;
        target.tipBtn4 = null;
        target.tipBtn5 = null;
        target.tipBtn6 = null;
    }
}
