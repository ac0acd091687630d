/*
 * Screen for post-voiding a loyalty booking: the user picks a booking in the embedded search
 * fragment, enters a reason and commits. The commit button is shown only while a booking is
 * selected or found, and onCreate, onLoyaltySelected and shouldRefresh update it. submitPostVoid
 * asks the pos engine to void. A failure shows an explaining error text, while success closes the
 * screen once the dispatcher delivers a LoyaltyVoidedEvent. The activity listens for that event
 * only between onResume and onPause.
 */
package com.lorbedex.oos.pos.app.loyalty;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.event.ActivityAwarePosEngineListener;
import com.lorbedex.oos.pos.app.event.PosEngineEventDispatcher;
import com.lorbedex.oos.pos.business.engine.LoyaltyState;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.business.engine.VoidFailedException;

import javax.inject.Inject;

public class LoyaltyPostVoidActivity extends PosActivity implements ActivityAwarePosEngineListener, LoyaltySearchFragment.Listener {

    @InjectView(R.id.loyalty_post_void_title)           TextView title;
    @InjectView(R.id.loyalty_post_void_commit)          Button commitButton;
    @InjectView(R.id.loyalty_post_void_error_text)      TextView errorText;
    @InjectView(R.id.loyalty_post_void_reason)          EditText reasonField;

    @Inject PosEngineEventDispatcher eventDispatcher;

    private LoyaltySearchFragment getSearchFragment() {
        return (LoyaltySearchFragment) getFragmentManager().findFragmentById(R.id.loyalty_post_void_search_fragment);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onEvent(PosEvent event) {
        // The screen closes only on this event, not when postVoidLoyalty returns without an
        // exception.
        if (event instanceof PosEvent.LoyaltyVoidedEvent) {
            finish();
        }
    }

    @Override
    public boolean shouldRefresh(String query, int bookingCount) {
        // A search with no bookings hides the commit button, and any earlier void error is hidden;
        // the method always returns true.
        commitButton.setVisibility(bookingCount > 0 ? View.VISIBLE : View.GONE);
        errorText.setVisibility(View.GONE);
        return true;
    }

    void onCancel() {
        finish();
    }

    void submitPostVoid() {
        // Trimmed so that a reason made only of spaces counts as empty.
        String reason = reasonField.getText().toString().trim();
        if (reason.isEmpty()) {
            // An empty reason aborts before the engine is called, then moves focus and the
            // keyboard to the reason field.
            DialogHelper.makeToastFromResource(this, R.string.error_post_void_reason_required, Toast.LENGTH_LONG).show();
            reasonField.requestFocus();
            showKeyboard(this);
        } else {
            Long loyaltyId = getSearchFragment().getSelectedId();
            // With no booking selected nothing is voided, and the user gets no message, only a log
            // warning.
            if (loyaltyId == null) {
                logger.warn("Trying to post-void without a loyalty booking!");

            } else {
                try {
                    posEngine.postVoidLoyalty(loyaltyId, reason);
                } catch (VoidFailedException voidFailure) {
                    // The exception's reason picks the message; any reason other than
                    // ALREADY_VOIDED or PENDING_TX falls back to the generic text.
                    errorText.setVisibility(View.VISIBLE);
                    switch (voidFailure.getReason()) {
                        case ALREADY_VOIDED:
                            errorText.setText(R.string.error_post_void_already_voided);
                            break;
                        case PENDING_TX:
                            errorText.setText(R.string.error_post_void_pending_tx);
                            break;
                        default:
                            errorText.setText(R.string.error_post_void_other);
                    }
                }
            }
        }
    }

    @Override
    public void onLoyaltySelected(LoyaltyState loyaltyState) {
        // Selecting nothing hides the commit button; any selection shows it and clears a stale
        // error.
        commitButton.setVisibility(loyaltyState != null ? View.VISIBLE : View.GONE);
        errorText.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine is resumed here and again in onResume, and paused in onPause.
        posEngine.resume();
        setContentView(R.layout.activity_loyalty_post_void);
        ButterKnife.inject(this);

        LoyaltySearchFragment frag = getSearchFragment();
        frag.setListener(this);
        TypefaceHolder.applyTypeface(title);
        // Matches the button to whatever booking the fragment already has selected when the screen
        // is built.
        commitButton.setVisibility(frag.getSelectedId() == null ? View.GONE : View.VISIBLE);

        // Colours the reason field while typing, using the same trimmed-empty test as
        // submitPostVoid, so a blank reason shows the bad background.
        reasonField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (reasonField.getText().toString().trim().isEmpty()) {
                    reasonField.setBackgroundColor(getResources().getColor(R.color.totalvoid_reason_bg_bad));
                } else {
                    reasonField.setBackgroundColor(getResources().getColor(R.color.totalvoid_reason_bg_good));
                }
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields once the activity is destroyed.
        ButterKnife.reset(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here mirrors the registration in onResume, so void events are handled only
        // while the activity is in the foreground.
        eventDispatcher.unregisterListener(this);
        posEngine.pause();
    }

    @Override
    protected void onResume() {
        posEngine.resume();
        super.onResume();
        eventDispatcher.registerListener(this, PosEvent.LoyaltyVoidedEvent.class);
    }

}
