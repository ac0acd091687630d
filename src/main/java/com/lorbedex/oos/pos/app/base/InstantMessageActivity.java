/*
 * Activity showing a title and an HTML body passed in intent extras; back presses and outside
 * touches do nothing, so the OK button closes it. start builds the extras and launches it with
 * FLAG_ACTIVITY_NEW_TASK, so a non-activity context can start it. onStart reads the extras each
 * time the activity becomes visible. It finishes at once when the title key is missing.
 */
package com.lorbedex.oos.pos.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.pos.R;

//@formatter:off
public class InstantMessageActivity extends GuardedActivity {
    @InjectView(R.id.instant_message_title) TextView titleView;
    @InjectView(R.id.instant_message_body) TextView bodyView;
    @InjectView(R.id.instant_message_ok) Button okButton;
    //@formatter:on

    String title;

    String body;



    @Override
    protected void onCreate(Bundle savedInstanceState)

    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_message);
        ButterKnife.inject(this);
        TypefaceHolder.applyTypeface(titleView);
        TypefaceHolder.applyTypeface(okButton);
        // Touches outside the window do not finish it, matching the ignored back button.
        setFinishOnTouchOutside(false);
        // Lets a long body scroll inside its TextView.
        bodyView.setMovementMethod(new ScrollingMovementMethod());
    }



    @Override
    protected void onStart()

    {
        super.onStart();
        Bundle extras = getIntent().getExtras();
        // Only the title key decides whether the activity stays; the body is read without a check
        // of its own.
        if (extras != null && extras.containsKey("INSTANTMESSAGE_TITLE")) {
            this.title = extras.getString("INSTANTMESSAGE_TITLE");
            logger.info("TITLE " + this.title);
            this.body = extras.getString("INSTANTMESSAGE_BODY");
            logger.info("BODY " + this.body);
            titleView.setText(this.title);
            bodyView.setText(Html.fromHtml(this.body));
        } else {
            finish();
        }
    }



    /**
     * Empty override, so unlike GuardedActivity it does not even write a log entry.
     */
    @Override
    public void onBackPressed()

    {
    }



    public static void start(Context context, String titleSuffix, String mail)

    {
        Bundle arguments = new Bundle();
        // The title is the instantmessage_dialog_titleprefix string formatted with titleSuffix as
        // its argument.
        arguments.putString("INSTANTMESSAGE_TITLE", context.getString(R.string.instantmessage_dialog_titleprefix, titleSuffix));
        arguments.putString("INSTANTMESSAGE_BODY", mail);
        context.startActivity(new Intent(context, InstantMessageActivity.class).putExtras(arguments).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }


    public void close()

    {
        finish();
    }
}
