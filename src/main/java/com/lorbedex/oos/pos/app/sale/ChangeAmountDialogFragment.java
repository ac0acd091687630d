/*
 * Shows a dialog for changing the quantity of one bill position, with plus and minus, free numeric
 * entry, a return toggle and a void action. newInstance stores the position, whether return
 * bookings may be edited, and the amount already printed. onCreateDialog fills the editor with the
 * absolute amount, sets the return state from the amount's sign and installs the input checks.
 * Commit and void report through the activity's Listener when the activity implements one, then
 * close the dialog. canVoid blocks any amount below the printed amount and shows a toast.
 */
package com.lorbedex.oos.pos.app.sale;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.business.engine.Bill.BillPosition;

public class ChangeAmountDialogFragment extends PosDialogFragment {

  @InjectView(R.id.change_amount_value) @SuppressWarnings("unused") EditText amountEditor;
  @InjectView(R.id.change_amount_commit) @SuppressWarnings("unused") Button commitButton;
  @InjectView(R.id.change_amount_cancel) @SuppressWarnings("unused") Button cancelButton;
  @InjectView(R.id.change_amount_void) @SuppressWarnings("unused") TextView voidButton;
  @InjectView(R.id.change_amount_isreturn) @SuppressWarnings("unused") Button isreturnButton;

  private BillPosition position;
  private boolean allowModify;  //allow to modify return booking
  /**
   * -1 means nothing has been printed. canVoid only checks values above 0, so both 0 and -1 allow
   * any amount.
   */
  private long printedAmount = -1;
  private boolean isReturn = false;

  /**
   * Stepping down stops at 1, so 1 stays 1 and 3 becomes 2. selectAll lets the next typed digit
   * replace the whole value.
   */
  private void adjustAmount(boolean up) {
    int amount = readAmount();
    if (up) {
      amount ++;
    } else if (amount > 1) {
      amount--;
    }

    amountEditor.setText("" + amount);
    amountEditor.selectAll();
  }

  private boolean canVoid(int amount) {
    // Example: with a printed amount of 2, an amount of 1 is refused with a toast naming 2, while
    // 2 or more passes.
    if ((printedAmount > 0) && (amount < printedAmount)) {
      String message = getString(R.string.change_amount_cannotvoidktprinted, printedAmount);
      DialogHelper.makeToast(getActivity(), message, Toast.LENGTH_LONG).show();
      return false;
    }
    return true;
  }

  private int readAmount() {
    final String str = amountEditor.getText().toString();
    // An empty editor reads as 0. The input filter keeps typed text parseable as an int.
    return Integer.valueOf((str.length() > 0) ? str : "0");
  }


  /**
   * All state is kept in fields, not arguments, so a fragment recreated by the system has a null
   * position and closes in onCreateDialog.
   */
  public static ChangeAmountDialogFragment newInstance(BillPosition position, boolean allowModify, long printedAmount) {
    ChangeAmountDialogFragment fragment = new ChangeAmountDialogFragment();
    fragment.position = position;
    fragment.allowModify = allowModify;
    fragment.printedAmount = printedAmount;
    return fragment;
  }

  private void commitAmount() {
    // The check runs on the unsigned quantity before the return sign is applied, so printedAmount
    // is compared with the number as shown.
    if (!canVoid(readAmount())) {
      return;
    }

    int amount = readAmount();
    if (isReturn) {
          // A return is reported as a negative amount, so 3 becomes -3.
          amount = -amount;
    }

    if (getActivity() instanceof Listener) {
      ((Listener)getActivity()).onAmountChanged(position, amount);
    }
    DialogUtil.dismissFragment(this);
  }

