/*
 * Dialog that lists table-party slots with their open bill, amount, bill id and cashier, under a
 * header row at position 0. The caller supplies the slots through setOpenBills and a Callback
 * through setCallback. The user picks a row, or the split or pay button on a row with a bill. Each
 * action dismisses the dialog first, then checks cashier access with checkCashierAccess, and only
 * on success passes the slot number to the Callback. When showKitchenPrint is set, rows colour
 * their kitchen-print time by age, and the header shows counts per age band.
 */
package com.lorbedex.oos.pos.app.sale;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.PosEngineListener;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.Cashier.CashierPermission;
import com.lorbedex.oos.pos.entity.config.PosMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class TablePlanPartyChooserDialogFragment extends PosDialogFragment implements PosEngineListener {

	/**
	 * Receives the slot number of the chosen row. The methods are called only after the access
	 * check passes.
	 */
	public interface Callback {
		void onSlotSelected(int slot);

		void onSplit(int slot);

		void onPay(int slot);
	}

	@InjectView(R.id.openbill_slot_results) ListView resultsList;

	@InjectView(R.id.openbill_slot_container) LinearLayout resultsContainer;

	@Inject PosEngine posEngine;
	@Inject ConfigManager configManager;

	/**
	 * Used without a null check in the click handlers, so it must be set before the user can tap a
	 * row or button.
	 */
	Callback callback;
	ArrayAdapter adapter;
	/**
	 * Read in getView each time a row is drawn. Setting it does not redraw rows that are already
	 * on screen.
	 */
	boolean showKitchenPrint = false;

	/**
	 * The ArrayAdapter is built on the list object held here when setupList runs. Later updates
	 * therefore go through the adapter's clear and addAll, not through this field alone.
	 */
	List openBills = new ArrayList<PosEngine.SlotNumberWithBillOverview>();

	// placeholder entry shown as the column header row
	PosEngine.SlotNumberWithBillOverview headerSlot = new PosEngine.SlotNumberWithBillOverview(-99, null, null);

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Uses the hosting activity both to decide access and to show the refusal dialog.
	 */
	private boolean canAccessSlot(int slot)
	{
		return checkCashierAccess(slot, posEngine, getActivity());
	}

	/**
	 * On a client the active cashier is checked. Otherwise SingleCashierBistro, MultiCashierBistro
	 * and SingleCashierRestaurant allow access at once, and other modes check the restaurant
	 * cashier. With no cashier it returns false without a message. The check fails only if the
	 * slot belongs to a cashier with a different empNo and the checking cashier lacks
	 * TablesAllAccess; then an alert naming the owner is shown. For example, a slot owned by empNo
	 * "7" and checked by empNo "3" without that permission returns false. A slot with no owner, or
	 * one owned by the same empNo, returns true.
	 */
	public static boolean checkCashierAccess(int slot, PosEngine posEngine, Context ctx)
	{
		Cashier waiter, cashier = null;
		if (posEngine.isClient())
		{
			cashier = posEngine.getActiveCashier();
		}
		else
		{
			if (posEngine.isPosModeOneOf(PosMode.SingleCashierBistro, PosMode.MultiCashierBistro, PosMode.SingleCashierRestaurant))
				return true;
			cashier = posEngine.getRestaurantCashier();
		}
		waiter = posEngine.getSlotCashier(slot);
		// nothing logged in.
		if (cashier == null)
			return false;
		// if someone else has slot booked
		if (waiter != null && !waiter.empNo.equals(cashier.empNo)) {
			// if i cannot see all slots, i cannot do anything!
			if (!cashier.may(CashierPermission.TablesAllAccess)) {
				String msg = ctx.getResources().getString(R.string.table_plan_belongs_to_another_cashier, waiter.name);
				Dialog dialog = DialogHelper.createAlertDialog(R.string.error_general_title, msg, null, ctx);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				return false;
			}
		}
		return true;
	}


	/**
	 * Called from onCreateDialog and onCreateView after ButterKnife.inject, because it uses
	 * resultsContainer and resultsList. Each call builds a new adapter over the current openBills.
	 */
	private void setupList() {

		resultsContainer.setVisibility(View.VISIBLE);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Only a minimum width is set. On a 1280-pixel-wide display the container is at least 640
		// pixels wide.
		resultsContainer.setMinimumWidth((int) (0.5* (double) dm.widthPixels)); // 50%

		// The text view id 0 is never used, because getView builds every row itself.
		adapter = new ArrayAdapter<PosEngine.SlotNumberWithBillOverview>(getActivity(),
				R.layout.list_openbill_item, 0, openBills) {

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v;

				// Rows are recycled, so each branch below resets the text, background and
				// visibility it uses. Otherwise a reused row would keep the header's or another
				// slot's state.
				if (convertView == null) {
					v = inflater.inflate(R.layout.list_openbill_item, parent, false);

				} else {
					v = convertView;
				}

				// make buttons not focusable so that the click goes through to the list row
				((ImageButton) v.findViewById(R.id.list_openbill_dossplit))
						.setFocusable(false);
				((ImageButton) v.findViewById(R.id.list_openbill_dopay)).setFocusable(false);

				final PosEngine.SlotNumberWithBillOverview i = getItem(position);
				// Compares by identity, so only the headerSlot instance itself is drawn as the
				// header.
				if (i == headerSlot) {
					((TextView) v.findViewById(R.id.list_openbill_item_slot))
							.setText(R.string.tableparty_selector_party);
					((TextView) v.findViewById(R.id.list_openbill_item_slot)).setBackground(null);

					((TextView) v.findViewById(R.id.list_openbill_item_amount))
							.setText(R.string.sale_total_gross);
					((TextView) v.findViewById(R.id.list_openbill_item_amount)).setBackground(null);

					((TextView) v.findViewById(R.id.list_openbill_item_billid))
							.setText(R.string.bill);
					((TextView) v.findViewById(R.id.list_openbill_item_billid)).setBackground(null);

					((TextView) v.findViewById(R.id.list_openbill_item_cashier))
							.setText(R.string.open_pos_cashier);
					((TextView) v.findViewById(R.id.list_openbill_item_cashier)).setBackground(null);
					// The cashier column is hidden in the single-cashier modes.
					if (posEngine.isPosModeOneOf(PosMode.SingleCashierBistro, PosMode.SingleCashierRestaurant)) {
						((TextView) v.findViewById(R.id.list_openbill_item_cashier)).setVisibility(View.GONE);
					} else {
						((TextView) v.findViewById(R.id.list_openbill_item_cashier)).setVisibility(View.VISIBLE);
					}

					((LinearLayout) v.findViewById(R.id.list_openbill_actionbar)).setVisibility(View.INVISIBLE);
					// Counts every row by the age of its kitchen print. Older than 20 minutes is
					// red, older than 10 minutes is orange, and anything else is normal. Rows with
					// no bill or no print time count as normal, except the header.
					if (showKitchenPrint)
					{
						int cntOrange = 0;
						int cntRed = 0;
						int cntNormal = 0;
						for (int cnt = 0; cnt < getCount(); cnt++)
						{
							Date kpTimestamp = (getItem(cnt).billOverview != null ? getItem(cnt).billOverview.kitchenPrintedTimestamp : null);
							// 20 * 60 * 1000 is 1,200,000 ms. Red is tested before orange because
							// anything older than 20 minutes is also older than 10.
							if (kpTimestamp != null && kpTimestamp.before(new Date(System.currentTimeMillis() - 20 * 60 * 1000))) {
								cntRed++;
							} else if (kpTimestamp != null && kpTimestamp.before(new Date(System.currentTimeMillis() - 10 * 60 * 1000))) {
								cntOrange++;
							} else if (getItem(cnt) != headerSlot) {
								cntNormal++;
							}
						}
						// Builds padded number chips separated by single spaces, leaving out zero
						// counts and ending with the total. For example, red 1, orange 0 and
						// normal 2 give " 1 " on red, " 2 " on white, then " 3 " on transparent.
						Spanned toDisplay = new SpannableString("");
						if (cntRed > 0)
						{
							SpannableString span = new SpannableString(" " + cntRed + " ");
							span.setSpan(new BackgroundColorSpan(getResources().getColor(android.R.color.holo_red_light)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							toDisplay = (Spanned) TextUtils.concat(toDisplay, span);
						}
						if (cntOrange > 0)
						{
							// A separating space is added only if an earlier chip was written.
							if (toDisplay.length() > 0)
								toDisplay = (Spanned) TextUtils.concat(toDisplay, " ");
							SpannableString span = new SpannableString(" " + cntOrange + " ");
							span.setSpan(new BackgroundColorSpan(getResources().getColor(android.R.color.holo_orange_light)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							toDisplay = (Spanned) TextUtils.concat(toDisplay, span);
						}
						if (cntNormal > 0)
						{
							if (toDisplay.length() > 0)
								toDisplay = (Spanned) TextUtils.concat(toDisplay, " ");
							SpannableString span = new SpannableString(" " + cntNormal + " ");
							span.setSpan(new BackgroundColorSpan(getResources().getColor(android.R.color.white)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							toDisplay = (Spanned) TextUtils.concat(toDisplay, span);
						}
						int sumTotal = (cntOrange + cntRed + cntNormal);
						if (sumTotal > 0)
						{
							if (toDisplay.length() > 0)
								toDisplay = (Spanned) TextUtils.concat(toDisplay, " ");
							SpannableString span = new SpannableString(" " + sumTotal + " ");
							span.setSpan(new BackgroundColorSpan(getResources().getColor(android.R.color.transparent)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							toDisplay = (Spanned) TextUtils.concat(toDisplay, span);
						}
						((TextView) v.findViewById(R.id.list_openbill_item_kitchenprint)).setText(toDisplay, BufferType.SPANNABLE);
					}
					((TextView) v.findViewById(R.id.list_openbill_item_kitchenprint)).setBackground(null);

				} else {
					((TextView) v.findViewById(R.id.list_openbill_item_slot))
							.setText(Bill.slotNumberToTableParty(i.slotNumber));
					((TextView) v.findViewById(R.id.list_openbill_item_slot))
							.setBackgroundResource(R.drawable.list_openbill_selector);

					((TextView) v.findViewById(R.id.list_openbill_item_amount))
							.setText((i.billOverview != null ? (configManager.getMoneyFormatter()
									.print(i.billOverview.totalGross)) + i.billOverview.totalGross.getCurrencyUnit()
									.getSymbol() : null));
					((TextView) v.findViewById(R.id.list_openbill_item_amount))
							.setBackgroundResource(R.drawable.list_openbill_selector);

					((TextView) v.findViewById(R.id.list_openbill_item_billid))
							.setText(i.billOverview != null ? "" + i.billOverview.id
									: "(" + getResources().getText(R.string.slot_empty) + ")");
					((TextView) v.findViewById(R.id.list_openbill_item_billid))
							.setBackgroundResource(R.drawable.list_openbill_selector);

					((TextView) v.findViewById(R.id.list_openbill_item_cashier))
							.setText(i.cashier != null ? (i.cashier.name + " (" + i.cashier.empNo + ")") : null);
					((TextView) v.findViewById(R.id.list_openbill_item_cashier))
							.setBackgroundResource(R.drawable.list_openbill_selector);
					if (posEngine.isPosModeOneOf(PosMode.SingleCashierBistro, PosMode.SingleCashierRestaurant))
					{
						((TextView) v.findViewById(R.id.list_openbill_item_cashier)).setVisibility(View.GONE);
					}
					else
					{
						((TextView) v.findViewById(R.id.list_openbill_item_cashier)).setVisibility(View.VISIBLE);
					}

					((LinearLayout) v.findViewById(R.id.list_openbill_actionbar)).setVisibility(
							i.billOverview != null ? View.VISIBLE : View.INVISIBLE);

					// Copied into a final local so the click listeners below can capture it.
					final int slotNumber = i.slotNumber;

					((ImageButton) v.findViewById(R.id.list_openbill_dossplit))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The dialog closes before the access check, so a refused slot
									// also closes the chooser while the error alert is shown.
									DialogUtil.dismissDialog(getDialog(), getActivity());
									if (canAccessSlot(slotNumber)) {
										callback.onSplit(slotNumber);
									}
								}
							});

					((ImageButton) v.findViewById(R.id.list_openbill_dopay))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DialogUtil.dismissDialog(getDialog(), getActivity());
									if (canAccessSlot(slotNumber))
										callback.onPay(slotNumber);
								}
							});

					// Prints the formatted kitchen-print time for this row. It uses the same 20-
					// and 10-minute bands as the header to choose dark red or dark orange with an
					// emphasis typeface, or black with the normal typeface. The colour is set on
					// every draw because rows are recycled.
					if (showKitchenPrint)
					{
						Date kpTimestamp = (i.billOverview != null ? i.billOverview.kitchenPrintedTimestamp : null);
						((TextView) v.findViewById(R.id.list_openbill_item_kitchenprint)).setText(
								kpTimestamp != null ? configManager.getDateFormat().format(
										i.billOverview.kitchenPrintedTimestamp) : null);
						((TextView) v.findViewById(R.id.list_openbill_item_kitchenprint))
								.setBackgroundResource(R.drawable.list_openbill_selector);
						if (kpTimestamp != null && kpTimestamp.before(new Date(System.currentTimeMillis() - 20*60*1000))) {
							((TextView) v.findViewById(R.id.list_openbill_item_kitchenprint)).setTextColor(getResources().getColor(android.R.color.holo_red_dark));
							TypefaceHolder.applyEmphasisTypeface(((TextView) v.findViewById(R.id.list_openbill_item_kitchenprint)));
						}
						else if (kpTimestamp != null && kpTimestamp.before(new Date(System.currentTimeMillis() - 10*60*1000))) {
							((TextView) v.findViewById(R.id.list_openbill_item_kitchenprint)).setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
							TypefaceHolder.applyEmphasisTypeface(((TextView) v.findViewById(R.id.list_openbill_item_kitchenprint)));
						}
						else
						{
							((TextView) v.findViewById(R.id.list_openbill_item_kitchenprint)).setTextColor(getResources().getColor(android.R.color.black));
							TypefaceHolder.applyTypeface(((TextView) v.findViewById(R.id.list_openbill_item_kitchenprint)));
						}
					}
				}
				return v;
			}
		};
		resultsList.setAdapter(adapter);

		resultsList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Taps on the header row are ignored.
				PosEngine.SlotNumberWithBillOverview i = (PosEngine.SlotNumberWithBillOverview) adapter.getItem(position);
				if (i != headerSlot) {
					// Hides the keyboard and dismisses the dialog before the access check. The
					// callback fires only if access is granted.
					PosActivity.hideKeyboard(getActivity());
					DialogUtil.dismissDialog(getDialog(), getActivity());
					if (canAccessSlot(i.slotNumber)) {
						callback.onSlotSelected(i.slotNumber);
					}
				}
			}
		});
	}

	/**
	 * Registered as a PosEngineListener, but events are ignored.
	 */
	@Override
	public void onEvent(PosEvent event) {
		// not used
	}

	/**
	 * Copies the caller's list and puts headerSlot at index 0, so three bills give four rows. If
	 * the adapter already exists, its contents are replaced and the list redraws. Otherwise
	 * setupList later picks up this copy. The log shows the caller's count, without the header.
	 */
	protected void setOpenBills(List openBills)
	{
		this.openBills = new ArrayList<PosEngine.SlotNumberWithBillOverview>(openBills);
		this.openBills.add(0, headerSlot);
		if (adapter != null) {
			adapter.clear();
			adapter.addAll(this.openBills);
			adapter.notifyDataSetChanged();
		}
		log.info("setOpenBills openBill=" + openBills.size());
	}

	public void setShowKitchenPrint(boolean showKitchenPrint)
	{
		this.showKitchenPrint = showKitchenPrint;
	}

	/**
	 * Builds its own Dialog from the layout and binds the views from that dialog. setupList must
	 * come after ButterKnife.inject, which assigns the view fields it uses.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		log.info("onCreateDialog");

		Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.fragment_openbill_slot_selector);
		ButterKnife.inject(this, dialog);
		dialog.setTitle(R.string.slot_cashier_tableparty_header_text);
		setTitleTextSize(dialog, R.dimen.textsize_gen30sp);

		setupList();
		return dialog;
	}

	/**
	 * The same layout and list setup as onCreateDialog, for when the fragment supplies a view
	 * instead of its own Dialog.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_openbill_slot_selector, container, false);
		ButterKnife.inject(this, v);
		setupList();
		return v;
	}
}
