/*
 * Shows a dialog in which the user picks one PLU from several candidates. newInstance sorts the
 * candidates and stores them with a subtitle. onCreateDialog builds the title and fills the list
 * through PLUCandidatesAdapter. pluClicked reads the tapped PLU and, if the hosting activity
 * implements Listener, either passes its id to the listener or opens a fraction input dialog for
 * items not measured in pieces. The engine's self-checkout mode changes both the title and the row
 * layout.
 */
package com.lorbedex.oos.pos.app.sale;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.entity.PLU;
import com.lorbedex.oos.pos.entity.SalesTypeSetting;
import com.lorbedex.oos.pos.entity.config.PosMode;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class AmbiguousSaleDialogFragment extends PosDialogFragment {

  /**
   * The caller's list is sorted in place with PLU.PluNumComparator, so the caller sees the new
   * order and the list must be mutable. candidates and subtitle are kept only in fields, so a
   * fragment recreated by the system has them null and closes in onCreateDialog.
   */
  public static AmbiguousSaleDialogFragment newInstance(List pluCandidates, String subtitle) {
    final AmbiguousSaleDialogFragment fragment = new AmbiguousSaleDialogFragment();
    Collections.sort(pluCandidates, new PLU.PluNumComparator());
    fragment.candidates = pluCandidates;
    fragment.subtitle = subtitle;
    return fragment;
  }

  public void onCancel(View view) {
    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    dismiss();
  }

  /**
   * The dialog is dismissed and cleared before the item is read, so the adapter is reached through
   * the list field. A PROMPT item is logged and reported to the UI, and the code below still runs
   * for it.
   */
  public void pluClicked(int position) {
    DialogUtil.dismissFragment(this);
    clearCurrentDialog();
    ListAdapter adapter = ((AmbiguousSaleDialogFragment.PLUCandidatesAdapter) list.getAdapter());
    PLU plu = (PLU) adapter.getItem(position);

    if (plu.salesTypeSetting == SalesTypeSetting.PROMPT) {
      log.warn("cannot sell SalesTypeSetting.PROMPT in AmbiguousSaleDialogFragment");
      ExceptionHelper.reportErrorToUi();
    }

    if (getActivity() instanceof Listener) {
      Listener listener = (Listener) getActivity();
      // An item not measured in pieces goes to InputFractionDialogFragment, which receives only
      // the PLU id; the listener is not called in that branch.
      if (!plu.isMeasuredInPieces()) {
        InputFractionDialogFragment.newInstance(plu.id).show(getFragmentManager(),
                                                                            "inputFractionDialog");
      } else {
        listener.onCandidateSelected(plu.id);
      }
    }
  }

  @InjectView(R.id.amgiguous_sale_list) @SuppressWarnings("unused") ListView list;
  @InjectView(R.id.amgiguous_sale_cancel) @SuppressWarnings("unused") Button cancelButton;
  @Inject @SuppressWarnings("unused") PosEngine posEngine;
  @Inject @SuppressWarnings("unused") ConfigManager configManager;

  List candidates;
  String subtitle;

  @Override
  @SuppressWarnings("PMD.UnusedFormalParameter")
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(getActivity());

    // A bare dialog is still returned after dismiss, because onCreateDialog must return one. This
    // branch covers a null or empty candidate list, including a fragment recreated without its
    // fields.
    if (candidates == null || candidates.isEmpty()) {
      dismiss();
      return dialog;
    }

    dialog.setContentView(R.layout.fragment_ambiguous_sale);
    ButterKnife.inject(this, dialog);
    TypefaceHolder.applyTypeface(cancelButton);
    dialog.setCanceledOnTouchOutside(false);
    if (posEngine.isPosModeOneOf(PosMode.SelfCheckoutRetail)) {
      dialog.setTitle(getString(R.string.ambiguous_sale_selfcheckout));
    } else {
      // Outside self-checkout, ": " plus the subtitle is appended only when a subtitle is set;
      // with no subtitle the plain title is shown.
      dialog.setTitle(getString(R.string.ambiguous_sale_title) + (subtitle != null ? ": " + subtitle : ""));
    }
    setTitleTextSize(dialog, R.dimen.textsize_gen30sp);
    final TextView title = (TextView) dialog.findViewById(android.R.id.title);
    // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid scaling it
    // a second time.
    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_gen30sp));
    list.setAdapter(new PLUCandidatesAdapter(this.candidates));
    return dialog;
  }

  /**
   * Resource id 0 is passed because getView inflates list_plu_item itself and never uses the
   * ArrayAdapter default row.
   */
  class PLUCandidatesAdapter extends ArrayAdapter<PLU> {

    public PLUCandidatesAdapter(List items) {
      super(getActivity(), 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled row is reused as it is, and only a new row is inflated, with no parent.
      final View view = (convertView != null) ? convertView
                                              : getActivity().getLayoutInflater().inflate(
          R.layout.list_plu_item, null);

      final TextView num = (TextView) view.findViewById(R.id.pluitem_num);
      final TextView price = (TextView) view.findViewById(R.id.pluitem_price);
      final TextView name = (TextView) view.findViewById(R.id.pluitem_name);
      TypefaceHolder.applyTypeface(num, price, name);

      final PLU item = getItem(position);
      // The price, with a leading space, is shown only for a piece-counted item that has a gross
      // price. Weighed or unpriced items show " ..." instead.
      price.setText(
          (item.isMeasuredInPieces() && item.getPriceGross() != null) ? ' ' +
                                                                        configManager.getMoneyFormatter().print(
                                                                            item.getPriceGross()) : " ...");

      // In self-checkout mode the two columns swap content: the name view shows the number and the
      // num view shows the name.
      if (posEngine.isPosModeOneOf(PosMode.SelfCheckoutRetail)) {
        name.setText(item.number);
        num.setText(item.name);
      } else {
        num.setText(item.number);
        name.setText(item.name);
      }

      return view;
    }
  }

  /**
   * To be implemented by the hosting activity. Without it, a tap only closes the dialog.
   */
  public interface Listener {
    void onCandidateSelected(long pluID);
  }
}
