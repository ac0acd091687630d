/*
 * Binds LoyaltyPostVoidActivity's view fields and click handlers from its layout, and clears the
 * field references again. inject looks up each view by id with findRequiredView, which fails with
 * the given description if the id is missing. reset nulls the four fields but leaves the click
 * listeners on the views.
 */
package com.lorbedex.oos.pos.app.loyalty;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class LoyaltyPostVoidActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final LoyaltyPostVoidActivity target, Object source) {
        target.title = (TextView) finder.findRequiredView(source, R.id.loyalty_post_void_title, "field 'title'");
        View view;
        // One view serves both as the commitButton field and as the commit click target, which
        // calls submitPostVoid.
        view = finder.findRequiredView(source, R.id.loyalty_post_void_commit, "field 'commitButton' and method 'onVoid'");
        target.commitButton = (Button) view;
        view.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View view) {
                target.submitPostVoid();
            }
        });
        target.errorText = (TextView) finder.findRequiredView(source, R.id.loyalty_post_void_error_text, "field 'errorText'");
        target.reasonField = (EditText) finder.findRequiredView(source, R.id.loyalty_post_void_reason, "field 'reasonField'");
        // The cancel view is stored in no field; only its listener, which calls onCancel, is
        // attached.
        view = finder.findRequiredView(source, R.id.loyalty_post_void_cancel, "method 'onCancel'");
        view.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View view) {
                target.onCancel();
            }
        });
    }

    public static void reset(LoyaltyPostVoidActivity target) {
        target.title = null;
        target.commitButton = null;
        target.errorText = null;
        target.reasonField = null;
    }
}
