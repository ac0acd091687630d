/*
 * Lets the user pick items for an assortment from a grid of counter buttons, one button for each
 * choice in the engine's clarification request. onCreateView binds the views and calls buildMenu,
 * which collects picks in selectedChoices. The request's start id acts as the lowest pick count
 * and its end id as the highest. Reaching the highest count resolves the request at once, and the
 * finish button resolves it earlier once the lowest count is met. A clarification event swaps in a
 * fresh fragment, and a bill change finishes the activity.
 */
package com.lorbedex.oos.pos.app.sale;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.AmountCounterButton;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.GridLayoutCellProportioner;
import com.lorbedex.oos.pos.app.base.PosEngineListenerFragment;
import com.lorbedex.oos.pos.business.engine.AssortmentChoice;
import com.lorbedex.oos.pos.business.engine.AssortmentClarificationRequest;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEvent;

import java.util.ArrayList;
import java.util.List;

public class AssortmentMenuFragment extends PosEngineListenerFragment {

  /**
   * The two event classes passed to the superclass are the ones onEvent handles.
   */
  public AssortmentMenuFragment() {
    // Required empty public constructor
    super(PosEvent.AssortmentClarificationEvent.class,
          PosEvent.BillChangedEvent.class);
  }

  @InjectView(R.id.assortment_menu_grid) GridLayout grid;
  @InjectView(R.id.assortment_title) TextView title;
  @InjectView(R.id.assortment_finished) Button finishButton;

  List selectedChoices = null;
  GridLayoutCellProportioner proportioner;

  /**
   * The menu is rebuilt from the engine's current request by replacing this fragment with a new
   * instance in the same container, not by changing the existing grid.
   */
  private void reopenMenu() {
    getActivity().getFragmentManager().beginTransaction()
        .replace(R.id.assortment_menu_fragment, new AssortmentMenuFragment())
        .setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        .commit();
  }

  private void buildMenu() {
    // The list is reset before the engine is asked, so a failed request leaves an empty list and
    // an empty grid.
    selectedChoices = new ArrayList();
    final AssortmentClarificationRequest request;
    try {
      request = engine.getAssortmentClarificationRequest();
    } catch (IllegalPosOperationException e) {
      return;
    }
    grid.setColumnCount(2);
    // There is one row per choice plus one spare row; the buttons below use only column 0.
    grid.setRowCount(request.getChoices().size() + 1);

    // The list is still empty here, so the finish button is shown at once only when the start id
    // is 0 or less.
    if (selectedChoices.size() >= request.getStartId()) {
      finishButton.setVisibility(View.VISIBLE);
    }

    // Title examples: start 2 and end 2 give "2 x Name"; start 1 and end 3 give "1-3 x Name"; an
    // end of 99 or more shows the name alone.
    if (request.getStartId() == request.getEndId()) {
      title.setText(request.getStartId() + " x " + request.getRequestName());
    } else {
      final long startId = request.getStartId();
      final long endId = request.getEndId();
      if (endId < 99) {
        title.setText(startId + "-" + endId + " x " + request.getRequestName());
      }
      else {
        title.setText(request.getRequestName());
      }
    }


    int row = 0;
    for (final AssortmentChoice choice : (List<AssortmentChoice>)request.getChoices()) {
      final AmountCounterButton button = new AmountCounterButton(grid.getContext());


      if (choice.getPrice() == null || choice.getPrice().isZero()) {
        button.setLabel(choice.getProductName());
      }
      else {
        button.setLabel(choice.getProductName() + " (" +
                        (choice.getPrice().isPositive() ? "+" : "") +
                        configManager.getMoneyFormatter().print(choice.getPrice()) +
                        ")");
      }

      // Plus and minus are enabled only when the end id is above 1.
      button.setPlusMinusEnabled(request.getEndId() > 1);

      button.setLayoutParams(new GridLayout.LayoutParams());
      button.setAmountCounterButtonListener(new AmountCounterButton.AmountCounterButtonListener() {
        @Override
        public void onMinus() {
          // remove drops one equal entry, so one minus undoes one plus on the same choice. The
          // finish button hides as soon as the count falls below the start id.
          selectedChoices.remove(choice);
          if (selectedChoices.size() < request.getStartId()) {
            finishButton.setVisibility(View.GONE);
          }
        }

        @Override
        public void onPlus() {
          // Trace with start 1 and end 3: the first plus gives size 1 and shows the finish button,
          // and the third plus reaches 3 and resolves immediately. If resolving fails, the sale is
          // cancelled and the activity finishes.
          selectedChoices.add(choice);
          if (selectedChoices.size() >= request.getEndId()) {
            try {
              engine.resolveAssortmentClarification(selectedChoices);
            } catch (IllegalPosOperationException e) {
              ExceptionHelper.showIllegalOperationToast(e, R.string.error_combo_sale_invalid,
                                                        getPosApplication());
              engine.cancelComboSale();
              getActivity().finish();
            }
          } else if (selectedChoices.size() >= request.getStartId()) {
            finishButton.setVisibility(View.VISIBLE);
          }
        }
      });
      final GridLayout.LayoutParams params = (GridLayout.LayoutParams)button.getLayoutParams();
      params.columnSpec = GridLayout.spec(0, 1);
      params.rowSpec = GridLayout.spec(row, 1);
      // Each choice takes one cell in column 0 at the next row, filling the cell and anchored to
      // its bottom.
      params.setGravity(Gravity.BOTTOM | Gravity.FILL);
      button.setLayoutParams(params);
      params.bottomMargin = 1;
      grid.addView(button);
      row++;
    }
  }

  @Override
  public void onEvent(PosEvent event) {
    if (event instanceof PosEvent.AssortmentClarificationEvent) {
      reopenMenu();
    } else if (event instanceof PosEvent.BillChangedEvent) {
      // Any bill change finishes the whole activity, not just this fragment.
      getActivity().finish();
    }
  }

  public void onFinishClicked() {
    try {
      // The request is fetched again only so that a stale request throws before resolving; its
      // return value is not used.
      engine.getAssortmentClarificationRequest();//check if still correct
      engine.resolveAssortmentClarification(selectedChoices);
    } catch (IllegalPosOperationException e) {
      DialogHelper.showToastOnMainThread(e.getMessage());
      ExceptionHelper.handleIllegalOperation(e, getActivity());
      engine.cancelComboSale();
      getActivity().finish();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_assortment_menu, container, false);
    ButterKnife.inject(this, view);

    DropshadowDynamicUtil.setButtonColor(finishButton,
                                         getResources().getColor(R.color.eh2design_turquise_dimmed));
    buildMenu();

    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    // The proportioner is created in onStart, once onCreateView has bound the grid. onStop
    // unregisters the same instance, so it relies on onStart having run first.
    proportioner = new GridLayoutCellProportioner(grid);
    proportioner.addBoundaryViews().register();
  }

  @Override
  public void onStop() {
    super.onStop();
    proportioner.unregister();
  }
}
