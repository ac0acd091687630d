/*
 * Turns a CashierReport into ESC/POS printer bytes for a shift report. The public renderReport
 * checks its argument and hands off to buildReportDocument. That method creates one root document
 * and appends one freshly built EscPosDocument per section: header, booking info, turnover, voids,
 * returns, discounts, cashless, optional denominations, cash flow, tax and footer, in that fixed
 * print order, then cuts the paper. Each section builder reads only the report and the
 * configuration captured in the constructor, so the builders share no mutable state. Labels come
 * from the printed-bill translation map, money goes through the shared money formatter, and each
 * row is sized to the printer's column count.
 */
package com.lorbedex.oos.pos.business.peripheral;

import com.lorbedex.oos.pos.business.config.Formatters;
import com.lorbedex.oos.pos.business.engine.CashierReport;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.peripheral.protocol.EscPosDocument;
import com.lorbedex.oos.pos.entity.ReportItem;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.PosMode;
import com.lorbedex.oos.pos.entity.config.PrintedBillConfiguration;
import com.lorbedex.oos.pos.entity.config.PrinterConfiguration;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.joda.money.BigMoney;
import org.joda.money.BigMoneyProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-report state, so one instance can render any number of reports for the printer
 * chosen at construction.
 */
public class EscPosCashierReportPrinter {
    private static Logger logger = LoggerFactory.getLogger(PosEngine.class);

    private final PrinterConfiguration.PrinterProtocol protocol;
    private final Formatters formatters;
    private final DeviceConfiguration deviceConfiguration;
    private final PrintedBillConfiguration printedBillConfiguration;
    /**
     * Printer line width in characters; each padded label, row and dash line is sized against it.
     */
    private final int columns;

    /**
     * Reads the printed-bill configuration and the column count for printerType once, so
     * configuration changes made later do not affect this instance.
     */
    public EscPosCashierReportPrinter(PrinterConfiguration.PrinterProtocol protocol, Formatters formatters, DeviceConfiguration deviceConfiguration, long printerType) {
        this.protocol = protocol;
        this.formatters = formatters;
        this.deviceConfiguration = deviceConfiguration;
        this.printedBillConfiguration = deviceConfiguration.pos.printerConfiguration.getPrintedBillConfiguration();
        this.columns = deviceConfiguration.pos.printerConfiguration.getPrinter(printerType).getColumns();
    }

    /**
     * Lists each cash-flow entry as a row of translated name plus quantity against its gross
     * total, then a bold-struck sum row taken from report.cashFlowTotal rather than re-added here.
     */
    private EscPosDocument buildCashFlowSection(CashierReport report) {
        EscPosDocument document = EscPosDocument.create(this.protocol);

        document.newLine();

        //Cashflow Delimiter
        document.alignCenter();
        // The heading is printed at double width and height, and the size is reset to normal
        // before the line breaks so the rows below print at normal size.
        document.setCharacterSize(EscPosDocument.CharacterSize.X2,EscPosDocument.CharacterSize.X2).writeText(printedBillConfiguration.translations.get("L10N_REPORT_CASHFLOW")).setCharacterSize(EscPosDocument.CharacterSize.NORMAL,EscPosDocument.CharacterSize.NORMAL).newLine().newLine();
        document.alignLeft();
        // Rows appear in the iteration order of report.cashFlowItems, so the print order is
        // whatever order that map yields.
        for (Map.Entry<String, ReportItem> e : report.cashFlowItems.entrySet()) {
            // The raw key is the default label, so a key not matched by the switch below is
            // printed untranslated.
            String itemName = e.getKey();

            switch (e.getKey()) {
                case "CASH_PERSONAL":
                    itemName = printedBillConfiguration.translations.get("L10N_REPORT_CASHFLOW_CASH_PERSONAL");
                    break;
                case "CASH_MOVEMENT":
                    itemName = printedBillConfiguration.translations.get("L10N_REPORT_CASHFLOW_CASH_MOVEMENT");
                    break;
                case "CASH_SALARY":
                    itemName = printedBillConfiguration.translations.get("L10N_REPORT_CASHFLOW_CASH_SALARY");
                    break;
                case "TIP_COMPANY":
                    itemName = printedBillConfiguration.translations.get("L10N_REPORT_CASHFLOW_TIP_COMPANY");
                    break;
                case "TIP_STAFF":
                    itemName = printedBillConfiguration.translations.get("L10N_REPORT_CASHFLOW_TIP_STAFF");
                    break;
                case "VOUCHER_MONETARY":
                    itemName = printedBillConfiguration.translations.get("L10N_REPORT_CASHFLOW_VOUCHER_MONETARY");
                    break;
                case "PREPAYMENT":
                    itemName = printedBillConfiguration.translations.get("L10N_REPORT_CASHFLOW_PREPAYMENT");
                    break;
                case "VOUCHER_ITEM":
                    itemName = printedBillConfiguration.translations.get("L10N_REPORT_CASHFLOW_VOUCHER_ITEM");
                    break;
            }

            ReportItem item = e.getValue();

            // The quantity is folded into the left text, for example an item with quantity 3 gives
            // a label ending in " (3)", and the gross amount goes on the right of a row laid out
            // within columns.
            document.writeRow(itemName + " (" + item.itemQuantity + ")", formatters.moneyFormatter.print(item.itemTotalPriceGrossAmount), columns);
            document.newLine();

        }
        // The sum row is switched to double strike only for itself and switched back off straight
        // away, so later sections print normally.
        document.setDoubleStrikeOn().writeRow(printedBillConfiguration.translations.get("L10N_REPORT_SUM"), formatters.moneyFormatter.print(report.cashFlowTotal), columns).setDoubleStrikeOff();
        document.newLine().newLine().writeDashes(columns).newLine();

        return document;
    }


