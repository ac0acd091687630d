/*
 * Binds InstantMessageActivity's title, body and OK button fields to views found in the given
 * source, and makes a click on the OK button call the activity's close(). ButterKnife.inject in
 * the activity leads here, and reset sets the three fields back to null.
 */
package com.lorbedex.oos.pos.app.base;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorbedex.oos.pos.R;

public class InstantMessageActivity$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, final InstantMessageActivity activity, Object source) {

        // findRequiredView fails with the given description when the id is missing, so the layout
        // must contain all three ids.
        activity.titleView = (TextView) finder.findRequiredView(source, R.id.instant_message_title,
                                                                "field 'titleView'");

        activity.bodyView = (TextView) finder.findRequiredView(source, R.id.instant_message_body,
                                                               "field 'bodyView'");

        View view = finder.findRequiredView(source, R.id.instant_message_ok,
                                            "field 'okButton' and method 'ok'");
        activity.okButton = (Button) view;
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {

                activity.close();
            }
        });
    }



    public static void reset(InstantMessageActivity activity) {

        activity.titleView = null;
        activity.bodyView = null;
        activity.okButton = null;
    }
}
