/*
 * Shows the progress and outcome of printing a cashier report. onCreateDialog builds the dialog,
 * binds its widgets, reads optional balance details from the arguments and starts printing.
 * PrinterHelper reports back through onSuccess or onError. showResult switches the widgets to the
 * finished or failed state and records the outcome in printed. onSaveInstanceState stores that
 * value, so a recreated dialog shows the last result instead of printing again.
 */
package com.lorbedex.oos.pos.app.payment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;

import java.util.HashMap;

/**
 * Shows the result of the Cashier Report print process.
 */
public class PrintCashierReportDialogFragment extends PosDialogFragment implements TaskListener<Void> {


	@InjectView(R.id.print_cashierreport_progress_text) TextView progressText;
	@InjectView(R.id.print_cashierreport_progress_spinner) ProgressBar progressSpinner;
	@InjectView(R.id.print_cashierreport_error_text) TextView errorText;
	@InjectView(R.id.print_cashierreport_commit) Button commitButton;
	@InjectView(R.id.print_cashierreport_back) Button backButton;
	@InjectView(R.id.print_cashierreport_back_hint) TextView backHint;
	
	private boolean printed;
	/**
	 * Raw map taken from the arguments. It stays null when none were given and is passed unchanged
	 * to PrinterHelper.
	 */
	private HashMap balanceDetails;
	
    /** Creates and configures the dialog. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = new Dialog(getActivity());
        result.setContentView(R.layout.fragment_print_cashierreport);
        // The widgets must be bound before the typeface, colour and printReport calls below use
        // them.
        ButterKnife.inject(this, result);
        
        result.setTitle(R.string.cashier_report_print);
        result.setCanceledOnTouchOutside(false);

    	TypefaceHolder.applyTypeface(progressText, errorText, backHint);
    	
    	DropshadowDynamicUtil.setButtonColor(backButton, getResources().getColor(R.color.print_cashierreport_back_button_bg));
    	
    	Bundle arguments = getArguments();
    	if ((arguments != null) && arguments.containsKey("bundleKey_balanceDetails")) {
    		balanceDetails = (HashMap)arguments.getSerializable("bundleKey_balanceDetails");
    	}

        if (savedInstanceState != null) {
            // A recreated dialog restores the recorded outcome instead of printing again. printed
            // stays false until onSuccess, so anything short of success is restored in the failed
            // state with commit enabled.
            showResult(savedInstanceState.getBoolean("bundleKey_printed", false));
        } else {
        	printReport();
        }

        return result;
    }

    /** Stores the current state. */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onCreateDialog reads back.
        outState.putBoolean("bundleKey_printed", printed);
        super.onSaveInstanceState(outState);
    }

    /** Dismisses the dialog. */
    void goBack() {
    	DialogUtil.dismissFragment(PrintCashierReportDialogFragment.this);
    }
    
    /**
     * Initiates the asynchronous printing task.
     */
    void printReport() {
        // Resets to the in-progress state and hides any earlier error. Commit is disabled so a
        // second print cannot start until showResult enables it again.
        progressSpinner.setVisibility(View.VISIBLE);
        progressText.setText(R.string.cashier_report_print_ongoing);
        progressText.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.INVISIBLE);
        commitButton.setEnabled(false);
        
        PrinterHelper.printCashierReport(balanceDetails, PrintCashierReportDialogFragment.this);
    }
    
    /** Displays the success message and the Back button. */
    @Override
    public void onSuccess(Void result) {
        showResult(true);
    }
    
    /** Displays the error message and the Back and Retry buttons. */
    @Override
    public void onError(Exception e) {
        showResult(false);
    }
    
	/** Displays proper widgets, depending on whether printing was finished or failed. */
    private void showResult(boolean printed) {
    	// Callbacks can arrive after the fragment is detached. In that case the widgets are left
    	// alone and printed is not updated.
    	if (!isAdded()) { return; }
        this.printed = printed;
        if (printed) {
            progressText.setText(R.string.cashier_report_print_finished);
            progressText.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.INVISIBLE);
        } else {
            progressText.setVisibility(View.INVISIBLE);
            errorText.setVisibility(View.VISIBLE);            
        }
        progressSpinner.setVisibility(View.INVISIBLE);
        // Commit is re-enabled in both outcomes: it acts as retry after a failure and as reprint
        // after a success.
        commitButton.setEnabled(true);
    
    }    
    
}