    /**
     * Public entry point: a null report is logged and rejected with IllegalArgumentException
     * before any document is built; otherwise the finished document is serialised to the byte
     * stream sent to the printer.
     */
    public byte[] renderReport(CashierReport cashierReport) {
        if (cashierReport == null) {
            logger.error("Parameter cashierReport cannot be null");
            throw new IllegalArgumentException("Parameter cashierReport cannot be null");
        }
        return buildReportDocument(cashierReport).toBytes();
    }

    /**
     * The order of the append calls is the order on paper, so moving a call moves that section on
     * the receipt.
     */
    private EscPosDocument buildReportDocument(CashierReport report) {
        // Only the root document gets the bottom-feed special parameter; the section documents use
        // the plain create call.
        EscPosDocument document = EscPosDocument.createForProtocol(protocol, deviceConfiguration.specialParamLong("pos.printer.bottomFeed"));

        // initialize is called before anything is appended, so its output precedes all section
        // content in the byte stream.
        document.initialize();

        document.append(buildHeaderSection(report));
        document.append(buildBookingInfoSection(report));
        document.append(buildTurnoverSection(report));
        document.append(buildVoidSection(report));
        document.append(buildReturnSection(report));
        document.append(buildDiscountSection(report));

        // The cashless section always prints, even when all of its amounts are zero.
        document.append(buildCashlessSection(report));

        // Denominations print only when the report holds counted cash and the close dialog was not
        // set to prefill cash; if either condition fails the section is left out entirely.
        if (report.hasDenomCash() && !deviceConfiguration.specialParamBool("pos.close.prefillCash")) {
            document.append(buildDenominationSection(report));
        }

        document.append(buildCashFlowSection(report));
        document.append(buildTaxSection(report));
        document.append(buildFooterSection());

        // The cut comes after the footer, so it is the last thing in the document.
        document.cut(false,0);

        return document;
    }

