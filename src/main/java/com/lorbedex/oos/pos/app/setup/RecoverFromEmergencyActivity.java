/*
 * Screen that lets the user run emergency recovery of the POS and see the result. onCreate binds
 * the views, reuses or adds a TaskExecutionFragment, and enables commit only if
 * posManager.needsRecovery() is true. onCommit shows the spinner, disables both buttons and runs a
 * RecoverFromEmergencyTask through that fragment. The TaskListener callbacks onSuccess and onError
 * hide the spinner, show a message in progressErrorText and re-enable cancel.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.TaskExecutionFragment;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.entity.config.ClosePosResponseData;

public class RecoverFromEmergencyActivity extends PosActivity implements TaskListener<ClosePosResponseData> {

	@InjectView(R.id.recover_from_emergency_title)
	TextView title;

	@InjectView(R.id.recover_from_emergency_commit)
	Button commitButton;

	@InjectView(R.id.recover_from_emergency_cancel)
	Button cancelButton;

	@InjectView(R.id.recover_from_emergency_progress_spinner)
	ProgressBar progressSpinner;

	@InjectView(R.id.recover_from_emergency_progress_text)
	TextView progressText;

	@InjectView(R.id.recover_from_emergency_progress_error_text)
	TextView progressErrorText;

	/**
	 * Found by the tag taskExecution, so a fragment the FragmentManager restored for an earlier
	 * instance of this activity is reused rather than added twice.
	 */
	private TaskExecutionFragment<Void> taskFragment;

	/**
	 * The four helpers below apply one state to each view passed; an empty argument list changes
	 * nothing.
	 */
	private void disableViews(View... views) {
		for (View view : views) {
			view.setEnabled(false);
		}
	}

	private void enableViews(View... views) {
		for (View view : views) {
			view.setEnabled(true);
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the hidden views' space in the layout, so switching between
	 * progress and result does not shift the screen.
	 */
	private void hideViews(View... views) {
		for (View view : views) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	private void showViews(View... views) {
		for (View view : views) {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onError(Exception exception) {
		// The helper can return null when it has no message for this exception; the general error
		// title is used then.
		Integer taskErrorRes = ExceptionHelper.getErrorMessageRes(exception);
		if (taskErrorRes == null) {
			taskErrorRes = R.string.error_general_title;
		}

		progressErrorText.setText(taskErrorRes);

		hideViews(progressSpinner, progressText);
		showViews(progressErrorText);
		enableViews(cancelButton);

		// Commit is re-enabled only if recovery is still pending after the failure; when
		// needsRecovery() now returns false the button stays disabled.
		commitButton.setEnabled(posManager.needsRecovery());
	}

	void onCancel() {
		finish();
	}

	void onCommit() {
		// Both buttons are disabled before the task starts, so a second tap cannot queue another
		// recovery or close the screen while one is running.
		showViews(progressSpinner, progressText);
		hideViews(progressErrorText);
		disableViews(commitButton, cancelButton);
		hideKeyboard(RecoverFromEmergencyActivity.this);

		// The activity is passed as the task's Context, and the fragment manager lets the task
		// manage its own dialogs.
		RecoverFromEmergencyTask mRecoverTask = new RecoverFromEmergencyTask(this, getFragmentManager());
		taskFragment.execute(mRecoverTask);
	}

	@Override
	public void onSuccess(ClosePosResponseData response) {
		hideViews(progressSpinner, progressText);
		showViews(progressErrorText);
		enableViews(cancelButton);

		progressErrorText.setText(R.string.recover_from_emergency_success);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recover_from_emergency);

		ButterKnife.inject(this);

		// Task handling
		FragmentManager fm = getFragmentManager();
		// Unchecked cast: the tag is only ever given a TaskExecutionFragment, as in the add below.
		taskFragment = (TaskExecutionFragment<Void>) fm.findFragmentByTag("taskExecution");

		if (taskFragment == null) {
			taskFragment = new TaskExecutionFragment<>();
			fm.beginTransaction().add(taskFragment, "taskExecution").commit();
		}

		// needsRecovery() is read once here; for example, when no recovery is pending, the screen
		// opens with commit disabled and only cancel usable.
		commitButton.setEnabled(posManager.needsRecovery());

		TypefaceHolder.applyTypeface(title);

		DropshadowDynamicUtil.setButtonColor(commitButton, getResources().getColor(R.color.close_pos_commit_button_bg));
	}

}
