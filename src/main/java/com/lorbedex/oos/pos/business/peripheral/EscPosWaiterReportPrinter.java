/*
 * Turns a WaiterReport into ESC/POS bytes listing, for each waiter, sales split into cash and
 * non-cash, card charges, voids and a final cash total. print rejects null and calls buildReport,
 * which writes the header, the report info and a dashed rule, then one section per waiter in the
 * order getWaiters returns them, and finally a cut. Every amount passes through roundMoney to two
 * decimals before formatting. Label and amount pairs are laid out with writeRow across the
 * configured column width. Cash-flow map keys are turned into labels by translateCashflowKey.
 */
package com.lorbedex.oos.pos.business.peripheral;

import com.lorbedex.oos.pos.business.config.Formatters;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.WaiterReport;
import com.lorbedex.oos.pos.business.engine.WaiterReport.WaiterReportWaiter;
import com.lorbedex.oos.pos.business.peripheral.protocol.EscPosDocument;
import com.lorbedex.oos.pos.business.peripheral.protocol.EscPosDocument.CharacterSize;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.PrintedBillConfiguration;
import com.lorbedex.oos.pos.entity.config.PrinterConfiguration.PrinterProtocol;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import org.joda.money.BigMoney;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EscPosWaiterReportPrinter {
	/**
	 * Log output goes to the PosEngine logger category rather than one named after this class.
	 */
	private static Logger logger = LoggerFactory.getLogger(PosEngine.class);

	private final PrinterProtocol protocol;
	private final Formatters formatters;
	private final DeviceConfiguration deviceConfiguration;
	private final PrintedBillConfiguration billConfiguration;
	/**
	 * Characters per line of the printer chosen by printerId; this is passed to writeRow and
	 * writeDashes and halved in the info block.
	 */
	private final int columns;

	public EscPosWaiterReportPrinter(PrinterProtocol protocol, Formatters formatters,
			DeviceConfiguration deviceConfiguration, long printerId) {
		this.protocol = protocol;
		this.formatters = formatters;
		this.deviceConfiguration = deviceConfiguration;
		this.billConfiguration = deviceConfiguration.pos.printerConfiguration.getPrintedBillConfiguration();
		this.columns = deviceConfiguration.pos.printerConfiguration.getPrinter(printerId).getColumns();
	}

	/**
	 * Maps a cash-flow key with a trailing + or - to the translated label for that direction, e.g.
	 * TIP_STAFF+ to the TIP_TEAM_POS translation. Any key not listed is returned unchanged, so
	 * unknown flows still print under their raw key.
	 */
	private static String translateCashflowKey(String key, Map<String, String> translations) {
		switch (key) {
		case "CASH_SALARY+":
			return (translations.get("L10N_REPORT_WAITER_OTHERCFLOW_CASH_SALARY_POS"));
		case "CASH_SALARY-":
			return (translations.get("L10N_REPORT_WAITER_OTHERCFLOW_CASH_SALARY_NEG"));
		case "CASH_PERSONAL+":
			return (translations.get("L10N_REPORT_WAITER_OTHERCFLOW_CASH_PERSONAL_POS"));
		case "CASH_PERSONAL-":
			return (translations.get("L10N_REPORT_WAITER_OTHERCFLOW_CASH_PERSONAL_NEG"));
		case "CASH_MOVEMENT+":
			return (translations.get("L10N_REPORT_WAITER_OTHERCFLOW_CASH_MOVEMENT_POS"));
		case "CASH_MOVEMENT-":
			return (translations.get("L10N_REPORT_WAITER_OTHERCFLOW_CASH_MOVEMENT_NEG"));
		case "TIP_STAFF+":
			return (translations.get("L10N_REPORT_WAITER_OTHERCFLOW_TIP_TEAM_POS"));
		case "TIP_STAFF-":
			return (translations.get("L10N_REPORT_WAITER_OTHERCFLOW_TIP_TEAM_NEG"));
		case "TIP_COMPANY+":
			return (translations.get("L10N_REPORT_WAITER_OTHERCFLOW_TIP_COMPANY_POS"));
		case "TIP_COMPANY-":
			return (translations.get("L10N_REPORT_WAITER_OTHERCFLOW_TIP_COMPANY_NEG"));
		case "VOUCHER_MONETARY+":
			return (translations.get("10N_REPORT_WAITER_OTHERCFLOW_VOUCHER_MONETARY_POS"));
		case "VOUCHER_MONETARY-":
			return (translations.get("L10N_REPORT_WAITER_OTHERCFLOW_VOUCHER_MONETARY_NEG"));
		case "VOUCHER_ITEM+":
			return (translations.get("L10N_REPORT_WAITER_OTHERCFLOW_VOUCHER_ITEM_POS"));
		case "VOUCHER_ITEM-":
			return (translations.get("L10N_REPORT_WAITER_OTHERCFLOW_VOUCHER_ITEM_NEG"));
		case "PREPAYMENT+":
			return (translations.get("L10N_REPORT_WAITER_OTHERCFLOW_PREPAYMENT_POS"));
		case "PREPAYMENT-":
			return (translations.get("L10N_REPORT_WAITER_OTHERCFLOW_PREPAYMENT_NEG"));
		default:
			return key;
		}
	}

	/**
	 * Erzeugt den Report-Header
	 * 
	 * @return {@link EscPosDocument}
	 */
	private EscPosDocument buildHeader() {
		EscPosDocument d = EscPosDocument.create(protocol);

		d.alignCenter();
		d.setBoldOn().setCharacterSize(CharacterSize.X2, CharacterSize.X2).writeText(billConfiguration.header).setCharacterSize(CharacterSize.NORMAL, CharacterSize.NORMAL).setBoldOff().newLine();
		d.newLine().newLine();
		if (billConfiguration.subHeader != null && !billConfiguration.subHeader.trim().isEmpty()) {
			d.writeText(billConfiguration.subHeader).newLine();
			d.newLine();
		}

		for (String line : billConfiguration.textTop) {
			d.writeText(line).newLine();
		}
		d.newLine();

		// The report title is printed bold at double size and reset to normal before the blank
		// line that follows it.
		d.setBoldOn().setCharacterSize(CharacterSize.X2, CharacterSize.X2).writeText(billConfiguration.translations.get("L10N_REPORT_WAITER_REPORT")).setCharacterSize(CharacterSize.NORMAL, CharacterSize.NORMAL).setBoldOff().newLine().newLine();

		d.alignLeft();
		return d;
	}

	private EscPosDocument buildWaiterSection(WaiterReportWaiter waiter) {
		EscPosDocument d = EscPosDocument.create(protocol);
		// bot holds the OFTHAT translation plus a space and is prefixed to labels of detail rows
		// that break down the row above them.
		String bot = billConfiguration.translations.get("L10N_REPORT_WAITER_OFTHAT") + " ";

		// The waiter's name and employee number head the section in double-strike, which is
		// switched off before the line break.
		d.setDoubleStrikeOn().writeText(waiter.name + " (" + waiter.empNo + ")").setDoubleStrikeOff().newLine().newLine();

		// Indentation shows the hierarchy: top-level rows have no prefix, the cash and non-cash
		// totals take "* ", their breakdowns take "  ... ", and individual cash-flow keys take "
		// ... ".
		d.writeRow(billConfiguration.translations.get("L10N_REPORT_WAITER_SALES_TOTAL"), formatters.moneyFormatter.print(roundMoney(waiter.getTotalSales())), columns).newLine();
		d.writeRow("* " + billConfiguration.translations.get("L10N_REPORT_WAITER_SALES_CASH"), formatters.moneyFormatter.print(roundMoney(waiter.cashSales)), columns).newLine();
		d.writeRow("  ... " + bot + billConfiguration.translations.get("L10N_REPORT_WAITER_TIP"), formatters.moneyFormatter.print(roundMoney(waiter.cashTip)), columns).newLine();
		d.writeRow("  ... " + bot + billConfiguration.translations.get("L10N_REPORT_WAITER_OTHERCFLOW"), formatters.moneyFormatter.print(roundMoney(waiter.cashOtherWareMovement)), columns).newLine();
		// Entries are printed in the map's iteration order, and any entry whose value compares as
		// zero is skipped, including 0.00, because signum ignores scale.
		for (String key : waiter.cashFlows.keySet()) {
			BigDecimal value = waiter.cashFlows.get(key);
			if (value.signum() != 0) {
				// The raw BigDecimal is wrapped in the currency of cashSales so it can be rounded
				// and formatted like the other amounts.
				d.writeRow("     ... " + translateCashflowKey(key, billConfiguration.translations), formatters.moneyFormatter.print(roundMoney(BigMoney.of(waiter.cashSales.getCurrencyUnit(), value))), columns).newLine();
			}
		}
		d.writeRow("  ... " + billConfiguration.translations.get("L10N_REPORT_WAITER_CLEANSED"), formatters.moneyFormatter.print(roundMoney(waiter.getCashSalesNet())), columns).newLine();
		d.writeRow("* " + billConfiguration.translations.get("L10N_REPORT_WAITER_SALES_NONCASH"), formatters.moneyFormatter.print(roundMoney(waiter.noncashSales)), columns).newLine();
		d.writeRow("  ... " + bot + billConfiguration.translations.get("L10N_REPORT_CASHLESS_CARDMANUAL"), formatters.moneyFormatter.print(roundMoney(waiter.noncashCardManual)), columns).newLine();
		d.writeRow("  ... " + bot + billConfiguration.translations.get("L10N_REPORT_CASHLESS_PAYTERMINAL"), formatters.moneyFormatter.print(roundMoney(waiter.noncashPayterminal)), columns).newLine();
		d.writeRow("  ... " + bot + billConfiguration.translations.get("L10N_REPORT_CASHLESS_INVOICE"), formatters.moneyFormatter.print(roundMoney(waiter.noncashInvoice)), columns).newLine();
		d.writeRow("  ... " + bot + billConfiguration.translations.get("L10N_REPORT_CASHLESS_ONLINE"), formatters.moneyFormatter.print(roundMoney(waiter.noncashOnline)), columns).newLine();
		d.writeRow("  ... " + bot + billConfiguration.translations.get("L10N_REPORT_WAITER_TIP"), formatters.moneyFormatter.print(roundMoney(waiter.noncashTip)), columns).newLine();
		d.writeRow("  ... " + bot + billConfiguration.translations.get("L10N_REPORT_WAITER_OTHERCFLOW"), formatters.moneyFormatter.print(roundMoney(waiter.noncashOtherWareMovement)), columns).newLine();
		// Non-cash other amounts follow the same rules as the cash flows above but take the
		// currency of noncashSales.
		for (String key : waiter.otherAmounts.keySet()) {
			BigDecimal value = waiter.otherAmounts.get(key);
			if (value.signum() != 0) {
				d.writeRow("     ... " + translateCashflowKey(key, billConfiguration.translations), formatters.moneyFormatter.print(roundMoney(BigMoney.of(waiter.noncashSales.getCurrencyUnit(), value))), columns).newLine();
			}
		}
		d.writeRow("  ... " + billConfiguration.translations.get("L10N_REPORT_WAITER_CLEANSED"), formatters.moneyFormatter.print(roundMoney(waiter.getNoncashSalesNet())), columns).newLine();
		d.newLine();
		// Card charges are shown as a total followed by their cash and non-cash parts.
		d.writeRow(billConfiguration.translations.get("L10N_REPORT_WAITER_CARDCHARGE"), formatters.moneyFormatter.print(roundMoney(waiter.getTotalCardCharges())), columns).newLine();
		d.writeRow("  ... " + bot + billConfiguration.translations.get("L10N_REPORT_WAITER_CASH"), formatters.moneyFormatter.print(roundMoney(waiter.cashCardCharge)), columns).newLine();
		d.writeRow("  ... " + bot + billConfiguration.translations.get("L10N_REPORT_WAITER_NONCAH"), formatters.moneyFormatter.print(roundMoney(waiter.noncashCardCharge)), columns).newLine();

		d.newLine();
		// Each void label carries its count in parentheses next to the summed amount, e.g. "(3)"
		// before the total of those three voids.
		d.writeRow(billConfiguration.translations.get("L10N_REPORT_WAITER_VOIDS") + " (" + waiter.getVoidCount() + ")", formatters.moneyFormatter.print(roundMoney(waiter.getTotalVoids())), columns).newLine();
		d.writeRow("  ... " + bot + billConfiguration.translations.get("L10N_REPORT_WAITER_VOIDS_LINE") + " (" + waiter.voidLineCount + ")", formatters.moneyFormatter.print(roundMoney(waiter.voidLineAmount)), columns).newLine();
		d.writeRow("  ... " + bot + billConfiguration.translations.get("L10N_REPORT_WAITER_VOIDS_AMOUNT") + " (" + waiter.voidAmountChangeCount + ")", formatters.moneyFormatter.print(roundMoney(waiter.voidAmountChangeAmount)), columns).newLine();
		d.writeRow("  ... " + bot + billConfiguration.translations.get("L10N_REPORT_WAITER_VOIDS_TOTAL") + " (" + waiter.voidTotalCount + ")", formatters.moneyFormatter.print(roundMoney(waiter.voidTotalAmount)), columns).newLine();
		d.writeRow("  ... " + bot + billConfiguration.translations.get("L10N_REPORT_WAITER_VOIDS_POST") + " (" + waiter.voidPostCount + ")", formatters.moneyFormatter.print(roundMoney(waiter.voidPostAmount)), columns).newLine();
		d.newLine();
		// The closing cash total comes from getCashTotal; no rows here add up figures themselves.
		d.writeRow(billConfiguration.translations.get("L10N_REPORT_WAITER_CASH_CLEANSED"), formatters.moneyFormatter.print(roundMoney(waiter.getCashTotal())), columns).newLine();
		d.newLine();
		// Each section ends with a dashed rule; together with the rule before the first section,
		// this frames every waiter.
		d.writeDashes(columns).newLine();
		return d;
	}

	private EscPosDocument buildReportInfo(WaiterReport report) {
		EscPosDocument v = EscPosDocument.create(protocol);
		// Date and time share one line: the date part is padded, then cut to exactly columns/2
		// characters so that the time label starts mid-line.
		String s = String.format(billConfiguration.translations.get("L10N_BILL_DATE") + ": %-" + columns / 2 + "s", formatters.dateFormat.format(report.timestamp)).substring(0, columns / 2)
				+ billConfiguration.translations.get("L10N_BILL_TIME") + ": " + formatters.timeFormat.format(report.timestamp);
		v.writeText(s);
		v.newLine();

		s = String.format(billConfiguration.translations.get("L10N_BILL_STORE") + ": %-" + columns / 2 + "d", deviceConfiguration.pos.store.number).substring(0, columns / 2)
				+ billConfiguration.translations.get("L10N_BILL_POS") + ": " + deviceConfiguration.pos.posNumber;
		v.writeText(s);
		v.newLine();
		// A blank line separates the store line from the slip identifier in this report.
		v.newLine();

		// The slip identifier adds the shift id after the compact booking date, so reports for
		// different shifts on the same day get distinct slips.
		s = String.format("%d/%d/%d/%s/%d", deviceConfiguration.tenantId, deviceConfiguration.pos.store.number, deviceConfiguration.pos.posNumber, report.bookingDate.toCompactString(), report.shiftId);
		v.writeText(billConfiguration.translations.get("L10N_REPORT_SLIP") + ": " + s);
		v.newLine().newLine();
		return v;
	}

	private EscPosDocument buildReport(WaiterReport report) {
		EscPosDocument d = EscPosDocument.createForProtocol(protocol, deviceConfiguration.specialParamLong("pos.printer.bottomFeed"));
		d.initialize();
		d.append(buildHeader());
		d.append(buildReportInfo(report));
		d.writeDashes(columns).newLine();
		// With no waiters, the printout holds only the header, the info block and a single rule
		// before the cut.
		for (WaiterReportWaiter waiter : report.getWaiters()) {
			d.append(buildWaiterSection(waiter));
		}
		d.cut(false, 0);
		return d;
	}

	/**
	 * Rounds to two decimal places with HALF_UP, e.g. 12.345 becomes 12.35 and 12.344 becomes
	 * 12.34; a negative -2.345 rounds away from zero to -2.35.
	 */
	private static BigMoney roundMoney(BigMoney money) {
		return money.rounded(2, RoundingMode.HALF_UP);
	}

	/**
	 * Only builds bytes and does no printer I/O; sending them is left to the caller.
	 */
	public byte[] print(WaiterReport waiterReport) {
		if (waiterReport == null) {
			logger.error("Parameter waiterReport cannot be null");
			throw new IllegalArgumentException("Parameter waiterReport cannot be null");
		}

		EscPosDocument document = buildReport(waiterReport);
		return document.toBytes();
	}
}