    /**
     * Prints a fixed list of six cashless payment lines, each a translated label against one
     * report amount, in the same row layout as the cash-flow items.
     */
    private EscPosDocument buildCashlessSection(CashierReport report) {
        EscPosDocument document = EscPosDocument.create(this.protocol);

        document.newLine();

        //Cashless Delimiter
        document.alignCenter();
        document.setCharacterSize(EscPosDocument.CharacterSize.X2,EscPosDocument.CharacterSize.X2).writeText(printedBillConfiguration.translations.get("L10N_REPORT_CASHLESS")).setCharacterSize(EscPosDocument.CharacterSize.NORMAL,EscPosDocument.CharacterSize.NORMAL).newLine().newLine();
        document.alignLeft();
        // The card-manual line reuses report.turnoverCard, the same value the turnover section
        // prints on its card line.
        document.writeRow(printedBillConfiguration.translations.get("L10N_REPORT_CASHLESS_CARDMANUAL"), formatters.moneyFormatter.print(report.turnoverCard), columns);
        document.newLine();
        document.writeRow(printedBillConfiguration.translations.get("L10N_REPORT_CASHLESS_PAYTERMINAL"), formatters.moneyFormatter.print(report.cashlessPayterminal), columns);
        document.newLine();
        document.writeRow(printedBillConfiguration.translations.get("L10N_REPORT_CASHLESS_ONLINE"), formatters.moneyFormatter.print(report.cashlessOnline), columns);
        document.newLine();
        document.writeRow(printedBillConfiguration.translations.get("L10N_REPORT_CASHLESS_SUMUP"), formatters.moneyFormatter.print(report.cashlessSumup), columns);
        document.newLine();
        document.writeRow(printedBillConfiguration.translations.get("L10N_REPORT_CASHLESS_INVOICE"), formatters.moneyFormatter.print(report.cashlessInvoice), columns);
        document.newLine();
        document.writeRow(printedBillConfiguration.translations.get("L10N_ONLINEACCOUNT_CHARGE_TITLE"), formatters.moneyFormatter.print(report.amountOnlineAccountChargeCashless), columns);
        document.newLine();
        // Ends the section with a blank line, a dash rule the full column width, and a line break,
        // like most other sections.
        document.newLine().writeDashes(columns).newLine();

        return document;
    }

    /**
     * Builds the centred header: bold shop header, optional sub-header, the configured top text
     * lines, then a large bold title that tells a final report from a preliminary one.
     */
    private EscPosDocument buildHeaderSection(CashierReport report) {
        EscPosDocument document = EscPosDocument.create(this.protocol);

        document.alignCenter();
        // Resets the character size to normal after the header text, so the header prints at
        // whatever size was active before it.
        document.setBoldOn().writeText(this.printedBillConfiguration.header).setCharacterSize(EscPosDocument.CharacterSize.NORMAL, EscPosDocument.CharacterSize.NORMAL).setBoldOff().newLine();
        document.newLine().newLine();

        // A null or whitespace-only sub-header is skipped together with its trailing blank line.
        if (this.printedBillConfiguration.subHeader != null && !this.printedBillConfiguration.subHeader.trim().isEmpty()) {
            document.writeText(this.printedBillConfiguration.subHeader).newLine();
            document.newLine();
        }

        for (String textLine : this.printedBillConfiguration.textTop) {
            document.writeText(textLine).newLine();
        }
        document.newLine();

        document.setBoldOn().setCharacterSize(EscPosDocument.CharacterSize.X2, EscPosDocument.CharacterSize.X2);
        // A final report shows only the cashier-report title; a preliminary one adds the current
        // date and time below its title.
        if (!report.preliminary) {
            document.writeText(printedBillConfiguration.translations.get("L10N_REPORT_TYPE_CASHIER_REPORT"));
        } else {
            document.writeText(printedBillConfiguration.translations.get("L10N_REPORT_TYPE_PRELEMINARY_REPORT"));
            document.newLine();
            // new Date() is the moment of printing, not a time stored in the report, so reprinting
            // a preliminary report shows a new time.
            document.writeText(formatters.dateFormat.format(new Date()));
            document.newLine();
        }
        document.setCharacterSize(EscPosDocument.CharacterSize.NORMAL, EscPosDocument.CharacterSize.NORMAL).setBoldOff().newLine().newLine();

        // Switches back to left alignment so the sections that follow do not inherit centring.
        document.alignLeft();
        document.newLine();

        return document;
    }

