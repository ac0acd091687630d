/*
 * Binds the layout views of a PostVoidActivity to its fields and wires two click handlers. inject
 * looks up each id through the given Finder, which fails on a missing view using the description
 * string, and casts the view to the field's widget type. It then attaches listeners: the commit
 * button calls submitVoid and the cancel view calls cancel. reset nulls the ten view fields so the
 * activity no longer holds the views after teardown.
 */
package com.lorbedex.oos.pos.app.sale;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class PostVoidActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final PostVoidActivity target, Object source) {
        target.title = (TextView) finder.findRequiredView(source, R.id.post_void_title, "field 'title'");
        // view is reused only for the two views that get listeners, since setOnClickListener needs
        // the uncast View reference.
        View view;
        view = finder.findRequiredView(source, R.id.post_void_commit, "field 'commitButton' and method 'onVoid'");
        target.commitButton = (Button) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View view) {
                        // Each tap calls submitVoid, which does its own checks of the reason and
                        // the selected bill before starting any void.
                        target.submitVoid();
                    }
                });
        target.cashButton = (RadioButton) finder.findRequiredView(source, R.id.post_void_cash, "field 'cashButton'");
        target.cardButton = (RadioButton) finder.findRequiredView(source, R.id.post_void_card, "field 'cardButton'");
        target.onlineButton = (RadioButton) finder.findRequiredView(source, R.id.post_void_online, "field 'onlineButton'");
        target.errorText = (TextView) finder.findRequiredView(source, R.id.post_void_error_text, "field 'errorText'");
        target.reasonField = (EditText) finder.findRequiredView(source, R.id.post_void_reason, "field 'reasonField'");
        target.inTheNameOfOriginalButton = (RadioButton) finder.findRequiredView(source, R.id.postvoid_for_original, "field 'inTheNameOfOriginalButton'");
        target.inTheNameOfCurrentButton = (RadioButton) finder.findRequiredView(source, R.id.postvoid_for_current, "field 'inTheNameOfCurrentButton'");
        target.bookAnewCheckBox = (CheckBox) finder.findRequiredView(source, R.id.postvoid_book_anew_checkbox, "field 'bookAnewCheckBox'");
        // The cancel view has no field; it is looked up only to attach the listener, so reset has
        // nothing to clear for it.
        view = finder.findRequiredView(source, R.id.post_void_cancel, "method 'onCancel'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View view) {
                        target.cancel();
                    }
                });
    }

    /**
     * Reached from onDestroy through ButterKnife.reset; only the fields are cleared, and the click
     * listeners set in inject stay on the views.
     */
    public static void reset(PostVoidActivity target) {
        target.title = null;
        target.commitButton = null;
        target.cashButton = null;
        target.cardButton = null;
        target.onlineButton = null;
        target.errorText = null;
        target.reasonField = null;
        target.inTheNameOfOriginalButton = null;
        target.inTheNameOfCurrentButton = null;
        target.bookAnewCheckBox = null;
    }
}
