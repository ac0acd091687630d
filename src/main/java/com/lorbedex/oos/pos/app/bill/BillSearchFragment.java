/*
 * Shows a searchable list of bills and keeps one of them selected, showing it in a bill preview
 * fragment and reporting it to an optional listener. Subclasses supply searchBills: it runs once
 * with null when the view is created, then with the typed text after typing pauses. Results pass
 * through showSearchResults, which decides what to hide and always ends in selectBill. That keeps
 * the preview, selectedBillId and the listener in step. For results of a typed search, the
 * listener can refuse the update.
 */
package com.lorbedex.oos.pos.app.bill;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.PosFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.entity.config.PosMode;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BillSearchFragment extends PosFragment {

	/**
	 * Host callbacks: onBillSelected gets each selection, including null when there are no
	 * results; confirmResults gets the query and result count before typed results are shown, and
	 * returning false discards them.
	 */
	public interface Listener {
		void onBillSelected(Bill bill);
		boolean confirmResults(String query, int results);
	}

	@InjectView(R.id.bill_search)			EditText	searchText;
	@InjectView(R.id.bill_search_results)	ListView	resultsList;
	@InjectView(R.id.bill_search_results_container)	View resultsListContainer;

	private Listener listener;
	/**
	 * Id of the last selected bill, or null when nothing is selected.
	 */
	private Long selectedBillId;

	/**
	 * Returns the bills for query, or the initial list when query is null; the result must not be
	 * null, since showSearchResults calls isEmpty on it, and its elements are cast to Bill.
	 */
	protected abstract List searchBills(String query);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_bill_search, container, false);
		ButterKnife.inject(this, v);

		// The handler is static and holds this fragment only weakly, so a pending delayed search
		// does not keep the fragment reachable.
		final Handler handler = new SearchHandler(this);
		searchText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {
				// Debounce: each edit cancels the pending search and schedules a new one 500 ms
				// later, so typing "abc" quickly runs a single search for "abc".
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 500);
			}
		});

		// Initial load with no query; initialLoad=true lets an empty or single result hide the
		// search box as well.
		showSearchResults(searchBills(null), true);
		resultsList.requestFocus();
		return v;
	}

	private void showSearchResults(List billList, boolean initialLoad) {
		// No results: hide the list, and on initial load the search box too, then clear the
		// selection.
		if (billList.isEmpty()) {
			resultsListContainer.setVisibility(View.GONE);
			if (initialLoad)
				searchText.setVisibility(View.GONE);
			selectBill(null);
		} else {
			// On initial load a single bill needs neither list nor search box; after typing, a
			// single hit is still listed.
			if (initialLoad && billList.size() == 1) {
				searchText.setVisibility(View.GONE);
				resultsListContainer.setVisibility(View.GONE);
			} else {
				resultsListContainer.setVisibility(View.VISIBLE);
				final BillListAdapter adapter = new BillListAdapter(getActivity(), billList, configManager);
				resultsList.setAdapter(adapter);
				// Check the first row so the adapter paints it highlighted, matching the
				// selectBill call below.
				resultsList.setItemChecked(0, true);
				resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
						Bill bill = adapter.getItem(pos);
						selectBill(bill);
						PosActivity.hideKeyboard(getActivity());
						// Rebinds the visible rows so the highlight follows the checked position.
						resultsList.invalidateViews();
					}
				});
			}
			// Every non-empty result selects its first bill, whether or not the list is shown.
			selectBill((Bill) billList.get(0));
		}
	}

	private void selectBill(Bill bill) {

		// The preview is looked up first among this fragment's children, then in the fragment
		// manager that holds this fragment.
		RefreshableBillPreviewFragment preview = (RefreshableBillPreviewFragment) getChildFragmentManager()
				.findFragmentById(R.id.search_result_bill_preview_fragment);
		if (preview == null)
			preview = (RefreshableBillPreviewFragment) getFragmentManager().findFragmentById(R.id.search_result_bill_preview_fragment);
		preview.setBill(bill);

		selectedBillId = bill != null ? bill.id : null;
		if (listener != null)
			listener.onBillSelected(bill);
	}

	public Long getSelectedBillId() {
		return selectedBillId;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	private static final class SearchHandler extends Handler {

		private WeakReference fragmentRef;

		SearchHandler(BillSearchFragment fragment) {
			fragmentRef = new WeakReference(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			BillSearchFragment billSearchFragment = (BillSearchFragment) fragmentRef.get();
			// A search that fires after the fragment was collected or while it is not visible is
			// dropped.
			if (billSearchFragment != null && billSearchFragment.isVisible()) {
				if (msg.what == 1) {
					String query = billSearchFragment.searchText.getText().toString();
					List billList = billSearchFragment.searchBills(query);
					if (billSearchFragment.listener != null) {
						// A false answer leaves the previous list and selection as they were.
						if (!billSearchFragment.listener.confirmResults(query, billList.size()))
							return;
					}
					billSearchFragment.showSearchResults(billList, false);
				}
			}
		}
	};


	/**
	 * Renders each bill as a widget_bill_line row; the layout ids passed to super are 0 because
	 * getView inflates rows itself.
	 */
	private static final class BillListAdapter extends ArrayAdapter<Bill> {

		private ConfigManager configManager;

		public BillListAdapter(Context ctx, List billList, ConfigManager configManager) {
			super(ctx, 0, 0, billList);
			this.configManager = configManager;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row may still show another bill, so the fields below are set for this
			// one.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.widget_bill_line, parent, false);
			}

			Bill bill = getItem(position);

			TextView tvBillId = (TextView) convertView.findViewById(R.id.bill_id);
			tvBillId.setText(bill.id+"");
			TypefaceHolder.applyEmphasisTypeface(tvBillId);

			TextView tvBillDate = (TextView) convertView.findViewById(R.id.bill_date);
			tvBillDate.setText(configManager.getDateFormat().format(bill.lastModified));
			TypefaceHolder.applyTypeface(tvBillDate);

			{
				TextView tvTableParty = (TextView) convertView.findViewById(R.id.bill_tableparty);
				PosMode posMode = configManager.getDeviceConfiguration().pos.posEngineConfiguration.posMode;
				// Only in restaurant and bistro modes is the table/party text shown, taken from
				// slotId when present; every other mode hides the column.
				if (posMode.in(PosMode.RestaurantMaster, PosMode.SingleCashierRestaurant, PosMode.MultiCashierRestaurant,
						PosMode.SingleCashierBistro, PosMode.MultiCashierBistro)) {
					Integer slotId = bill.slotId;
					if (slotId != null)
						tvTableParty.setText(Bill.slotNumberToTableParty(slotId));
					else
						tvTableParty.setText("");
				} else {
					tvTableParty.setVisibility(View.GONE);
				}
			}

			TextView tvPaymentType = (TextView) convertView.findViewById(R.id.bill_paymenttype);
			if (bill.paymentType != null) {
				// Each payment type gets a short marker, and the four card and terminal types
				// share one; MISC and INVOICE keep the row's current typeface.
				switch (bill.paymentType) {
					case CASH:
						tvPaymentType.setText("[c]");
						TypefaceHolder.applyTypeface(tvPaymentType, TypefaceHolder.Typefaces.Regular);
						break;
					case CC:
					case DC:
					case PAYTERMINAL:
					case SUMUP:
						tvPaymentType.setText("[b]");
						TypefaceHolder.applyTypeface(tvPaymentType, TypefaceHolder.Typefaces.Regular);
						break;
					case ONLINE:
						tvPaymentType.setText("[a]");
						TypefaceHolder.applyTypeface(tvPaymentType, TypefaceHolder.Typefaces.Regular);
						break;
					case MISC:
						tvPaymentType.setText("X");
						break;
					case INVOICE:
						tvPaymentType.setText("R");
						break;
				}
			} else {
				tvPaymentType.setText("");
			}

			TextView tvTotal = (TextView) convertView.findViewById(R.id.bill_total);
			if (bill.totalGross != null) {
				tvTotal.setText(configManager.getMoneyFormatter().print(bill.totalGross));
			} else {
				tvTotal.setText("");
			}
			TypefaceHolder.applyEmphasisTypeface(tvTotal);

			// The row at the list's checked position, set by setItemChecked in showSearchResults,
			// gets the highlight colour; other rows get the standard selector background.
			ListView listView = (ListView) parent;
			int pos = listView.getCheckedItemPosition();
			if (position == pos) {
				convertView.setBackgroundColor(parent.getResources().getColor(R.color.bill_search_results_bg));
			} else {
				convertView.setBackground(parent.getResources().getDrawable(android.R.drawable.list_selector_background));
			}
			return convertView;
		}
	}
}
