/*
 * Lets the user enter a table number and a party digit, or pick a table from the device's
 * configured table plans, and reports the combined slot index to a registered callback. The
 * constructor binds views, injects PosEngine and ConfigManager, and caps the table field at two or
 * three digits. The view injector's watchers drive the flow: a full table number moves focus to
 * the party field, and each party edit calls notifySlotSelected.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.entity.TablePlan;
import com.lorbedex.oos.pos.entity.TablePlanItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TablePartySelectorWidget extends LinearLayout {

	public static interface TablePartyCallback {
		void onSlotSelected(int slotIndex);
	}

	protected Logger logger = LoggerFactory.getLogger(getClass());

	@Inject
	PosEngine posEngine;
	@Inject
	ConfigManager configManager;

	@InjectView(R.id.tableparty_selector_table)
	EditText slotTable;
	@InjectView(R.id.tableparty_selector_party)
	EditText slotParty;

	private TablePartyCallback callback;

	/**
	 * Maximum table length, 2 or 3, fixed in the constructor; also the length at which focus moves
	 * on.
	 */
	private int tableDigits;

	/**
	 * Fires only when both fields are non-empty and a callback is set. The party text watcher
	 * calls this on every edit; the party is one digit, the last of the slot index.
	 */
	public void notifySlotSelected() {
		if (slotTable.getText().length() > 0 && slotParty.getText().length() > 0 && callback != null) {
			callback.onSlotSelected(getSlotIndex());
		}
	}

	public void advanceToParty() {
		// The length filter caps the table text at tableDigits, so this fires once the field is
		// full, e.g. on the second digit when tableDigits is 2.
		if (slotTable.getText().length() >= tableDigits) slotParty.requestFocus();
	}

	public void chooseFromTable() {

		try {

			// Without any configured table plan there is nothing to choose, so no dialog opens.
			if (configManager == null || configManager.getDeviceConfiguration() == null
					|| configManager.getDeviceConfiguration().pos == null
					|| configManager.getDeviceConfiguration().pos.tablePlans == null
					|| configManager.getDeviceConfiguration().pos.tablePlans.size() == 0) return;

			final List<Integer> tableNumbers = new ArrayList<Integer>();
			final List<String> tableLabels = new ArrayList<String>();

			for (TablePlan p : configManager.getDeviceConfiguration().pos.tablePlans) {
				TablePlanItem[] items = p.getItems();
				for (TablePlanItem i : items) {
					// A table number found in several plans or items is listed once, at its first
					// position, so labels and numbers stay index-aligned for the click handler.
					if (i.getTableNumber() != null && !tableNumbers.contains(i.getTableNumber())) {
						tableNumbers.add(i.getTableNumber());
						tableLabels.add(i.getTableNumber() + ": " + i.getLabelText());
					}
				}
			}

			new AlertDialog.Builder(getContext()).setTitle(R.string.tableparty_selector_table)
					.setItems(tableLabels.toArray(new String[0]), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int tableNum = tableNumbers.get(which);
							slotTable.setText("" + tableNum);
							// Picking a table resets the party to 0, so table 7 yields slot 70.
							slotParty.setText("0");
							notifySlotSelected();
						}
					}).show();
		}
		catch (Exception e) {
			// Any failure while building the dialog, such as a null item array, is only logged.
			logger.error("failed tableparty table chooser", e);
		}
	}

	public void clearSlots() {
		slotTable.getText().clear();
		slotParty.getText().clear();
	}

	public boolean onPartyEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			if (slotParty.getText().length() == 0) {
				// An empty party becomes 0; the party text watcher then reports the slot, so no
				// direct call is needed here.
				slotParty.setText("0");
			}
			else {
				notifySlotSelected();
			}

		}
		// Returning true consumes every editor action, including ones other than Next.
		return true;
	}

	public boolean focusTableInput() {
		slotTable.setFocusable(true);
		slotTable.setFocusableInTouchMode(true);
		boolean hasFocus = slotTable.requestFocus();

		InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(slotTable, 0);

		return hasFocus;
	}

	public void showChooseTableButton() {
		findViewById(R.id.table_party_selector_choosetable).setVisibility(View.VISIBLE);
	}

	public int getSlotIndex() {
		int slotTableIndex = -1;
		int slotPartyIndex = -1;

		try {
			// Empty or non-numeric table text throws here and leaves both parts at -1, so the
			// method returns -1.
			slotTableIndex = Integer.parseInt("" + slotTable.getText());
			if (slotParty.getText().length() == 0) {
				slotPartyIndex = 0;
			}
			else {
				slotPartyIndex = Integer.parseInt("" + slotParty.getText());
			}
		}
		catch (Exception e) {
			logger.warn("illegal input for table/party", e);
		}

		if (slotTableIndex < 0 || slotPartyIndex < 0) return -1;

		// slot index encodes table and party as table * 10 + party
		int slotIndex = slotTableIndex * 10 + slotPartyIndex;

		// The non-negative check also catches int overflow from a very long party number.
		if (slotIndex >= 0) {
			return slotIndex;
		}
		else {
			return -1;
		}
	}

	public void setCallback(TablePartyCallback callback) {
		this.callback = callback;
	}

	public TablePartySelectorWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TablePartySelectorWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Views must be bound and fields injected before posEngine and slotTable are used below,
		// or both would still be null.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ButterKnife.inject(this, inflater.inflate(R.layout.widget_tableparty_selector, this));
		PosApplication.getInstance().getObjectGraph().inject(this);

		// auto detect table digits
		if (posEngine.getBillSlots().size() > 1000) {
			// More than 1000 bill slots, e.g. 1200, allows three-digit tables; otherwise two.
			tableDigits = 3;
		}
		else {
			tableDigits = 2;
		}

		// add length filter depending on detected table digits
		InputFilter[] filters = slotTable.getFilters();
		filters = Arrays.copyOf(filters, filters.length + 1);
		filters[filters.length - 1] = new InputFilter.LengthFilter(tableDigits);
		slotTable.setFilters(filters);

	}

}
