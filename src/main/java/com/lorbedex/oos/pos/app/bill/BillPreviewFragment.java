/*
 * Renders a Bill as rows of a TableLayout for subclasses to show. onCreateView inflates the layout
 * and injects the views, and in retail modes it hides the sales-type column; showBill may only run
 * after that. showBill clears the table and, in restaurant modes, may regroup positions under
 * course headings. It then adds position rows, recursing into sub-positions, followed by discount
 * rows and the tip row, and scrolls to the bottom. The empty on...Click methods are hooks for
 * subclasses, wired to views only while clickable is true.
 */
package com.lorbedex.oos.pos.app.bill;

import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.common.util.DateUtil;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosEngineListenerFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.sale.SelectSalesTypeDialogFragment;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.Bill.BillDiscount;
import com.lorbedex.oos.pos.business.engine.Bill.BillPosition;
import com.lorbedex.oos.pos.business.engine.Bill.BillTip;
import com.lorbedex.oos.pos.entity.SalesType;
import com.lorbedex.oos.pos.entity.config.PosMode;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.joda.money.BigMoney;
import org.joda.money.format.MoneyFormatter;

public abstract class BillPreviewFragment extends PosEngineListenerFragment
{



	@InjectView(R.id.transaction_lines_container)
	TableLayout transactionLinesContainer;

	@InjectView(R.id.transaction_lines_container_scroll)
	protected ScrollView transactionLinesContainerScroll;

	@InjectView(R.id.bill_header)
	TextView billHeader;

	/**
	 * Cleared in onCreateView for the three retail modes. When false, the sales-type cell of each
	 * top-level row is set to GONE.
	 */
	protected boolean salesTypeVisible = true;

	/**
	 * Defaults to false, so rows stay display-only unless a subclass sets this before showBill
	 * builds them.
	 */
	protected boolean clickable;

	public BillPreviewFragment(Class<?>... eventClasses)
	{
		super(eventClasses);
	}

	/**
	 * The line layout must provide the amount, name, price and sales-type views. The code,
	 * indent-spacer and discount views are optional, because they are null-checked below.
	 */
	protected int getLineLayout()
	{
		return R.layout.widget_transaction_line;
	}

	protected int getSubLineLayout()
	{
		return R.layout.widget_transaction_subline;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_bill_preview, container, false);
		// Fills the injected fields from v. Any use of them before this point would fail.
		ButterKnife.inject(this, v);
		TypefaceHolder.applyEmphasisTypeface(billHeader);

		if (this.engine.isPosModeOneOf(PosMode.SingleCashierRetail, PosMode.MultiCashierRetail,
			PosMode.SelfCheckoutRetail))
			this.salesTypeVisible = false;

