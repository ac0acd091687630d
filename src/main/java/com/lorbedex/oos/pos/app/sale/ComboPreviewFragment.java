/*
 * Shows a read-only preview of a combo being built: first the products already on the bill outside
 * the assortment, then the choices made at each clarification level. Each distinct item gets one
 * transaction-line row with its count. onCreateView asks the engine for the current clarification
 * request, fills these rows, and then walks up through the parent requests. Later
 * AssortmentClarificationEvents reach onEvent and are rendered the same way. Rows are only ever
 * appended to the shared container, and the title keeps the request code of the last request
 * rendered.
 */
package com.lorbedex.oos.pos.app.sale;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosEngineListenerFragment;
import com.lorbedex.oos.pos.business.engine.AssortmentChoice;
import com.lorbedex.oos.pos.business.engine.AssortmentClarificationRequest;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.entity.Product;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.money.BigMoney;
import org.joda.money.format.MoneyFormatter;

public class ComboPreviewFragment extends PosEngineListenerFragment {
	@InjectView(R.id.combo_title)
	TextView title;

	@InjectView(R.id.combo_parts_container)
	ViewGroup comboPartsContainer;


	/**
	 * Passes AssortmentClarificationEvent to the base listener fragment, and onEvent still checks
	 * the type before casting.
	 */
	public ComboPreviewFragment() {
		super(PosEvent.AssortmentClarificationEvent.class);
	}

	/**
	 * One preview row holds a distinct choice and how often it appears in the parent choices,
	 * starting at 1 for the first time it is seen.
	 */
	class PreviewPosition {
		AssortmentChoice choice;
		int quantity;

		PreviewPosition(AssortmentChoice choice) {
			this.choice = choice;
			quantity = 1;
		}

		String getQuantityText() { return "" + quantity; }
		String getCodeText() { return ""; }
		String getNameText() { return choice.getProductName(); }
		String getPriceText(MoneyFormatter fmt) {
			BigMoney price = choice.getPrice();
			// A choice with no price shows an empty price column, not a formatted zero.
			return (price != null) ? fmt.print(price) : "";
		}
	}


	/**
	 * Each call overwrites the title. The map merges duplicates by key equality and keeps them in
	 * first-seen order, so the choices [A, B, A] give the rows "2 A" and then "1 B". A null choice
	 * list leaves the rows unchanged.
	 */
	private void showClarification(AssortmentClarificationRequest request) {
		title.setText(request.getRequestCode());
		List<AssortmentChoice> parentChoices = request.getParentChoices();
		if (parentChoices != null) {
			Map<AssortmentChoice, PreviewPosition> previews = new LinkedHashMap<AssortmentChoice, PreviewPosition>();
			for (AssortmentChoice choice : parentChoices) {
				PreviewPosition position = previews.get(choice);
				if (position != null) {
					position.quantity++;
				} else {
					previews.put(choice, new PreviewPosition(choice));
				}
			}
			MoneyFormatter fmt = configManager.getMoneyFormatter();
			for (PreviewPosition position : previews.values()) {
				View view = getActivity()
						.getLayoutInflater()
						.inflate(R.layout.widget_transaction_line, comboPartsContainer, false);
				((TextView) view.findViewById(R.id.bill_pos_amount_text)).setText(position.getQuantityText());
				((TextView) view.findViewById(R.id.bill_pos_name_text)).setText(position.getNameText());
				((TextView) view.findViewById(R.id.bill_pos_code_text)).setText(position.getCodeText());
				((TextView) view.findViewById(R.id.bill_pos_price_text)).setText(position.getPriceText(fmt));
				((TextView) view.findViewById(R.id.bill_pos_salestype)).setVisibility(View.GONE);

				// The row is added after whatever the container already holds, and nothing here
				// removes earlier rows.
				comboPartsContainer.addView(view);
				comboPartsContainer.invalidate();
				comboPartsContainer.requestLayout();
			}
		}
	}

	@Override
	public void onEvent(PosEvent event) {
		if (event instanceof PosEvent.AssortmentClarificationEvent) {
			PosEvent.AssortmentClarificationEvent clarificationEvent =
					(PosEvent.AssortmentClarificationEvent) event;
			showClarification(clarificationEvent.getRequest());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_combo_preview, container, false);
		ButterKnife.inject(this, view);
        //show tray
        AssortmentClarificationRequest request;
        try {
            // This call throws when no clarification is open, and the view is then returned with
            // no rows.
            request = engine.getAssortmentClarificationRequest();

        } catch (IllegalPosOperationException e){
            return view;
        }

        try {
            // Counts products the same way as showClarification but with Long counts, so two equal
            // products become one row with amount 2. These rows set only the amount and name, so
            // code and price keep whatever the layout provides.
            Map<Product,Long> multiplyRegisters = new LinkedHashMap<Product, Long>();
            for (Product product: engine.getNonAssortmentProductList()) {
                if (multiplyRegisters.containsKey(product)) {
                    multiplyRegisters.put(product, multiplyRegisters.get(product) + 1);
                } else {
                    multiplyRegisters.put(product,1L);
                }
            }

            for (Map.Entry<Product,Long> entry: multiplyRegisters.entrySet()) {
                View baseView = getActivity()
                        .getLayoutInflater()
                        .inflate(R.layout.widget_transaction_line, comboPartsContainer, false);
                ((TextView) baseView.findViewById(R.id.bill_pos_amount_text)).setText("" + entry.getValue());
                ((TextView) baseView.findViewById(R.id.bill_pos_name_text)).setText(entry.getKey().name);
                ((TextView) baseView.findViewById(R.id.bill_pos_salestype)).setVisibility(View.GONE);
                comboPartsContainer.addView(baseView);
                comboPartsContainer.invalidate();
                comboPartsContainer.requestLayout();
            }
        } catch (final IllegalPosOperationException e) {
            // If the product list fails, an error is shown and rendering still goes on with the
            // clarification levels.
            ExceptionHelper.handleIllegalOperation(e, getActivity());
        }
		//show item content
		showClarification(request);
		//show more levels
		while (request.getParentRequest() != null) {
			request = request.getParentRequest();
			showClarification(request);
		}

		return view;
	}
}