  private void updateReturnTint() {
    if (isReturn) {
      isreturnButton.getBackground().setColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);
    }
    else {
      isreturnButton.getBackground().setColorFilter(null);
    }
  }

  public void onCancel(View view) {
    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    DialogUtil.dismissFragment(this);
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(getActivity());

    // A bare dialog is still returned, because onCreateDialog must return one.
    if (position == null) {
      dismiss();
      return dialog;
    }

    dialog.setContentView(R.layout.fragment_change_amount);
    ButterKnife.inject(this, dialog);
    TypefaceHolder.applyEmphasisTypeface(commitButton);
    TypefaceHolder.applyTypeface(cancelButton);
    TypefaceHolder.applyTypeface(voidButton);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setTitle(getString(R.string.change_amount_title) + ": " + position.name);
    setTitleTextSize(dialog, R.dimen.textsize_gen30sp);
    final TextView title = (TextView) dialog.findViewById(android.R.id.title);
    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_gen30sp));

    // The editor always shows the magnitude and isReturn holds the sign; for example, -2 shows 2
    // with isReturn true.
    amountEditor.setText("" + Math.abs(position.amount));
    isReturn = (position.amount < 0);

    // A return position can be edited only when allowModify is set; otherwise a toast is shown and
    // the dialog closes.
    if (!allowModify && isReturn) {
      DialogHelper.makeToast(getActivity(), "not allowed to modify return booking", Toast.LENGTH_LONG).show();
      dismiss();
      return dialog;
    }

    if (allowModify) {
      isreturnButton.setVisibility(View.VISIBLE);
      updateReturnTint();
    }

    // The filter builds the text as it would look after the edit. It keeps the edit by returning
    // null when that text parses as an int, and refuses it by returning an empty replacement
    // otherwise, so a letter or an eleventh digit is rejected. For a deletion the replacement is
    // already empty, so clearing the field still goes through.
    final InputFilter[] positiveInputFilters = {new InputFilter() {
      public CharSequence filter(CharSequence source,
                                 int start,
                                 int end,
                                 Spanned dest,
                                 int dstart,
                                 int dend) {
        try { Integer.valueOf(
            new StringBuffer(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString());
          return null;
        } catch (NumberFormatException e) { return ""; }
      }
    }};
    amountEditor.setFilters(positiveInputFilters);

    amountEditor.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) { }

      @Override
      public void afterTextChanged(Editable s) {
        // Commit is enabled only for an amount above 0, and an empty field counts as 0.
        commitButton.setEnabled(readAmount() > 0);
      }
    });

    amountEditor.setOnEditorActionListener(new EditText.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard is hidden on every editor action, but the amount is committed only when it
        // is positive. Returning true consumes the action.
        PosActivity.hideKeyboard(getActivity());
        if (readAmount() > 0) {
          commitAmount();
        }
        return true;
      }
    });

    return dialog;
  }

  public void onCommit(View view) {
    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    commitAmount();
  }
  
  public void onMinus(View view) {
    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    // The check uses the amount after one step down, so minus is refused before the value can drop
    // below the printed amount.
    if (!canVoid(readAmount() - 1)) {
      return;
    }
    adjustAmount(false);
  }

  public void onPlus(View view) {
    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    adjustAmount(true);
  }

  public void onReturn(View view) {
    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    // Without allowModify the toggle does nothing beyond the haptic feedback; the button also
    // stays hidden in that case.
    if (!allowModify) {
      return;
    }
    isReturn = !isReturn;
    updateReturnTint();
  }

  public void onVoid(View view) {
    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    // A void counts as amount 0, so any printed amount above 0 blocks it.
    if (!canVoid(0)) {
      return;
    }

    if (getActivity() instanceof Listener) {
      ((Listener)getActivity()).onVoidRequested(position);
    }
    DialogUtil.dismissFragment(this);
  }

  /**
   * Listener to get notified when the user chose an amount or requested a void.
   */
  public interface Listener {
    /**
     * Called when the user committed the amount in the dialog.
     * @param position the position for which the amount should be changed.
     * @param amount the new amount of the position, negative for a return.
     */
    void onAmountChanged(BillPosition position, int amount);

    /**
     * Called when the user pressed the Void button in the dialog.
     * @param position the position which should be voided.
     */
    void onVoidRequested(BillPosition position);
  }
}