		return v;
	}

	/**
	 * Empty by default. addPositionLines attaches listeners calling these only when clickable is
	 * true.
	 */
	public void onPositionClick(Bill.BillPosition pos)
	{
	}

	public void onPositionLongClick(Bill.BillPosition pos)
	{
	}

	public void onPositionNameClick(Bill.BillPosition pos)
	{
	}

	public void onPositionAmountClick(Bill.BillPosition pos)
	{
	}

	public void onCourseCallClick(final int slot, final Integer courseId, Date date)
	{
	}

	public void onLineDiscountClick(BillPosition pos)
	{
	}

	/**
	 * Each position becomes one row, and its subPositions are rendered right after it with
	 * indentLevel + 1. Only top-level rows get a separator, sales-type handling, and amount or
	 * name listeners. Nested rows use the sub-line layout and a click on the whole row.
	 */
	private void addPositionLines(final List<BillPosition> positions, int indentLevel, MoneyFormatter mf)
	{
		int lineLayout = (indentLevel > 0) ? this.getSubLineLayout() : this.getLineLayout();

		for (final BillPosition position : positions)
		{
			if (indentLevel == 0)
			{
				View sep = this.getActivity().getLayoutInflater()
					.inflate(R.layout.widget_transaction_line_separator, this.transactionLinesContainer, false);
				this.transactionLinesContainer.addView(sep);
			}

			View lineView = this.getActivity().getLayoutInflater()
				.inflate(lineLayout, this.transactionLinesContainer, false);


			TextView amountText = (TextView) lineView.findViewById(R.id.bill_pos_amount_text);
			amountText.setText("" + position.amount);
			if (this.clickable && indentLevel == 0 && !position.isCourseHeading)
			{
				amountText.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
						BillPreviewFragment.this.onPositionAmountClick(position);
					}
				});

				amountText.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View view)
					{
						view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
						BillPreviewFragment.this.onPositionLongClick(position);
						return true;
					}
				});
			}


			TextView nameText = (TextView) lineView.findViewById(R.id.bill_pos_name_text);
			StringBuilder posName = new StringBuilder(position.name);
			// Appends the measured quantity, e.g. fractionInput 0.25 with unit "kg" gives "Name
			// (0.25kg)". Grouping is off so that 1500 prints without a separator.
			if (position.fractionInput != null && position.fractionUnit != null && !position.fractionUnit.isEmpty())
			{
				DecimalFormat df = new DecimalFormat();
				df.setGroupingUsed(false);
				posName.append(" (").append(df.format(position.fractionInput)).append(position.fractionUnit)
					.append(')');
			}

			// A top-level row shows the unit price when several units are sold or the unit price
			// differs from the row total, e.g. amount 3 at 2.00 each beside a total of 6.00. A
			// nested row shows a non-zero unit price with a plus sign when positive, as a
			// surcharge.
			if ((indentLevel == 0 && (position.amount > 1 || position.unitPrice != null &&
				!position.unitPrice.equals(position.positionPrice))))
			{
				posName.append(" (");
				mf.print(posName, position.unitPrice);
				posName.append(')');
			} else if (indentLevel > 0 && position.unitPrice != null && !position.unitPrice.isZero())
			{
				posName.append(" (");
				if (position.unitPrice.isPositive())
					posName.append('+');
				mf.print(posName, position.unitPrice);
				posName.append(')');
			}

			// The note goes on its own line after a guillemet, and the name may then wrap to three
			// lines.
			if (position.note != null)
			{
				posName.append("\n\u00bb ").append(position.note);
				nameText.setSingleLine(false);
				nameText.setMaxLines(3);
			}

			if (this.engine.isPosModeOneOf(PosMode.SingleCashierRetail, PosMode.MultiCashierRetail,
				PosMode.SelfCheckoutRetail))
			{
				nameText.setSingleLine(false);
				nameText.setMaxLines(3);
			}

			nameText.setText(posName);
			if (this.clickable)
			{
				if (indentLevel == 0)
				{
					nameText.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
							BillPreviewFragment.this.onPositionNameClick(position);
						}
					});

					nameText.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View view)
						{
							view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
							BillPreviewFragment.this.onPositionLongClick(position);
							return true;
						}
					});
				} else
				{
					lineView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							BillPreviewFragment.this.onPositionClick(position);
						}
					});
				}
			}


			// The article code is shown only in retail modes, and only if the chosen layout
			// contains the code view.
			if (this.engine.isPosModeOneOf(PosMode.SingleCashierRetail, PosMode.MultiCashierRetail,
				PosMode.SelfCheckoutRetail))
			{
				TextView codeText = (TextView) lineView.findViewById(R.id.bill_pos_code_text);
				if (codeText != null)
				{
					codeText.setText(position.code);
					TypefaceHolder.applyTypeface(codeText);
					codeText.setVisibility(View.VISIBLE);
				}
			}

			TextView priceText = (TextView) lineView.findViewById(R.id.bill_pos_price_text);
			// Nested rows and positions without a price leave the price column blank.
			if (indentLevel > 0 || position.positionPrice == null)
				priceText.setText("");
			else
				priceText.setText(mf.print(position.positionPrice));


			if (indentLevel == 0)
			{
				TextView salesTypeText = (TextView) lineView.findViewById(R.id.bill_pos_salestype);
				// The cell holds the sales-type abbreviation. For in-house rows in restaurant
				// modes, the course number is appended, or "-" when there is no course.
				if (SalesType.TAKE_AWAY.equals(position.salesType))
				{
					salesTypeText.setText(this.getResources().getText(R.string.sale_takeaway_abr));
				} else if (SalesType.IN_HOUSE.equals(position.salesType))
				{
					StringBuilder sb = new StringBuilder().append(this.getResources()
						.getText(R.string.sale_inhouse_abr));
					if (this.engine
						.isPosModeOneOf(PosMode.SingleCashierRestaurant, PosMode.MultiCashierRestaurant,
							PosMode.RestaurantMaster))
					{
						String course;
						if (position.course != null)
							course = "" + position.course;
						else
							course = "-";

						sb.append(course);
					}

					salesTypeText.setText(sb.toString());
				} else
				{
					salesTypeText.setText("");
				}

				if (!this.salesTypeVisible)
				{
					salesTypeText.setVisibility(View.GONE);
				} else
				{
					if (this.clickable)
					{
						// A click shows a long toast or opens SelectSalesTypeDialogFragment for
						// this position. Which one depends on the comparison below.
						if (position.allowsSalesTypeChange)
						{
							salesTypeText.setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

									long positiondId = engine
										.getPositionId(engine.getCurrentBill(), position);
									if (positiondId == position.amount)
									{
										String msg = getString(R.string.change_amount_cannotvoidktprintedCourse,
											positiondId);
										DialogHelper.makeToast(getActivity(), msg, Toast.LENGTH_LONG).show();
									} else
									{
										SelectSalesTypeDialogFragment d = SelectSalesTypeDialogFragment
											.newPositionInstance(position);
										d.show(getFragmentManager(), "changeSalesTypeDialog");
									}
								}
							});
							salesTypeText.setBackgroundColor(this.getResources().getColor(R.color
								.bill_pos_salestype_bg));
						} else
						{
							// Headings with a non-zero course report the current slot, the course
							// (99 unless in-house) and the called timestamp to onCourseCallClick.
							// Other headings hide the cell, and ordinary rows get the read-only
							// background.
							if (position.isCourseHeading && position.course != null && position.course != 0)
							{
								salesTypeText.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View view)
									{
										view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
										int slot = BillPreviewFragment.this.engine.getCurrentSlotIndex();
										int course = position.salesType == SalesType.IN_HOUSE ? position.course : 99;
										BillPreviewFragment.this.onCourseCallClick(slot, course,
											position.courseCalledTS);
									}
								});
							} else if (position.isCourseHeading)
							{
								salesTypeText.setVisibility(View.INVISIBLE);
							} else
							{
								salesTypeText.setBackgroundColor(this.getResources()
									.getColor(R.color.bill_pos_salestype_bg_ro));
							}
						}
					}
					TypefaceHolder.applyTypeface(salesTypeText);
				}

				// Course headings hide amount and price. The sales-type cell becomes a status
				// mark: an alarm clock while the course is uncalled, a check mark once
				// courseCalledTS is set.
				if (position.isCourseHeading)
				{
					amountText.setVisibility(View.INVISIBLE);
					nameText.setTextColor(this.getResources().getColor(android.R.color.white));
					nameText.setBackgroundColor(this.getResources().getColor(R.color.eh2design_orange_dimmed));
					priceText.setVisibility(View.INVISIBLE);
					if (position.courseCalledTS == null)
					{
						salesTypeText.setText("\u23f0");
					} else
					{
						salesTypeText.setText("\u2713");
					}
					salesTypeText.setEnabled(true);
				}
			}


			View indent = lineView.findViewById(R.id.bill_pos_indent_spacer);
			if (indent != null)
			{
				ViewGroup.LayoutParams layoutParams = indent.getLayoutParams();
				// Scales the layout's base spacer width by depth, so base w gives 0 at level 0, w
				// at level 1 and 2w at level 2.
				layoutParams.width = layoutParams.width * indentLevel;
				indent.setLayoutParams(layoutParams);
			}

			// The row is added before the recursion, so children appear directly below their
			// parent.
			this.transactionLinesContainer.addView(lineView);

			if (position.subPositions != null && !position.subPositions.isEmpty())
				this.addPositionLines(position.subPositions, indentLevel + 1, mf);


			if (position.refund)
			{
				TypefaceHolder.applyEmphasisTypeface(amountText);
				TypefaceHolder.applyTypeface(nameText);
				TypefaceHolder.applyTypeface(priceText);
			} else
			{
				TypefaceHolder.applyEmphasisTypeface(amountText);
				TypefaceHolder.applyTypeface(nameText);
				TypefaceHolder.applyTypeface(priceText);
			}


			TextView discountcalc = (TextView) lineView.findViewById(R.id.bill_pos_discountcalc);
			if (discountcalc != null)
			{
				TypefaceHolder.applyTypeface(discountcalc);
				// The discount button appears only when clickable is true and the device has the
				// line-discount percentages parameter. Rows other than top-level ones with a
				// positive price keep the button INVISIBLE, holding its space; without the
				// parameter it is GONE.
				if (this.clickable && StringHelper.hasText(this.configManager.getDeviceConfiguration()
					.specialParam("pos.lineDiscount.percentages")))
				{
					discountcalc.setVisibility(
						indentLevel == 0 && position.positionPrice != null && position.positionPrice.isPositive()
							? View.VISIBLE : View.INVISIBLE);
					discountcalc.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
							BillPreviewFragment.this.onLineDiscountClick(position);
						}
					});
				} else
				{
					discountcalc.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Each discount gets a separator and a row showing its name and amount. The sales-type cell is
	 * INVISIBLE so it still takes its space.
	 */
	private void addDiscountLines(List<BillDiscount> discounts, MoneyFormatter mf)
	{
		int lineLayout = this.getLineLayout();
		for (BillDiscount discount : discounts)
		{
			View sep = this.getActivity().getLayoutInflater()
				.inflate(R.layout.widget_transaction_line_separator, this.transactionLinesContainer, false);
			this.transactionLinesContainer.addView(sep);

			View v = this.getActivity().getLayoutInflater()
				.inflate(lineLayout, this.transactionLinesContainer, false);

			TextView nameText = (TextView) v.findViewById(R.id.bill_pos_name_text);
			nameText.setText(discount.name);
			TypefaceHolder.applyTypeface(nameText);

			TextView priceText = (TextView) v.findViewById(R.id.bill_pos_price_text);
			priceText.setText(mf.print(discount.discountAmount));
			TypefaceHolder.applyTypeface(priceText);

			TextView salesTypeText = (TextView) v.findViewById(R.id.bill_pos_salestype);
			salesTypeText.setVisibility(View.INVISIBLE);

			this.transactionLinesContainer.addView(v);
		}
	}

	private void addTipLine(BillTip tipLine, MoneyFormatter mf)
	{
		// A bill without a tip adds no row and no separator.
		if (tipLine == null)
			return;

		int lineLayout = this.getLineLayout();

		View sep = this.getActivity().getLayoutInflater()
			.inflate(R.layout.widget_transaction_line_separator, this.transactionLinesContainer, false);
		this.transactionLinesContainer.addView(sep);

		View v = this.getActivity().getLayoutInflater()
			.inflate(lineLayout, this.transactionLinesContainer, false);

		TextView nameText = (TextView) v.findViewById(R.id.bill_pos_name_text);
		nameText.setText(tipLine.name);
		TypefaceHolder.applyTypeface(nameText);

		TextView priceText = (TextView) v.findViewById(R.id.bill_pos_price_text);
		priceText.setText(mf.print(tipLine.tipAmount));
		TypefaceHolder.applyTypeface(priceText);

		TextView salesTypeText = (TextView) v.findViewById(R.id.bill_pos_salestype);
		salesTypeText.setVisibility(View.INVISIBLE);

		this.transactionLinesContainer.addView(v);
	}

	/**
	 * Key 99 for anything not in-house, 0 for in-house without a course, otherwise the course
	 * number. Sorting on this puts positions without a course first and non-in-house ones after
	 * all courses numbered below 99.
	 */
	private static Integer getCourseKey(BillPosition bp)
	{
		if (bp.salesType != SalesType.IN_HOUSE)
			return 99;
		else
			return bp.course != null ? bp.course : 0;
	}

	/**
	 * Sorts the given list in place, so the caller's list (bill.positions from showBill) is
	 * reordered. Collections.sort is stable, so positions keep their order within a course. For
	 * example, keys [2, 0, 99, 2] become [0, 2, 2, 99], and the result has seven entries: three
	 * headings plus the four positions.
	 */
	List<BillPosition> insertCourseHeadings(List<BillPosition> positions, Bill bill)
	{
		Collections.sort(positions, new Comparator<BillPosition>()
		{
			@Override
			public int compare(BillPosition lhs, BillPosition rhs)
			{
				return getCourseKey(lhs).compareTo(getCourseKey(rhs));
			}
		});

		List<BillPosition> result = new ArrayList<BillPosition>();
		// Starting at -1 makes the first position open a heading whenever its key differs from -1.
		Integer currentCourseKey = -1;
		for (BillPosition bp : positions)
		{
			int newKey = getCourseKey(bp);
			// currentCourseKey is unboxed here, so values are compared, not references.
			if (newKey != currentCourseKey)
			{
				currentCourseKey = newKey;

				BillPosition courseHeading = new BillPosition();
				courseHeading.amount = 0;
				courseHeading.course = bp.course;
				// Headings carry zero prices from the engine configuration and amount 0, so no
				// price of theirs is ever null.
				courseHeading.positionPrice = this.configManager.getPosEngineConfiguration().zero();
				courseHeading.individualPrice = this.configManager.getPosEngineConfiguration().zero();
				if (currentCourseKey == 0)
					courseHeading.name = " " + this.getString(R.string.sale_call_course_none);
				else if (currentCourseKey == 99)
					courseHeading.name = " " + this.getString(R.string.sale_takeaway);
				else
					courseHeading.name = " " + this.getString(R.string.L10N_REPORT_COURSE) + " " + bp.course;

				courseHeading.isCourseHeading = true;
				courseHeading.salesType = bp.salesType;
				// Key 0 has no call time. For other keys, the time is looked up by bill id and
				// course key and, when found, its hour and minute are appended to the heading
				// name.
				courseHeading.courseCalledTS =
					(currentCourseKey != 0) ? this.engine.getTransactionDate(bill.id, currentCourseKey) : null;

				if (courseHeading.courseCalledTS != null)
				{
					courseHeading.name = courseHeading.name
						+ "  (" + DateUtil.formatHourMinute(courseHeading.courseCalledTS) + ")";
				}

				result.add(courseHeading);
			}

			result.add(bp);
		}

		return result;
	}

	/**
	 * Rebuilds the table from scratch each time. A null bill, or one without positions, leaves the
	 * table empty and shows the no-bill header, even if it has discounts or a tip.
	 */
	protected void showBill(final Bill bill)
	{
		this.transactionLinesContainer.removeAllViews();

		if (bill != null && !bill.positions.isEmpty())
		{
			this.billHeader.setText(this.getResources().getText(R.string.bill) + " " + bill.id);

			MoneyFormatter mf = this.configManager.getMoneyFormatter();

			List<BillPosition> positions = bill.positions;
			// Headings are inserted only in restaurant modes, and only when the bill spans more
			// than one course.
			if (this.engine.isPosModeOneOf(PosMode.SingleCashierRestaurant, PosMode.MultiCashierRestaurant,
				PosMode.RestaurantMaster) && bill.hasDifferentCourses())
				positions = this.insertCourseHeadings(positions, bill);

			this.addPositionLines(positions, 0, mf);

			this.addDiscountLines(bill.discounts, mf);

			this.addTipLine(bill.tipLine, mf);
		} else
		{
			this.billHeader.setText(this.getText(R.string.no_bill));
		}

		final ScrollView sv = this.transactionLinesContainerScroll;
		// Posted rather than run directly, so the scroll happens after the new rows are laid out
		// and the last line is visible.
		sv.post(new Runnable()
		{
			@Override
			public void run()
			{
				sv.fullScroll(View.FOCUS_DOWN);
			}
		});
	}
}
