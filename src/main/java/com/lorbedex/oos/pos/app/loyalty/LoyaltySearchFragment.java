/*
 * Lets the user search loyalty states, pick one and see it in a child preview fragment. Each edit
 * of the search field posts a delayed message to SearchHandler, which runs the search through the
 * engine and passes the results to showResults. showResults fills the list through
 * LoyaltyListAdapter and previews the first hit, and showPreview records the selected customer id
 * and tells the Listener. The first list is built from search(null) in onCreateView.
 */
package com.lorbedex.oos.pos.app.loyalty;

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
import com.lorbedex.oos.pos.business.engine.LoyaltyState;

import java.lang.ref.WeakReference;
import java.util.List;

import org.joda.money.BigMoney;

/**
 * UI to search for a loyalty state.
 *
 */
public class LoyaltySearchFragment extends PosFragment {
	
	/**
	 * Implemented by the host: onLoyaltySelected receives every previewed state, including null
	 * when nothing matches, and a false from shouldRefresh keeps the previous results on screen.
	 */
	public static interface Listener {
		void onLoyaltySelected(LoyaltyState loyalty);
		boolean shouldRefresh(String searchText, int resultCount);
	}
	
	/**
	 * Holds the fragment weakly so a pending delayed message does not keep it reachable; messages
	 * that arrive after it is collected, or while it is not visible, are dropped.
	 */
	private static final class SearchHandler extends Handler {
		private WeakReference<LoyaltySearchFragment> fragmentRef;
		
		SearchHandler(LoyaltySearchFragment fragment) {
			fragmentRef = new WeakReference<LoyaltySearchFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			LoyaltySearchFragment fragment = this.fragmentRef.get();
			
			if (fragment == null || !fragment.isVisible()) {
				return;
			}
			
			if (msg.what == 1) {
				String search = fragment.searchText.getText().toString();
				
				List<LoyaltyState> bills = fragment.search(search);
				if (fragment.listener == null || fragment.listener.shouldRefresh(search, bills.size())) {
					fragment.showResults(bills, false);
				}
			}
		}
	}
	
	private static final class LoyaltyListAdapter extends ArrayAdapter<LoyaltyState> {
		private ConfigManager configManager;
		
		public LoyaltyListAdapter(Context context, List<LoyaltyState> bills, ConfigManager configManager) {
			super(context, 0, 0, bills);
			this.configManager = configManager; 
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.widget_loyalty_line, parent, false);
			}
			
			LoyaltyState item = getItem(position);
			
			TextView tv = (TextView) convertView.findViewById(R.id.loyalty_id);
			// Concatenating with an empty string turns the id into text, so it is not passed to
			// setText as a number.
			tv.setText(item.getCustomerId() + "");
			TypefaceHolder.applyTypeface(tv);
			
			tv = (TextView) convertView.findViewById(R.id.loyalty_date);
			tv.setText(configManager.getDateTimeFormat().format(item.getValidDate()));
			TypefaceHolder.applyTypeface(tv);

			tv = (TextView) convertView.findViewById(R.id.loyalty_amount);
			BigMoney creditAmount = item.getCredit();
			// A null credit leaves the amount cell blank; the blank is set explicitly because
			// convertView may be a recycled row still showing another item's amount.
			if (creditAmount != null) {
				tv.setText(configManager.getMoneyFormatter().print(creditAmount));
			} else {
				tv.setText("");
			}
			TypefaceHolder.applyTypeface(tv);

			// The checked row gets the highlight color and every other row the standard selector,
			// so recycled rows lose an old highlight.
			if (position == ((ListView) parent).getCheckedItemPosition()) {
				convertView.setBackgroundColor(parent.getResources().getColor(R.color.bill_search_results_bg));
			} else {
				convertView.setBackground(parent.getResources().getDrawable(android.R.drawable.list_selector_background));
			}
			
			return convertView;
		}

	}
	
	@InjectView(R.id.loyalty_search)
	EditText searchText;
	
	@InjectView(R.id.loyalty_search_results)
	ListView resultsList;
	
	@InjectView(R.id.loyalty_search_results_container)
	View resultsListContainer;
	
	private Long selectedId;
	private Listener listener;
	
	/**
	 * With hideSearchOnSingleResult, zero results hide both the list and the search field, and
	 * exactly one result hides them but still previews it. Otherwise a non-empty list is shown
	 * with its first row checked. Every path ends in one showPreview call, with null when there
	 * are no results.
	 */
	private void showResults(List<LoyaltyState> bills, boolean hideSearchOnSingleResult) {
		if (bills.isEmpty()) {
			resultsListContainer.setVisibility(View.GONE);
			if (hideSearchOnSingleResult) {
				searchText.setVisibility(View.GONE);
			}
			showPreview(null);
		} else {
			if (hideSearchOnSingleResult && bills.size() == 1) {
				searchText.setVisibility(View.GONE);
				resultsListContainer.setVisibility(View.GONE);
			} else {
				resultsListContainer.setVisibility(View.VISIBLE);
				final LoyaltyListAdapter adapter = new LoyaltyListAdapter(getActivity(), bills, configManager);
				resultsList.setAdapter(adapter);
				resultsList.setItemChecked(0, true);
				resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						LoyaltyState item = adapter.getItem(position);
						showPreview(item);
						PosActivity.hideKeyboard(getActivity());
						// Redraws the rows so getView reapplies the highlight against the list's
						// current checked position.
						resultsList.invalidateViews();
					}
				});
			}
			showPreview(bills.get(0));
		}
	}
	
	private void showPreview(LoyaltyState state) {
		LoyaltyPreviewFragment fragment = (LoyaltyPreviewFragment) getChildFragmentManager().findFragmentById(
				R.id.search_result_loyalty_preview_fragment);
		
		if (fragment != null) {
			fragment.setLoyalty(state);
		} else {
			log.error("showLoyaltyPreview: loyaltyPreview null. not refreshing. please investigate.");
		}
		
		selectedId = state == null ? null : state.getCustomerId();
		
		if (listener != null) {
			listener.onLoyaltySelected(state);
		}
	}
	
	public Long getSelectedId() {
		return selectedId;
	}
	
	protected List<LoyaltyState> search(String value) {
		return engine.searchLoyalty(value);
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_loyalty_search, container, false);
		ButterKnife.inject(this, root);
		
		final Handler handler = new SearchHandler(this);
		
		searchText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Removing any queued message before posting a new one makes the search run once,
				// 500 ms after the last change; three characters typed 200 ms apart give a single
				// search 500 ms after the third.
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 500);
			}
		});
		
		// Runs before any text is typed, and is the only call that allows the search field to be
		// hidden.
		showResults(search(null), true);
		
		resultsList.requestFocus();
		
		
		return root;
	}
}
