/*
 * Turns a SalesReport into the byte stream for an ESC/POS receipt printer. print rejects a null
 * report, then buildReport creates a document for the configured protocol and initializes it. It
 * then appends sections from buildHeader, buildReportInfo, buildPositions, buildTotals and
 * buildFooter in that order, cuts, and serialises. Each section builder writes into its own fresh
 * document, and the header leaves alignment at left so the following sections print left-aligned.
 * The line width read in the constructor bounds every padded row, and the bill configuration
 * supplies the header text, the free text lines and all translated labels.
 */
package com.lorbedex.oos.pos.business.peripheral;

import com.lorbedex.oos.pos.business.config.Formatters;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.SalesReport;
import com.lorbedex.oos.pos.business.peripheral.protocol.EscPosDocument;
import com.lorbedex.oos.pos.business.peripheral.protocol.EscPosDocument.CharacterSize;
import com.lorbedex.oos.pos.entity.ReportItem;
import com.lorbedex.oos.pos.entity.TransactionType;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.PrintedBillConfiguration;
import com.lorbedex.oos.pos.entity.config.PrinterConfiguration.PrinterProtocol;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EscPosSalesReportPrinter {
	/**
	 * Log output goes to the PosEngine logger category rather than one named after this class.
	 */
	private static Logger logger = LoggerFactory.getLogger(PosEngine.class);

	private final Formatters formatters;
	private final DeviceConfiguration deviceConfiguration;
	private final PrintedBillConfiguration billConfiguration;
	/**
	 * Characters per printed line of the printer chosen by printerId; rows are padded and
	 * truncated to it, and the info block splits it in half.
	 */
	private final int columns;
	private final PrinterProtocol protocol;

	public EscPosSalesReportPrinter(PrinterProtocol protocol, Formatters formatters,
			DeviceConfiguration deviceConfiguration, long printerId) {
		this.protocol = protocol;
		this.formatters = formatters;
		this.deviceConfiguration = deviceConfiguration;
		this.billConfiguration = deviceConfiguration.pos.printerConfiguration.getPrintedBillConfiguration();
		this.columns = deviceConfiguration.pos.printerConfiguration.getPrinter(printerId).getColumns();
	}

	/**
	 * Erzeugt den Report-Header
	 * 
	 * @return {@link EscPosDocument}
	 */
	private EscPosDocument buildHeader() {
		EscPosDocument d = EscPosDocument.create(protocol);

		d.alignCenter();
		// The header is printed bold at double size, and the size and bold are reset before the
		// line break so that all later text is normal.
		d.setBoldOn().setCharacterSize(CharacterSize.X2, CharacterSize.X2).writeText(billConfiguration.header).setCharacterSize(CharacterSize.NORMAL, CharacterSize.NORMAL).setBoldOff().newLine();
		d.newLine().newLine();
		// A null or whitespace-only sub-header is skipped entirely, including its blank line.
		if (billConfiguration.subHeader != null && !billConfiguration.subHeader.trim().isEmpty()) {
			d.writeText(billConfiguration.subHeader).newLine();
			d.newLine();
		}

		for (String line : billConfiguration.textTop) {
			d.writeText(line).newLine();
		}
		d.newLine();

		d.setBoldOn().setCharacterSize(CharacterSize.X2, CharacterSize.X2).writeText(billConfiguration.translations.get("L10N_REPORT_TYPE_SALES_REPORT")).setCharacterSize(CharacterSize.NORMAL, CharacterSize.NORMAL).setBoldOff().newLine().newLine();

		d.alignLeft();
		return d;
	}

	private EscPosDocument buildFooter() {
		EscPosDocument d = EscPosDocument.create(protocol);
		d.newLine();
		d.alignCenter();
		for (String line : billConfiguration.textBottom) {
			d.writeText(line).newLine();
		}
		d.alignLeft();
		d.newLine();
		return d;
	}

	private EscPosDocument buildPositions(SalesReport report) {
		EscPosDocument d = EscPosDocument.create(protocol);
		for (ReportItem item : report.positions) {
			// Online account charges get a translated display name; this overwrites itemName on
			// the report's own item, not on a copy.
			if (TransactionType.ONLINEACCOUNTCHARGE.name().equals(item.itemName)) {
				item.itemName = billConfiguration.translations.get("L10N_ONLINEACCOUNT_CHARGE_TITLE");
			}

			// Quantity is right-aligned in 4 characters, then the name and PLU are padded to a
			// full line width, so the string is always longer than columns.
			String line = String.format("%4d %-" + columns + "s", item.itemQuantity, item.itemName + " (" + item.pluNumber + ")");
			String amountString = " " + formatters.moneyFormatter.print(item.itemTotalPriceGrossAmount);
			// Cutting the label to columns minus the amount length and appending the amount gives
			// exactly columns characters. For example, with 42 columns and a 6-character amount,
			// 36 label characters are kept. An amount longer than columns makes the end index
			// negative, and substring then throws.
			d.writeText(line.substring(0, Math.min(line.length(), columns - amountString.length())) + amountString);
			d.newLine();
		}
		// A dashed rule of the full width closes the positions block.
		d.writeDashes(columns).newLine();
		return d;
	}

	private EscPosDocument buildReport(SalesReport report) {
		// The outer document also takes the special parameter pos.printer.bottomFeed; the section
		// documents are created without it.
		EscPosDocument d = EscPosDocument.createForProtocol(protocol, deviceConfiguration.specialParamLong("pos.printer.bottomFeed"));
		// Initialisation is emitted first so that every appended section follows it.
		d.initialize();
		d.append(buildHeader());
		d.append(buildReportInfo(report));
		d.append(buildPositions(report));
		d.append(buildTotals(report));
		d.append(buildFooter());
		d.cut(false, 0);
		return d;
	}

	private EscPosDocument buildTotals(SalesReport report) {
		EscPosDocument d = EscPosDocument.create(protocol);

		// Uses the same layout as a position line, but the amount has no leading space, so it can
		// touch the truncated label.
		String line = String.format("%4d %-" + columns + "s", report.totalQuantity, billConfiguration.translations.get("L10N_REPORT_TOTAL_BRUTTO"));
		String amountString = formatters.moneyFormatter.print(report.totalSum);
		d.writeText(line.substring(0, Math.min(line.length(), columns - amountString.length())) + amountString);
		d.newLine();

		// The cash and cashless breakdown appears only when totalCash is set; cashless is derived
		// as totalSum minus totalCash, e.g. 100.00 total and 60.00 cash print 40.00 cashless.
		if (report.totalCash != null) {
			d.newLine();

			String cashLine = String.format("%-" + columns + "s:", billConfiguration.translations.get("L10N_REPORT_TURNOVER_CASH"));
			String cashAmount = formatters.moneyFormatter.print(report.totalCash);
			d.writeText(cashLine.substring(0, Math.min(cashLine.length(), columns - cashAmount.length())) + cashAmount);
			d.newLine();

			String cashlessLine = String.format("%-" + columns + "s:", billConfiguration.translations.get("L10N_REPORT_TURNOVER_BALANCE_CASHLESS"));
			String cashlessAmount = formatters.moneyFormatter.print(report.totalSum.minus(report.totalCash));
			d.writeText(cashlessLine.substring(0, Math.min(cashlessLine.length(), columns - cashlessAmount.length())) + cashlessAmount);
			d.newLine();
		}
		return d;
	}

	private EscPosDocument buildReportInfo(SalesReport report) {
		EscPosDocument v = EscPosDocument.create(protocol);
		// Date and time share one line: the date label and value are padded, then cut to exactly
		// columns/2 characters, e.g. 21 of 42. The time label then starts at the middle of the
		// line.
		String s = String.format(billConfiguration.translations.get("L10N_BILL_DATE") + ": %-" + columns / 2 + "s", formatters.dateFormat.format(report.timestamp)).substring(0, columns / 2)
				+ billConfiguration.translations.get("L10N_BILL_TIME") + ": " + formatters.timeFormat.format(report.timestamp);
		v.writeText(s);
		v.newLine();

		// Same half-width split, with the store number formatted as an integer on the left and the
		// POS number on the right.
		s = String.format(billConfiguration.translations.get("L10N_BILL_STORE") + ": %-" + columns / 2 + "d", deviceConfiguration.pos.store.number).substring(0, columns / 2)
				+ billConfiguration.translations.get("L10N_BILL_POS") + ": " + deviceConfiguration.pos.posNumber;
		v.writeText(s);
		v.newLine();

		// The cashier line is printed only when the report names a cashier.
		if (report.cashierName != null) {
			v.writeText(billConfiguration.translations.get("L10N_BILL_CASHIER") + ": " + report.cashierName);
			v.newLine();
		}

		// The slip identifier joins the tenant, store, POS number and compact booking date with
		// slashes.
		s = String.format("%d/%d/%d/%s", deviceConfiguration.tenantId, deviceConfiguration.pos.store.number, deviceConfiguration.pos.posNumber, report.bookingDate.toCompactString());
		v.writeText(billConfiguration.translations.get("L10N_REPORT_SLIP") + ": " + s);
		v.newLine().newLine();
		return v;
	}

	/**
	 * Only builds bytes and does no printer I/O; sending them is left to the caller.
	 */
	public byte[] print(SalesReport salesReport) {
		if (salesReport == null) {
			logger.error("Parameter salesReport cannot be null");
			throw new IllegalArgumentException("Parameter salesReport cannot be null");
		}

		EscPosDocument document = buildReport(salesReport);
		return document.toBytes();
	}
}
