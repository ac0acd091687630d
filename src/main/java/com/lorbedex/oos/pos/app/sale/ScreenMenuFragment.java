/*
 * Shows one screen menu as a grid of sale buttons and moves between menus by replacing itself with
 * a new instance. onCreateView picks the menu in this order: an id from the arguments, then a
 * time-based formula from the device configuration, then the main menu. addButtons then lays out
 * one view per ScreenButton, built by an anonymous factory that wires clicks to product selection
 * and to sub-menu navigation. parseFormulaMenu stores in formulaNextChange when the formula's
 * result may change; onResume schedules a return to the root menu for that moment and onPause
 * cancels it. Slot switches and voided bills also return to the root menu, and onStart and onStop
 * attach and detach cell resizing.
 */
package com.lorbedex.oos.pos.app.sale;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.common.types.LocalDate;
import com.lorbedex.oos.common.util.DateUtil;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.GridLayoutCellProportioner;
import com.lorbedex.oos.pos.app.base.PosEngineListenerFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.payment.PrinterHelper;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.business.engine.ProductReport;
import com.lorbedex.oos.pos.business.engine.ReportGenerator;
import com.lorbedex.oos.pos.entity.Product;
import com.lorbedex.oos.pos.entity.ScreenButton;
import com.lorbedex.oos.pos.entity.ScreenMenu;

import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

/**
 * Fragment showing the screen sale screen menu. Expects a bundle containing 'rootMenu' id=ScreenMenu.id.
 */
public class ScreenMenuFragment extends PosEngineListenerFragment {

	// =========================================================================
	// Private Helpers
	// =========================================================================

	private interface ViewButtonFactory {
		/** create a view for the given button. */
		View createButton(ScreenButton screenButton, ViewGroup parent);
	}

	// =========================================================================
	// Public Helpers
	// =========================================================================

	public interface Listener {
		/**
		 * Receives the PLU id of a product that was picked directly; the hosting activity must
		 * implement this for button taps to select products.
		 */
		void onCandidateSelected(long pluId);
	}

	// =========================================================================
	// Members
	// =========================================================================

	@Inject
	ReportGenerator reportGenerator;

	// Class which is used to resize the cells of the grid layout.
	GridLayoutCellProportioner proportioner;

	/**
	 * If a 'formulaScreenMenu' was evaluated to a ScreenMenu computed from a formula, this is the handler taking care to switch as soon the 'toTime'
	 * elapsed. To prevent grinding of the formula, we'll stop the handler from onPause.
	 */
	Handler formulaRefreshHandler = null;
	/** If a menu was computed, this is the time when it should be recomputed. */
	Date formulaNextChange = null;

	// =========================================================================
	// Construction
	// =========================================================================

	public ScreenMenuFragment() {
		super(

			// onEvent()
			PosEvent.SlotSwitchedEvent.class, PosEvent.BillVoidedEvent.class);
	}

	// =========================================================================
	// Business Logic
	// =========================================================================

	private void addButtons(ScreenMenu menu, GridLayout rootLayout, ViewButtonFactory factory) {
		// Without a configuration nothing is laid out, and the grid stays empty with no error
		// shown.
		if (!configManager.isConfigured()) {
			return;
		}

		// The grid gets one more column and one more row than the menu defines; the checks below
		// keep every button inside indexes below columnCount and rowCount.
		rootLayout.setColumnCount(menu.columnCount + 1);
		rootLayout.setRowCount(menu.rowCount + 1);

		for (ScreenButton button : menu.buttons) {
			// A button must end inside the grid. With rowCount 4, a button at rowNo 3 with rowSpan
			// 2 reaches 5 > 4 and is rejected, and the message reports 3 as the highest allowed
			// row.
			if (button.rowNo + button.rowSpan > menu.rowCount) {
				showConfigError(rootLayout, // .
					String.format("Button is out of row range; max allowed: %d; found: %d (span: %d)", //
						menu.rowCount - 1, button.rowNo, button.rowSpan));
				// The first out-of-range button stops the loop, so buttons added before it stay on
				// screen and later ones are never added.
				return;
			}
			if (button.columnNo + button.colSpan > menu.columnCount) {
				showConfigError(rootLayout, // .
					String.format("Button is out of column range; max allowed: %d; found: %d (span: %d)", //
						menu.columnCount - 1, button.columnNo, button.colSpan));
				return;
			}

			final View buttonView = factory.createButton(button, rootLayout);

			// The factory inflates with the grid as parent, so these are already GridLayout params
			// that only need their cell position and span.
			GridLayout.LayoutParams params = (GridLayout.LayoutParams) buttonView.getLayoutParams();
			params.columnSpec = GridLayout.spec(button.columnNo, button.colSpan);
			params.rowSpec = GridLayout.spec(button.rowNo, button.rowSpan);
			// fill each column / row
			params.setGravity(Gravity.FILL);
			buttonView.setLayoutParams(params);
			rootLayout.addView(buttonView);

		}
	}

