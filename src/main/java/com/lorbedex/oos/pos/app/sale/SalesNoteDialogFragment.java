/*
 * A dialog for editing the note of one bill line. newInstance stores the line, and onCreateDialog
 * binds the layout and prefills the line's current note. Both commit buttons go through saveNote.
 * It either shows a message and keeps the dialog open, or hands the line, the void flag and the
 * text to the activity when the activity implements Listener, and then dismisses.
 */
package com.lorbedex.oos.pos.app.sale;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import javax.inject.Inject;

/**
 * Note dialog used in the sale screen.
 *
 */
public class SalesNoteDialogFragment extends PosDialogFragment {

    public interface Listener {
        /**
         * Called with voidPosition true from the commit-one button and false from the commit
         * button.
         */
        void onNoteSaved(Bill.BillPosition position, boolean voidPosition, String text);
    }

    @Inject
    protected ConfigManager configManager;

    @Inject
	protected PosEngine posEngine;	

	@InjectView(R.id.sales_note_value)
	EditText noteEditor;

	@InjectView(R.id.sales_note_commit)
	Button commitButton;

	@InjectView(R.id.sales_note_commitOne)
	Button commitOneButton;

	@InjectView(R.id.sales_note_cancel)
	Button cancelButton;

	/**
	 * Set only by newInstance and not kept in the fragment arguments, so a fragment recreated by
	 * the system has it null; onCreateDialog then dismisses itself.
	 */
	private Bill.BillPosition position;
		
	public SalesNoteDialogFragment() {
		super();
	}
	
	public static SalesNoteDialogFragment newInstance(Bill.BillPosition position) {
		SalesNoteDialogFragment res = new SalesNoteDialogFragment();
		res.position = position;
		return res;
	}

	private void saveNote(boolean voidPosition) {
		long posId = posEngine.getPositionId(posEngine.getCurrentBill(), position);
		// Blocked when committing with a position id above 0, or when using commit-one with an id
		// equal to the line's amount. For example, commit with id 0 passes, while commit with id 3
		// is blocked.
		if ((!voidPosition && posId > 0) || (voidPosition && posId == position.amount)) {
			String msg = getString(R.string.change_amount_cannotvoidktprintedNote, posId);
			DialogHelper.showMessageText(
				R.string.voidktprinted_title,
				msg,
				null,
				getActivity()
			);
		} else {
			// If the activity does not implement Listener, the text is dropped but the dialog
			// still closes.
			if (getActivity() instanceof Listener) {
			    Listener listener = (Listener)getActivity();
			    listener.onNoteSaved(position, voidPosition, noteEditor.getText().toString());
			}
			DialogUtil.dismissFragment(this);
		}
	}
			
	public void onCancel(View b) {
	    b.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		dismiss();
	}

	public void onCommit(View b) {
        b.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		saveNote(false);
	}

	public void onCommitOne(View b) {
        b.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		saveNote(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());

		if (position == null) {
			dismiss();
			return dialog;
		}
		
		dialog.setContentView(R.layout.fragment_sales_note);
		ButterKnife.inject(this, dialog);
		TypefaceHolder.applyEmphasisTypeface(commitButton);
        // A line with amount 1 hides the commit-one button; a line with amount 3 shows it.
        commitOneButton.setVisibility(position.amount > 1 ? View.VISIBLE : View.GONE);
		TypefaceHolder.applyTypeface(cancelButton);
		
		// Taps outside the dialog do not close it, so the typed note is not lost by a stray touch.
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.setTitle(getString(R.string.sales_note_title) + ": " + position.name);
		setTitleTextSize(dialog, R.dimen.textsize_gen30sp);
		TextView title = (TextView)dialog.findViewById(android.R.id.title);
		// The title view is also sized directly in pixels, using the same dimension.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_gen30sp));

		
		noteEditor.setText(position.note);
		
		return dialog;
	}		
}