    /**
     * Prints one row per counted denomination: the denomination as the label, then the count and
     * the total of that denomination.
     */
    private EscPosDocument buildDenominationSection(CashierReport report) {
        EscPosDocument document = EscPosDocument.create(this.protocol);

        document.newLine();

        //Denomination Delimiter
        document.alignCenter();
        document.setCharacterSize(EscPosDocument.CharacterSize.X2,EscPosDocument.CharacterSize.X2).writeText(printedBillConfiguration.translations.get("L10N_REPORT_DENOMINATION")).setCharacterSize(EscPosDocument.CharacterSize.NORMAL,EscPosDocument.CharacterSize.NORMAL).newLine().newLine();
        document.alignLeft();
        document.writeText(buildColumnHeader());
        document.newLine();

        // denomCash is iterated raw; each key is cast to BigMoney and each value to Integer, so
        // other types in the map cause a ClassCastException.
        for (Object o : report.denomCash.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // The label is padded to the full column width plus a colon and is then cut on the
            // next line, so padding guarantees the cut never runs past the end.
            String item = String.format("%-" + columns +"s:", entry.getKey());
            // The row total is denomination times count: a 2.00 coin counted 5 times prints " 5"
            // followed by 10.00 right-aligned in at least 7 characters.
            String value = String.format(" %d  %7s", (Integer) entry.getValue(), formatters.moneyFormatter.print(((BigMoney) entry.getKey()).multipliedBy((int) entry.getValue())));
            // The label is cut to columns minus the value length so label and value together fill
            // exactly one printer line; for example with 42 columns and an 11-character value the
            // label keeps 31 characters. A value wider than columns makes the end index negative
            // and substring throws.
            document.writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value);
            document.newLine();
        }

        document.newLine().writeDashes(columns).newLine();