	private void showRootMenu() {
		// A null menu makes the new fragment run without arguments, so it chooses its menu again
		// through the formula or the main menu.
		startSubMenu(null);
	}

	private void addProductContextMenu(LinearLayout v, final Product product) {
		if (product.allergenInfo == null && product.ingredientInfo == null) {
			// don't do anything when the screen button is linked to a product that doesn't contain the allergene data yet
			return;
		}

		// Each entry builds its report only when clicked. Order values 1 to 4 keep view before
		// print and allergens before ingredients, and print entries appear only when a bill
		// printer is configured.
		v.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(String.format(getResources().getString(R.string.sale_button_context_title), //
					product.name));

				if (product.allergenInfo != null) {
					menu.add(0, 0, 1, R.string.sale_button_context_allergen_view).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							DialogFragment newFragment = ShowProductInfoDialogFragment.newInstance(//
								reportGenerator.createProductReport(product, ProductReport.ProductSpecType.ALLERGENES));
							newFragment.show(getFragmentManager(), "productInfoDialog");
							return true;
						}
					});
					if (configManager.hasBillPrinter()) {
						menu.add(0, 0, 2, R.string.sale_button_context_allergen_print).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								PrinterHelper.printProductInfo(//
									reportGenerator.createProductReport(product, ProductReport.ProductSpecType.ALLERGENES));
								return true;
							}
						});
					}
				}
				if (product.ingredientInfo != null) {
					menu.add(0, 0, 3, R.string.sale_button_context_ingredients_view).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							DialogFragment newFragment = ShowProductInfoDialogFragment.newInstance(//
								reportGenerator.createProductReport(product, ProductReport.ProductSpecType.INGREDIENTS));
							newFragment.show(getFragmentManager(), "productInfoDialog");
							return true;
						}
					});
					if (configManager.hasBillPrinter()) {
						menu.add(0, 0, 4, R.string.sale_button_context_ingredients_print).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								PrinterHelper.printProductInfo(//
									reportGenerator.createProductReport(product, ProductReport.ProductSpecType.INGREDIENTS));
								return true;
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Reads semicolon-separated parts of the form day:from:to:menuId and returns the menu of the
	 * first part whose window contains now, or null. The day field is a weekday token, a date
	 * containing '-', or any other text for every day. As a side effect it sets formulaNextChange
	 * to the end of the applying window, otherwise to the earliest upcoming start among the parts
	 * checked, otherwise null. On an exception it logs the failure and leaves formulaNextChange
	 * unchanged.
	 */
	private ScreenMenu parseFormulaMenu(String formulaScreenMenu) {
		ScreenMenu menu = null;
		Date formulaToDate = null;
		try {
			String[] parts = formulaScreenMenu.split(";");
			for (String part : parts) {
				part = part.trim();
				// A part needs at least three fields, and a fourth once it applies; a missing
				// field throws and aborts the whole formula, not just this part.
				String[] elems = part.split(":");

				// A date part that is today falls through to the default case below, so no weekday
				// filter is applied to it.
				if (elems[0].contains("-")) {
					// skip part if its date is not today
					final LocalDate fromDate = LocalDate.parse(elems[0].trim());
					if (!fromDate.isSameDate(LocalDate.today())) {
						log.info("FORMULA part '" + part + "' only valid for " + fromDate.toIsoString() + " which is not today. ignoring");
						continue;
					}
				}

				// extract calendar day from elems
				int calendarDay = -1;
				// Tokens are matched case-insensitively against digits 0 to 6 (0 is Sunday) and
				// two- or three-letter day names; unknown tokens leave the part valid on every
				// day.
				switch (elems[0].trim().toLowerCase()) {
				case "1":
				case "mo":
				case "mon":
					calendarDay = Calendar.MONDAY;
					break;
				case "2":
				case "di":
				case "tue":
					calendarDay = Calendar.TUESDAY;
					break;
				case "3":
				case "mi":
				case "wed":
					calendarDay = Calendar.WEDNESDAY;
					break;
				case "4":
				case "do":
				case "thu":
					calendarDay = Calendar.THURSDAY;
					break;
				case "5":
				case "fr":
				case "fri":
					calendarDay = Calendar.FRIDAY;
					break;
				case "6":
				case "sa":
				case "sat":
					calendarDay = Calendar.SATURDAY;
					break;
				case "0":
				case "so":
				case "sun":
					calendarDay = Calendar.SUNDAY;
					break;
				case "x":
				case "nie":
				case "never":
				case "9":
					// matches no day of week, so the part never applies
					calendarDay = 9;
					break;
				default:
					calendarDay = -1;
				}

				// is calendar day set and not today?
				if (calendarDay != -1) {
					// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the value 9
					// set by the never tokens can never match, and such parts are always skipped.
					int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
					if (today != calendarDay) {
						log.info("FORMULA part '" + part + "' applied to Calendar:" + calendarDay + " but today is Calendar:" + today + ". ignoring.");
						continue;
					}
				}

				// check time
				Date now = new Date();
				Date fromDate = DateUtil.parseTimeOfDay(elems[1].trim(), true);
				Date toDate = DateUtil.parseTimeOfDay(elems[2].trim(), false);
				// A window whose end parses earlier than its start, such as 22 to 2 o'clock, is
				// treated as crossing midnight, so one day of 86400000 ms is added to its end.
				if (toDate.before(fromDate)) {
					toDate = new Date(toDate.getTime() + 86400000L);
				}
				// Both bounds are exclusive: at exactly the start or end instant the part does not
				// apply.
				boolean applies = fromDate.before(now) && toDate.after(now);
				log.info("FORMULA FROM " + fromDate + " TO " + toDate + " (now=" + now + ") applies=" + applies);
				// The first applying part wins and ends the loop; the end of its window is when
				// the menu must change again.
				if (applies) {
					menu = this.configManager.findScreenMenu(Integer.parseInt(elems[3]));
					formulaToDate = toDate;
					break;
				} else if (fromDate.after(new Date())) {
					if (formulaToDate == null || formulaToDate.after(fromDate)) {
						formulaToDate = fromDate;
					}
				}
			}

			log.info("formulaScreenMenu=" + menu + ", at " + formulaToDate);

			// ok, lets remember the time we should recalculate the formula.
			formulaNextChange = formulaToDate;
		} catch (Exception e) {
			log.error("failed evaluating formulaNextScreen '" + formulaScreenMenu + "'", e);
		}
		return menu;
	}

	private void showConfigError(View rootLayout, String detail) {
		ExceptionHelper.showErrorWithDetail(null, detail, // .
			R.string.sale_screen_menu_config_wrong, getActivity());
	}

	private void startSubMenu(ScreenMenu screenMenu) {
		// Navigation always creates a new ScreenMenuFragment rather than reusing this one, so each
		// menu starts with fresh state, including formulaNextChange.
		Fragment newFragment = new ScreenMenuFragment();
		if (screenMenu != null) {
			Bundle arguments = new Bundle(1);
			arguments.putLong("rootMenu", screenMenu.id);
			newFragment.setArguments(arguments);
		}

		Activity activity = getActivity();
		// The replacement is skipped when the activity is gone or finishing, which can happen when
		// a delayed refresh or an event arrives late.
		if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
			// A commit can still throw, for example after the activity has saved its state; the
			// failure is logged so the event or timer that triggered it does not crash the app.
			try {
				getActivity().getFragmentManager()// .
					.beginTransaction()//
					.replace(R.id.screen_menu_fragment, newFragment) //
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE) //
					.commit();
			} catch (Exception e) {
				log.error("failed startSubMenu()", e);
			}
		} else {
			log.error("skipped startSubMenu as activity finished or destroyed");
		}
	}

	// =========================================================================
	// Overridable Logic
	// =========================================================================
	/** Handle/Forward any received message. */
	@Override
	public void onEvent(PosEvent event) {
		// Both events drop any sub-menu and rebuild the screen from the root menu choice.
		if (event instanceof PosEvent.SlotSwitchedEvent || event instanceof PosEvent.BillVoidedEvent) {
			showRootMenu();
		}
	}

	// =========================================================================
	// Framework Lifecycle Methods
	// =========================================================================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout's root must be a GridLayout, because addButtons and onStart cast to it.
		GridLayout rootLayout = (GridLayout) inflater.inflate(R.layout.fragment_screen_menu, container, false);

		// get rootMenu from bundle
		long rootMenuId = 0;
		// A missing bundle or key gives 0, which means no explicit menu.
		if (getArguments() != null) {
			rootMenuId = getArguments().getLong("rootMenu", 0);
		}

		ScreenMenu rootMenu = null;
		// An explicit id is used on its own: if it cannot be found, the error below is shown and
		// there is no fallback to the main menu. Only the no-id case evaluates the formula, so
		// sub-menus never set formulaNextChange and never schedule a refresh.
		if (rootMenuId != 0) {
			// load root menu by id
			rootMenu = configManager.findScreenMenu(rootMenuId);
		} else {
			// evaluate formulaNextScreen; if set
			String formulaScreenMenu = this.configManager.getDeviceConfiguration().specialParam("pos.screenMenuFormula");
			if (StringHelper.hasText(formulaScreenMenu)) {
				rootMenu = parseFormulaMenu(formulaScreenMenu);
			}

			// else use main from configuration
			if (rootMenu == null) {
				rootMenu = this.configManager.getMainScreenMenu();
			}
		}

		if (rootMenu == null) {
			showConfigError(rootLayout, "Main menu not defined or cannot be resolved!");
			return rootLayout;
		}

		// Captured for the click handler, which compares nextMenu against the menu actually shown.
		final ScreenMenu rootMenu_f = rootMenu;
		addButtons(rootMenu, rootLayout, new ViewButtonFactory() {
			/** Factor to scale each ScreenButton.textSize by. */
			float textSizeFactor;
			{
				// determine textsize derived from text size configured in dimen res.
				TypedValue rootTextSize = new TypedValue();
				// The dimension is read as a raw value so that its number, not pixels, feeds the
				// factor. If it holds 24, the factor is 1.2, and a button textSize of 15 becomes
				// 18 sp.
				getResources().getValue(R.dimen.textsize_gen20sp, rootTextSize, true);
				float rootTextSizeSP = TypedValue.complexToFloat(rootTextSize.data);
				textSizeFactor = rootTextSizeSP / 20;

				log.info("ViewButtonFactory textSizeFactor=" + textSizeFactor + " (20=" + rootTextSizeSP + ")");
			}

			@Override
			public View createButton(final ScreenButton button, final ViewGroup parent) {
				LinearLayout buttonView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.widget_sale_button, parent, false);

				// add some space around the button.
				if (button.menu.spacing != null) {
					// The inflated view carries margin params from the grid parent, so the menu's
					// spacing is applied on all four sides of every button.
					ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) buttonView.getLayoutParams();
					margins.setMargins(button.menu.spacing, //
						button.menu.spacing, //
						button.menu.spacing, //
						button.menu.spacing);
				}

				// set textsize for main label
				TextView labelView = (TextView) buttonView.findViewById(R.id.sale_button_label);
				if (button.textSize != null) {
					labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, button.textSize * textSizeFactor);
				}

				// sublabels?
				TextView subLabelLeft = (TextView) buttonView.findViewById(R.id.sale_button_subLabelLeft);
				// The left sub-label is hidden unless the menu shows PLU numbers, but its text is
				// still filled below.
				subLabelLeft.setVisibility(button.menu.displayPluNumber ? View.VISIBLE : View.GONE);
				TextView subLabelRight = (TextView) buttonView.findViewById(R.id.sale_button_subLabelRight);

				labelView.setText(DropshadowDynamicUtil.unescapeNewlines(button.label));
				labelView.setTextColor(DropshadowDynamicUtil.parseColor(button.colorText));

				// adapt sub-label text size
				if (subLabelLeft.getTextSize() > labelView.getTextSize()) {
					subLabelLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelView.getTextSize());
				}
				if (subLabelRight.getTextSize() > labelView.getTextSize()) {
					subLabelRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelView.getTextSize());
				}

				// fill left label from plu number and right label from gross price
				if (button.plu != null && button.nextMenu != null && !button.menu.equals(button.nextMenu)) {
					subLabelLeft.setText(button.plu.number + " >");
				} else {
					if (button.plu != null) {
						subLabelLeft.setText(button.plu.number);
					} else {
						if (button.nextMenu != null) {
							subLabelLeft.setText(">");
						} else {
							subLabelLeft.setText("");
						}
					}
				}
				subLabelLeft.setTextColor(DropshadowDynamicUtil.parseColor(button.colorText));

				// gross price
				if (button.menu.displayPluPrice && button.plu != null) {
					subLabelRight.setText(configManager.getMoneyFormatter().print(button.plu.getPriceGross()));
					subLabelRight.setVisibility(View.VISIBLE);
				} else {
					subLabelRight.setText("");
					subLabelRight.setVisibility(View.GONE);
				}
				subLabelRight.setTextColor(DropshadowDynamicUtil.parseColor(button.colorText));

				DropshadowDynamicUtil.setButtonColorFromString(buttonView, button.colorBackground);

				buttonView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// give user haptic feedback
						v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

						// call activity to handle a product selection.
						if (button.plu != null && getActivity() instanceof Listener) {
							Listener listener = (Listener) getActivity();
							if (!button.plu.isMeasuredInPieces()) {
								DialogFragment newFragment = InputFractionDialogFragment.newInstance(button.plu.id);
								newFragment.show(getFragmentManager(), "inputFractionDialog");
							} else {
								listener.onCandidateSelected(button.plu.id);
							}
						}

						// is it linked to a sub-menu or is linked to itself (no-op)
						if (button.nextMenu != null && !rootMenu_f.id.equals(button.nextMenu.id)) {
							startSubMenu(button.nextMenu);
						}
					}
				});

				// Long-press product info is offered only when the PLU has a product, and
				// addProductContextMenu further requires allergen or ingredient data.
				if (button.plu != null && button.plu.product != null) {
					addProductContextMenu(buttonView, button.plu.product);
				}

				TypefaceHolder.applyTypeface(labelView);
				TypefaceHolder.applyTypeface(subLabelLeft);
				TypefaceHolder.applyTypeface(subLabelRight);

				return buttonView;
			}
		});

		return rootLayout;
	}

	@Override
	public void onPause() {
		// stop formulaRefreshHandler
		if (formulaRefreshHandler != null) {
			// All pending callbacks are dropped and the handler is cleared so that onResume can
			// schedule a new refresh.
			formulaRefreshHandler.removeCallbacksAndMessages(null);
			formulaRefreshHandler = null;
			log.info("formulaRefreshHandler stopped");
		}
		super.onPause();
	}

	@Override
	public void onResume() {

		// start formulaRefreshHandler
		Long millis = null;
		if (formulaNextChange != null) {
			// The delay runs 50 ms past the stored change time, so the menu is rebuilt just after
			// the boundary, where the strict window checks already give the new result. For
			// example, a change 10 s away gives 10050 ms.
			millis = formulaNextChange.getTime() - System.currentTimeMillis() + 50;
		}

		// The null check prevents a second pending refresh if onResume runs again without an
		// onPause in between.
		if (millis != null && formulaRefreshHandler == null) {
			formulaRefreshHandler = new Handler();
			formulaRefreshHandler.postDelayed(new Runnable() {
				public void run() {
					// Replacing this fragment with a root one runs the formula again and stores
					// the next change time.
					showRootMenu();
				}
			}, millis);
			log.info("formulaRefreshHandler started for in " + millis + "ms");
		}

		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Set up a buttons' listener to resize grid cells when parent changes size.
		// (Must be set up after views are added to the parent in #onCreateView()!)
		proportioner = new GridLayoutCellProportioner((GridLayout) getView());
		proportioner.addBoundaryViews().register();
	}

	@Override
	public void onStop() {
		// The proportioner created in onStart is unregistered here.
		super.onStop();

		// stop resizing when cells are no longer visible
		proportioner.unregister();
	}

	// =========================================================================
	// View Helper Classes
	// =========================================================================

	/** Container fragment holding the screen menu fragment. */
	public static class ScreenMenuFragmentContainer extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Only inflates its layout and holds no menu logic.
			return inflater.inflate(R.layout.fragment_screen_menu_container, container, false);
		}
	}

}