        return document;
    }

    /**
     * Lists each discount statistic with its count and gross amount under the count/sum column
     * header, then a bold total row taken from the report's precomputed discount sums.
     */
    private EscPosDocument buildDiscountSection(CashierReport report) {
        EscPosDocument document = EscPosDocument.create(this.protocol);

        document.newLine();

        //Discount Delimiter
        document.alignCenter();
        document.setCharacterSize(EscPosDocument.CharacterSize.X2,EscPosDocument.CharacterSize.X2).writeText(printedBillConfiguration.translations.get("L10N_REPORT_DISCOUNT_HEADING")).setCharacterSize(EscPosDocument.CharacterSize.NORMAL,EscPosDocument.CharacterSize.NORMAL).newLine().newLine();
        document.alignLeft();
        document.writeText(buildColumnHeader());
        document.newLine();

        // Rows print in the order of report.discountStats, and each one is cut to one line with
        // the same label/value rule as the denomination rows.
        for (ReportItem stat : report.discountStats) {
            String item = String.format("%-" + columns +"s:",stat.itemName);
            String value = String.format(" %d  %7s", stat.itemQuantity, formatters.moneyFormatter.print(stat.itemTotalPriceGrossAmount));
            document.writeText(item.substring(0, Math.min(item.length(), columns -value.length())) + value);
            document.newLine();
        }
        document.newLine();
        // The total row uses the same padding and cut as the item rows, so its values line up
        // under theirs.
        String item = String.format("%-" + columns +"s:", printedBillConfiguration.translations.get("L10N_REPORT_VOID_SUM"));
        String value = String.format(" %d  %7s", report.sumOfDiscountsCount, formatters.moneyFormatter.print(report.sumOfDiscountsAmount));
        document.setBoldOn().writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value).setBoldOff();
        document.newLine().newLine().writeDashes(columns).newLine();

        return document;
    }

    /**
     * Prints each configured bottom text line centred, then restores left alignment.
     */
    private EscPosDocument buildFooterSection() {
        EscPosDocument document = EscPosDocument.create(this.protocol);

        document.newLine();
        document.alignCenter();
        for (String textLine : this.printedBillConfiguration.textBottom) {
            document.writeText(textLine).newLine();
        }
        document.alignLeft();
        document.newLine();

        return document;
    }

    /**
     * Builds the return-items section only when returnStats is non-null and non-empty; otherwise
     * it returns an empty document, so appending it adds nothing.
     */
    private EscPosDocument buildReturnSection(CashierReport report) {
        EscPosDocument document = EscPosDocument.create(this.protocol);

        if (report.returnStats != null && !report.returnStats.isEmpty()) {

            document.newLine();
            document.alignCenter();
            document.setCharacterSize(EscPosDocument.CharacterSize.X2,EscPosDocument.CharacterSize.X2).writeText(printedBillConfiguration.translations.get("L10N_BILL_RETURNPOSITION")).setCharacterSize(EscPosDocument.CharacterSize.NORMAL,EscPosDocument.CharacterSize.NORMAL).newLine().newLine();
            document.alignLeft();
            document.writeText(buildColumnHeader());
            document.newLine();

            // Each return row uses the label/count/sum layout and cut shared with the discount and
            // void rows.
            for (ReportItem stat : report.returnStats) {
                String item = String.format("%-" + columns +"s:",stat.itemName);
                String value = String.format(" %d  %7s", stat.itemQuantity, formatters.moneyFormatter.print(stat.itemTotalPriceGrossAmount));
                document.writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value);
                document.newLine();
            }
            document.newLine().writeDashes(columns).newLine();
        }

        return document;
    }

    /**
     * Shows balance figures as label/amount rows: closing balances and differences only on final
     * reports, expected balance and its parts always, and cash per cashier in multi-cashier modes.
     */
    private EscPosDocument buildTurnoverSection(CashierReport report) {
        EscPosDocument document = EscPosDocument.create(this.protocol);

        document.newLine();

        //Turnover delimiter
        document.alignCenter();
        document.setCharacterSize(EscPosDocument.CharacterSize.X2,EscPosDocument.CharacterSize.X2).writeText(printedBillConfiguration.translations.get("L10N_REPORT_TURNOVER_HEADING")).setCharacterSize(EscPosDocument.CharacterSize.NORMAL,EscPosDocument.CharacterSize.NORMAL).newLine().newLine();
        document.alignLeft();

        // closing balance, only for final reports
        if(!report.preliminary){
            document.setBoldOn();
            String item = String.format("%-" + columns +"s:", printedBillConfiguration.translations.get("L10N_REPORT_TURNOVER_BALANCE_TOTAL"));
            // Turnover rows carry no count column: the value is a single space plus the formatted
            // amount, and the label is cut to fit the rest of the line.
            String value = " " + formatters.moneyFormatter.print(report.closingBalanceTotal);
            // Only the total row is bold; bold is switched off before the line break so the rows
            // for each kind of payment print plainly.
            document.writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value);
            document.setBoldOff();
            document.newLine();

            item = String.format("%-" + columns +"s:", printedBillConfiguration.translations.get("L10N_REPORT_TURNOVER_BALANCE_CASH"));
            value = " " + formatters.moneyFormatter.print(report.closingBalanceCash);
            document.writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value);
            document.newLine();

            item = String.format("%-" + columns +"s:", printedBillConfiguration.translations.get("L10N_REPORT_TURNOVER_BALANCE_CARD"));
            value = " " + formatters.moneyFormatter.print(report.closingBalanceCard);
            document.writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value);
            document.newLine();

            item = String.format("%-" + columns +"s:", printedBillConfiguration.translations.get("L10N_REPORT_TURNOVER_BALANCE_MISC"));
            value = " " + formatters.moneyFormatter.print(report.closingBalanceMisc);
            document.writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value);
            document.newLine();
            document.newLine();
        }

        // The expected-balance block prints on both preliminary and final reports.
        document.setBoldOn();
        String item = String.format("%-" + columns +"s:", printedBillConfiguration.translations.get("L10N_REPORT_TURNOVER_EXPECTED_TOTAL"));
        String value = " " + formatters.moneyFormatter.print(report.expectedBalanceTotal);
        document.writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value);
        document.setBoldOff();
        document.newLine();

        item = String.format("%-" + columns +"s:", printedBillConfiguration.translations.get("L10N_REPORT_TURNOVER_OPENING"));
        value = " " + formatters.moneyFormatter.print(report.openingBalance);
        document.writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value);
        document.newLine();

        item = String.format("%-" + columns +"s:", printedBillConfiguration.translations.get("L10N_REPORT_TURNOVER_CASH"));
        value = " " + formatters.moneyFormatter.print(report.turnoverCash);
        document.writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value);
        document.newLine();

        item = String.format("%-" + columns +"s:", printedBillConfiguration.translations.get("L10N_REPORT_TURNOVER_CARD"));
        value = " " + formatters.moneyFormatter.print(report.turnoverCard);
        document.writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value);
        document.newLine();

        item = String.format("%-" + columns +"s:", printedBillConfiguration.translations.get("L10N_REPORT_TURNOVER_ONLINEACCOUNTCHARGE"));
        value = " " + formatters.moneyFormatter.print(report.amountOnlineAccountChargeCash);
        document.writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value);
        document.newLine();
        document.newLine();

        // Differences are printed from report fields as given; nothing here recomputes them from
        // the closing and expected balances.
        if(!report.preliminary){
            document.setBoldOn();
            item = String.format("%-" + columns +"s:", printedBillConfiguration.translations.get("L10N_REPORT_TURNOVER_DIFFERENCE_TOTAL"));
            value = " " + formatters.moneyFormatter.print(report.balanceDifferenceTotal);
            document.writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value);
            document.setBoldOff();
            document.newLine();

            // 'difference' breakdown
            item = String.format("%-" + columns +"s:", printedBillConfiguration.translations.get("L10N_REPORT_TURNOVER_DIFFERENCE_CASH_MISC"));
            value = " " + formatters.moneyFormatter.print(report.balanceDifferenceCashMisc);
            document.writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value);
            document.newLine();

            item = String.format("%-" + columns +"s:", printedBillConfiguration.translations.get("L10N_REPORT_TURNOVER_DIFFERENCE_CARD"));
            value = " " + formatters.moneyFormatter.print(report.balanceDifferenceCard);
            document.writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value);
            document.newLine();
            document.newLine();
        }

        // cash per cashier, only in multi-cashier modes
        if(!report.cashPerPaymentCashier.isEmpty()  &&
                deviceConfiguration.pos.posEngineConfiguration.posMode.in(PosMode.MultiCashierRestaurant, PosMode.RestaurantMaster)){
            document.setBoldOn();
            document.writeText(printedBillConfiguration.translations.get("L10N_REPORT_TURNOVER_CASHPERCASHIER"));
            document.setBoldOff();
            document.newLine();
            // Raw map entries: the key is printed through String.format and the value is cast to
            // BigMoneyProvider for the money formatter.
            for(Map.Entry paymentsPerCashDepartment : report.cashPerPaymentCashier.entrySet()){
                item =  String.format("%-" + columns +"s:", paymentsPerCashDepartment.getKey());
                value = " " + formatters.moneyFormatter.print((BigMoneyProvider) paymentsPerCashDepartment.getValue());
                document.writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value);
                document.newLine();
            }
            document.newLine();
        }

        document.newLine().writeDashes(columns).newLine();

        return document;
    }

    /**
     * Prints gross turnover per tax rate with the tax amount in brackets, a total row, the
     * cash-flow deduction, and the remaining cleansed gross.
     */
    private EscPosDocument buildTaxSection(CashierReport report) {
        EscPosDocument document = EscPosDocument.create(this.protocol);

        document.newLine();

        //Turnover tax delimiter
        document.alignCenter();
        document.setCharacterSize(EscPosDocument.CharacterSize.X2,EscPosDocument.CharacterSize.X2).writeText(printedBillConfiguration.translations.get("L10N_REPORT_TURNOVER")).setCharacterSize(EscPosDocument.CharacterSize.NORMAL,EscPosDocument.CharacterSize.NORMAL).newLine().newLine();
        document.alignLeft();

        document.writeRow(printedBillConfiguration.translations.get("L10N_REPORT_TURNOVER_TAX"), printedBillConfiguration.translations.get("L10N_REPORT_TURNOVER_GROSS"), columns).newLine();

        // Only rates that appear as keys of grossPerTaxRate are printed; taxPerTaxRate is looked
        // up with the same key for the bracketed amount.
        BigDecimal[] taxRates = report.grossPerTaxRate.keySet().toArray(new BigDecimal[]{});
        // Sorted in descending order so the highest rate prints first, for example 19, 7, 0.
        Arrays.sort(taxRates, Collections.reverseOrder());
        for (BigDecimal taxRate : taxRates) {

            // toPlainString avoids exponent notation, and %5s right-aligns the rate: 7.00 gives "
            // 7.00%: (" followed by the tax amount and a closing bracket.
            String taxName = String.format("%5s%%: (%s)", taxRate.toPlainString(), formatters.moneyFormatter.print(report.taxPerTaxRate.get(taxRate)));
            document.writeRow(taxName, formatters.moneyFormatter.print(report.grossPerTaxRate.get(taxRate)), columns).newLine();
        }
        // The sum label is padded to 6 characters so its colon falls where the rate rows put
        // theirs (5 rate characters plus the percent sign).
        document.setDoubleStrikeOn().writeRow(String.format("%6s: (%s)", printedBillConfiguration.translations.get("L10N_REPORT_SUM"), formatters.moneyFormatter.print(report.taxTotal)), formatters.moneyFormatter.print(report.grossTotal), columns).setDoubleStrikeOff().newLine();

        //Cashflow
        BigMoney cashFlowGross = report.cashFlowTotal;
        // The "- " prefix marks the cash-flow total as a deduction from the gross total printed
        // above.
        document.writeRow("- " + printedBillConfiguration.translations.get("L10N_REPORT_CASHFLOW"), formatters.moneyFormatter.print(cashFlowGross), columns).newLine();

        // Cleansed gross is gross total minus cash-flow total, for example 1000.00 minus 150.00
        // gives 850.00; BigMoney.minus throws if the two currencies differ.
        BigMoney cleansedGross = report.grossTotal.minus(report.cashFlowTotal);
        document.setDoubleStrikeOn().writeRow(printedBillConfiguration.translations.get("L10N_REPORT_CLEANSED"), formatters.moneyFormatter.print(cleansedGross), columns).setDoubleStrikeOff().newLine();
        document.newLine().writeDashes(columns).newLine();

        return document;
    }

    /**
     * Prints the identifying facts of the shift: booking day, store, POS, shift, cashiers, opening
     * and closing time, and slip count.
     */
    private EscPosDocument buildBookingInfoSection(CashierReport report) {
        EscPosDocument document = EscPosDocument.create(this.protocol);

        // The translated label becomes part of the format pattern, so it must not contain a bare %
        // sign.
        document.writeText(String.format(printedBillConfiguration.translations.get("L10N_REPORT_BOOKING_DAY") + ": %s", report.bookingDate));
        document.newLine();
        document.writeText(String.format(printedBillConfiguration.translations.get("L10N_BILL_STORE") + ": %d", report.storeNumber));
        document.newLine();
        document.writeText(String.format(printedBillConfiguration.translations.get("L10N_BILL_POS") + ": %d", report.posNumber));
        document.newLine();
        document.writeText(String.format(printedBillConfiguration.translations.get("L10N_REPORT_SHIFT") + ": %d", report.shift));
        document.newLine();

        // One cashier goes on the label's own line; several go as indented lines below the label;
        // an empty array prints no cashier line at all. cashierName is indexed in step with
        // cashierEmpNo and needs at least as many entries.
        if (report.cashierEmpNo.length == 1) {
            document.writeText(printedBillConfiguration.translations.get("L10N_BILL_CASHIER") + ": " + report.cashierEmpNo[0] + " (" + report.cashierName[0] + ")");
            document.newLine();
        } else if(report.cashierEmpNo.length > 1) {
            document.writeText(printedBillConfiguration.translations.get("L10N_BILL_CASHIER") + ": ");
            document.newLine();
            for(int i = 0; i < report.cashierEmpNo.length; i++){
               document.writeText("  " + report.cashierEmpNo[i] + " (" + report.cashierName[i] + ")");
               document.newLine();
            }
        }

        document.writeText(printedBillConfiguration.translations.get("L10N_REPORT_POS_OPENING") + ": " + formatters.dateFormat.format(report.posOpenTime));
        document.newLine();
        // The closing time is printed only for final reports, matching the header and turnover
        // sections.
        if (!report.preliminary) {
            document.writeText(printedBillConfiguration.translations.get("L10N_REPORT_POS_CLOSING") + ": " + formatters.dateFormat.format(report.posCloseTime));
            document.newLine();
        }

        document.writeText(printedBillConfiguration.translations.get("L10N_REPORT_NUMBER_OF_SLIPS") + ": " + report.slipCount);
        document.newLine().newLine().writeDashes(columns).newLine();

        return document;
    }

    /**
     * Prints four void categories plus a bold sum row, each as label, count and gross amount cut
     * to one printer line.
     */
    private EscPosDocument buildVoidSection(CashierReport report) {
        EscPosDocument document = EscPosDocument.create(this.protocol);

        // prettify output
        document.newLine();

        //Void Delimiter
        document.alignCenter();
        document.setCharacterSize(EscPosDocument.CharacterSize.X2,EscPosDocument.CharacterSize.X2).writeText(printedBillConfiguration.translations.get("L10N_REPORT_VOID_HEADING")).setCharacterSize(EscPosDocument.CharacterSize.NORMAL,EscPosDocument.CharacterSize.NORMAL).newLine().newLine();
        document.alignLeft();
        document.writeText(buildColumnHeader());
        document.newLine();

        // Each void row takes its count and amount from a separate report field; the sum row below
        // also takes its figures from the report rather than adding these rows.
        String item = String.format("%-" + columns +"s:", printedBillConfiguration.translations.get("L10N_REPORT_VOID_LINE"));
        String value = String.format(" %d  %7s", report.lineVoidCount, formatters.moneyFormatter.print(report.lineVoidAmount));
        document.writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value);
        document.newLine();
        item = String.format("%-" + columns +"s:", printedBillConfiguration.translations.get("L10N_REPORT_VOID_AMOUNTCHANGE"));
        value = String.format(" %d  %7s", report.amountchangeVoidCount, formatters.moneyFormatter.print(report.amountchangeVoidAmount));
        document.writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value);
        document.newLine();
        item = String.format("%-" + columns +"s:", printedBillConfiguration.translations.get("L10N_REPORT_VOID_TOTAL"));
        value = String.format(" %d  %7s", report.totalVoidCount, formatters.moneyFormatter.print(report.totalVoidAmount));
        document.writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value);
        document.newLine();
        item = String.format("%-" + columns +"s:", printedBillConfiguration.translations.get("L10N_REPORT_VOID_BILL"));
        value = String.format(" %d  %7s", report.postBillingVoidCount, formatters.moneyFormatter.print(report.postBillingVoidAmount));
        document.writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value);
        document.newLine();

        document.newLine();
        item = String.format("%-" + columns +"s:", printedBillConfiguration.translations.get("L10N_REPORT_VOID_SUM"));
        value = String.format(" %d  %7s", report.sumOfVoidsCount, formatters.moneyFormatter.print(report.sumOfVoidsAmount));
        document.setBoldOn().writeText(item.substring(0, Math.min(item.length(), columns - value.length())) + value).setBoldOff();

        document.newLine().newLine().writeDashes(columns).newLine();

        return document;
    }

    /**
     * Builds the right-aligned "count  sum" header line used above the count/sum rows in the void,
     * return, discount and denomination sections.
     */
    public String buildColumnHeader(){
        // A blank string of the full column width, cut below so that header and padding together
        // fill exactly one line.
        String empty = String.format("%-" + columns +"s","");
        // Both labels are right-aligned in 7-character fields with two spaces between them, a
        // 16-character block; with 42 columns this leaves 26 leading spaces, and the sum label
        // sits over the 7-character amount field of the rows.
        String columnHeader = String.format("%7s  %7s", printedBillConfiguration.translations.get("L10N_REPORT_COUNT"), printedBillConfiguration.translations.get("L10N_REPORT_SUM"));
        return empty.substring(0, Math.min(empty.length(), columns - columnHeader.length())) + columnHeader;

    }

}
