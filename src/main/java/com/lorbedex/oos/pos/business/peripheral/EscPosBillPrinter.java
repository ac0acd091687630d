/*
 * Lays out a Bill as receipt text through an EscPosDocument, returning either a printer byte
 * stream or plain text via PlainPosDocument. The public render methods and static generators build
 * a printer instance and create a document. printBill then writes the header, bill info,
 * positions, total, payment details, tax lines, TSE block and bottom text in that order, then the
 * optional expenses form and pay-terminal receipt, and finally a cut. The PickupTicket style
 * short-circuits to a large ticket number. Every padded or truncated line is sized from the
 * columns field. The recursive sub-position printing keeps its nesting depth in the shared
 * indentLevel field, so that field is per-render state on the instance.
 */
package com.lorbedex.oos.pos.business.peripheral;

import com.lorbedex.oos.common.types.Country;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.business.config.Formatters;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.ExpensesReceipt;
import com.lorbedex.oos.pos.business.engine.PickupTicket;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.TablePositions;
import com.lorbedex.oos.pos.business.peripheral.protocol.EscPosDocument;
import com.lorbedex.oos.pos.business.peripheral.protocol.PlainPosDocument;
import com.lorbedex.oos.pos.entity.PaymentType;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.PosEngineConfiguration;
import com.lorbedex.oos.pos.entity.config.PosMode;
import com.lorbedex.oos.pos.entity.config.PrintedBillConfiguration;
import com.lorbedex.oos.pos.entity.config.PrinterConfiguration;

import java.util.Date;

import org.joda.money.BigMoney;
import org.joda.money.CurrencyUnit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prints bills from {@link Bill} objects.
 */
public class EscPosBillPrinter {
  /**
   * Shared by the static generators and the instance methods; it is used only to log failures
   * before they return null or throw.
   */
  private static Logger logger = LoggerFactory.getLogger(PosEngine.class);

  /**
   * printBill branches on this value. Bill runs the full layout, ExpencesReceipt appends the
   * expenses form after the bottom text, and PickupTicket replaces everything with the
   * ticket-number layout.
   */
  public static enum BillPrintStyle {
    // Default bill printing
    Bill,
    ExpencesReceipt,
    PickupTicket
  }

  /**
   * Depth of the sub-position currently being printed. printSubPositions raises it before visiting
   * children and lowers it afterwards, so it is back to 0 after each top-level position;
   * printPositionLine pads 3 spaces per level.
   */
  private int indentLevel = 0;
  /**
   * Character width of one printed line. The private constructor fixes it at 42, and the public
   * one reads it from the selected printer. Values above 36 pick the wide layouts in
   * printBillInfo, formatTaxLine and printTaxLines.
   */
  private int columns;

  /**
   * Used only by createBillDocument and createTablePositionsDocument to pick the document type;
   * the plain-text generators build a PlainPosDocument directly and never consult it.
   */
  private final PrinterConfiguration.PrinterProtocol protocol;
  private final Formatters formatters;
  private final DeviceConfiguration configuration;
  /**
   * Supplies the translation map plus the logo, header, sub-header and top/bottom text settings,
   * read once from the configuration at construction.
   */
  private final PrintedBillConfiguration printedBillConfiguration;

  /**
   * Prints tickets with just a ticket number.
   *
   * @param ticketId a ticket number
   * @param ticketPrefix a prefix
   * @param head a header from the special setting. May contain
   *  several lines separated by a literal backslash-n sequence,
   *  each printed centered on its own line
   * @param footer a footer with arbitrary text
   * @param useNarrowFont whether to cut the paper after the ticket
   * @param document the document handle
   */
  public static void printTicketNumber(
    long ticketId,
    final String ticketPrefix,
    final String head,
    final String footer,
    boolean useNarrowFont,
    EscPosDocument document) {

    // A null prefix becomes empty, so the prefix part is written as nothing instead of passing
    // null to writeText.
    final String prefix = ticketPrefix == null ? "" : ticketPrefix;

    String[] headerTexts = new String[0];
    if (StringHelper.hasText(head)) {
      // The regex matches a backslash followed by the letter n, not a newline character. A head
      // entered as Welcome\nTable therefore prints Welcome and Table on two centered lines.
      headerTexts = head.split("\\\\n");
    }

    document.alignCenter();
    for (String text : headerTexts) {
      document
        .writeText(text)
        .newLine();
    }

    // Prefix and number are printed at triple width and height. For example, prefix "A" and ticket
    // 17 give a large "A17". The size is reset to normal before the footer so the footer prints at
    // regular size.
    document
      .setCharacterSize(
        EscPosDocument.CharacterSize.X3, EscPosDocument.CharacterSize.X3)
      .writeText(prefix)
      .writeText("" + ticketId)
      .setCharacterSize(
        EscPosDocument.CharacterSize.NORMAL, EscPosDocument.CharacterSize.NORMAL)
      .newLine()
      .writeText(footer)
      .alignLeft()
      .newLine()
      .newLine();

    // The flag only decides whether a cut is issued; left alignment is restored in both cases.
    if (useNarrowFont) {
      document.cut(false, 0);
    }

    document.alignLeft();
  }

  /**
   * Generates a raw esc/pos stream.
   */
  public static byte[] generateRawEscPos(Formatters formatters, DeviceConfiguration configuration, Bill bill, BillPrintStyle printStyle) {
    // Uses the private constructor, so columns is always 42 here whatever printer is configured.
    // On PeripheralFailedException the error is logged and null is returned, so callers must
    // handle null.
    try {
      EscPosBillPrinter printer = new EscPosBillPrinter(
              PrinterConfiguration.PrinterProtocol.ESC_POS,
              formatters,
              configuration);
      return printer.createBillDocument(bill, printStyle).toBytes();

    } catch (PeripheralFailedException exception) {
      logger.error("failed generating raw Esc/POS stream", exception);
    }

    return null;
  }

  /**
   * Writes one sub-position line: an indent, the amount, the name and, when a price exists, the
   * unit price in parentheses, truncated so the tax identifier ends the line. It is called only
   * from printSubPositions, so indentLevel is at least 1. Level 1 yields the format "%3s %1d
   * %-42s", giving four leading spaces before the amount.
   */
  private void printPositionLine(EscPosDocument document, Bill.BillPosition pos, int indentLevel) {

    // Always two characters, a space plus the identifier character, reserved at the right edge of
    // the line.
    String taxInd = String.format(" %c", pos.taxIdentifier);
    String line;
    String fmt;

    // A null or zero position price hides the unit price. Otherwise the unit price is shown, and a
    // positive unit price gets an explicit leading plus inside the parentheses.
    if (pos.positionPrice == null || pos.positionPrice.isZero()) {
      fmt = "%" + indentLevel * 3 + "s %1d %-" + columns + "s";
      line = String.format(fmt, "", pos.amount, getPositionName(pos));
    } else {
      fmt = "%" + indentLevel * 3 + "s %1d %s %-" + columns + "s";
      line = String.format(fmt, "", pos.amount, getPositionName(pos), "(" + (pos.unitPrice.isPositive() ? "+" : "") + formatters.moneyFormatter.print(pos.unitPrice) + ")");
    }

    // The %-columns padding makes the line longer than columns. Cutting it to columns minus the
    // indicator length puts the identifier in the last column; with 42 columns, 40 characters plus
    // " A" give 42.
    document
        .writeText(
            line.substring(0, Math.min(line.length(), columns - taxInd.length()))
                + taxInd);
    document
        .newLine();
  }

  /**
   * Builds one tax row: identifier, percentage with one decimal, then net, tax amount and gross.
   * In the wide layout "A 19.0%" takes 7 characters and three " %8s" fields take 27, for 34 in
   * total. The narrow branch uses 7-character fields, for 31. Money strings longer than the field
   * width widen the row.
   */
  private String formatTaxLine(final Bill.BillTaxLine taxData) {
    final String output;
    if (columns > 36) {
      output = String.format(
              "%c %4.1f%% %8s %8s %8s",
              taxData.taxIdentifier,
              taxData.percentage,
              formatters.moneyFormatter.print(taxData.net),
              formatters.moneyFormatter.print(taxData.amount),
              formatters.moneyFormatter.print(taxData.gross));
    } else {
      output = String.format(
              "%c %4.1f%% %7s %7s %7s",
              taxData.taxIdentifier,
              taxData.percentage,
              formatters.moneyFormatter.print(taxData.net),
              formatters.moneyFormatter.print(taxData.amount),
              formatters.moneyFormatter.print(taxData.gross));
    }

    return output;
  }

  /**
   * A null tip prints nothing. The indicator is the amount followed by a space and a blank
   * character, so the amount ends two columns from the edge, matching the price column of position
   * lines.
   */
  private void printTip(EscPosDocument document, Bill.BillTip tipLine) {
    if (tipLine == null) {
      return;
    }

    final String taxInd = String.format(" %s %c", formatters.moneyFormatter.print(tipLine.tipAmount), ' ');
    final String line = String.format("  %-" + columns + "s", tipLine.name);
    document
      .writeText(line.substring(0, Math.min(line.length(), columns - taxInd.length()))
        + taxInd);
    document
      .newLine();
  }

  /**
   * Right-justifies right after left within columns: left is padded to columns, then cut to
   * columns minus right's length. With 42 columns and a 7-character right part, left keeps 35
   * characters. If right is longer than columns, the negative end index makes substring throw
   * StringIndexOutOfBoundsException.
   */
  private String formatLine(String left, String right) {
    final String leftString;
    leftString = String.format(
      "%-" + columns + "s",
      left);

    final String rightString;
    rightString = String.format(
      "%s",
      right);

    return leftString.substring(0, Math.min(leftString.length(), columns - rightString.length())) + rightString;
  }

  /**
   * The two-space indent and the two trailing spaces line up the amount with position prices,
   * which are followed by a space and the tax identifier.
   */
  private String formatMoneyLine(String text, BigMoney value) {
    return formatLine("  " + text, formatters.moneyFormatter.print(value) + "  ");
  }

  private EscPosDocument passThrough(EscPosDocument document) {
    return document;
  }

  /**
   * Same section order as printBill minus the header, the double strike on the total, the bottom
   * text, the expenses form, the pay-terminal receipt and the cut; generateBillText uses it.
   */
  private EscPosDocument printPlainBill(EscPosDocument document,
                                        Bill bill)
    throws PeripheralFailedException {

    document
      .initialize();
    printBillInfo(document, bill);
    printPositions(document, bill);
    document
      .writeText(formatMoneyLine(printedBillConfiguration.translations.get("L10N_BILL_TOTAL") + " " + bill.totalGross.getCurrencyUnit().getCurrencyCode(), bill.totalGross))
      .newLine();
    printPaymentDetails(document, bill);
    printTaxLines(document, bill);
    printTseInfo(document, bill);
    return document;
  }

  /**
   * Creates an unstyled text version from the bill.
   */
  public static String generateBillText(Formatters formatters, DeviceConfiguration configuration, Bill bill) {
    // The protocol argument is not consulted on this path because the PlainPosDocument is created
    // here and createBillDocument is skipped; columns is 42.
    try {
      EscPosBillPrinter printer = new EscPosBillPrinter(
              PrinterConfiguration.PrinterProtocol.ESC_POS_CLASSIC_NV,
              formatters,
              configuration);
      PlainPosDocument document = new PlainPosDocument();
      printer.printPlainBill(document, bill);
      return document.toString();
    } catch (PeripheralFailedException exception) {
      logger.error("failed generating plain text billstream", exception);
    }

    return null;
  }

  private EscPosDocument createBillDocument(Bill bill,
                                            BillPrintStyle billPrintStyle)
    throws PeripheralFailedException {

    // The bottom feed comes from the special parameter pos.printer.bottomFeed read as a long and
    // is handed to the document factory together with the protocol.
    EscPosDocument escPosDocument = EscPosDocument
      .createForProtocol(this.protocol, configuration.specialParamLong("pos.printer.bottomFeed"));
    this.printBill(
      escPosDocument,
      bill,
      billPrintStyle);

    return escPosDocument;
  }

  private EscPosDocument printBill(EscPosDocument document,
                                   Bill bill,
                                   BillPrintStyle billPrintStyle)
    throws PeripheralFailedException {
    // The document is initialized before any content, for every style, including pickup tickets.
    document
      .initialize();

    // Pickup tickets return before the header, totals and the final cut here; printTicketNumber
    // issues its own cut. If no prefix is configured, the document holds only the initialization.
    if (billPrintStyle == BillPrintStyle.PickupTicket) {
      printPickupTicket(document, bill);
      return document;
    }

    printHeader(document);
    printBillInfo(document, bill);
    printPositions(document, bill);
    // The total label is the translation followed by the currency code, for example the label text
    // then EUR, with the amount right-aligned by formatMoneyLine in double strike.
    document
      .setDoubleStrikeOn()
      .writeText(formatMoneyLine(printedBillConfiguration.translations.get("L10N_BILL_TOTAL") + " " + bill.totalGross.getCurrencyUnit().getCurrencyCode(), bill.totalGross))
      .setDoubleStrikeOff()
      .newLine();

    // A PeripheralFailedException from an unsupported payment type aborts the render at this
    // point, so nothing after it is produced.
    printPaymentDetails(document, bill);
    printTaxLines(document, bill);
    printTseInfo(document, bill);
    printBottomText(document, bill);

    if (billPrintStyle == BillPrintStyle.ExpencesReceipt) {
      printExpensesReceipt(document, bill);
    }

    // The pay-terminal receipt follows the expenses form, so both sit before the single closing
    // cut.
    printPayTerminalReceipt(document, bill);

    passThrough(document);

    // Every non-pickup bill ends with this cut.
    document.cut(false, 0);

    return document;
  }

  /**
   * Creates an unstyled text version from the bill.
   */
  public static String generateStyledBillText(Formatters formatters, DeviceConfiguration configuration, Bill bill, BillPrintStyle billPrintStyle) {
    // Runs the full printBill sequence into a PlainPosDocument, so the output follows the chosen
    // style, including the header, bottom text and optional sections. Like the other generators,
    // it returns null after logging a failure.
    try {
      EscPosBillPrinter printer = new EscPosBillPrinter(
              PrinterConfiguration.PrinterProtocol.ESC_POS_CLASSIC_NV,
              formatters,
              configuration);
      PlainPosDocument document = new PlainPosDocument();
      printer.printBill(document, bill, billPrintStyle);
      return document.toString();
    } catch (PeripheralFailedException exception) {
      logger.error("failed generating plain text billstream", exception);
    }

    return null;
  }

  /**
   * The logo branch follows the protocol of the configured bill printer, not this instance's
   * protocol. With no bill printer configured, a blank line is written. ESC_POS prints the stored
   * logo, and ESC_POS_CLASSIC_NV prints the NV bitmap. Any other protocol prints the raw bitmap,
   * and only when a logo is set.
   */
  private void printHeader(EscPosDocument document) {

    document.alignCenter();
    if (configuration.pos.printerConfiguration.getBillPrinter() == null) {
      document.newLine();
    } else if (PrinterConfiguration.PrinterProtocol.ESC_POS == configuration.pos.printerConfiguration.getBillPrinter().getPrinterProtocol()) {
      // stored logo image with the key codes 'L' and '1'
      document.setImageScale('L', '1', EscPosDocument.ImageScaleFactor.NORMAL, EscPosDocument.ImageScaleFactor.NORMAL);
    } else if (PrinterConfiguration.PrinterProtocol.ESC_POS_CLASSIC_NV == configuration.pos.printerConfiguration.getBillPrinter().getPrinterProtocol()) {
      document.printNvBitmap();
    } else if (printedBillConfiguration.logo != null) {
      document.printBitmap(
              printedBillConfiguration.logoBitmapData,
              printedBillConfiguration.logoBitmapWidth,
              printedBillConfiguration.logoBitmapHeight);
    }

    // The optional header is printed bold at double width and height, then the style is restored
    // to normal before the next line.
    if (StringHelper.hasText(printedBillConfiguration.header)) {
      document
        .newLine()
        .setBoldOn()
        .setCharacterSize(EscPosDocument.CharacterSize.X2, EscPosDocument.CharacterSize.X2)
        .writeText(printedBillConfiguration.header)
        .setCharacterSize(EscPosDocument.CharacterSize.NORMAL, EscPosDocument.CharacterSize.NORMAL)
        .setBoldOff()
        .newLine();
    }

    // These two blank lines are written whether or not a logo or header was printed.
    document
      .newLine()
      .newLine();

    if (StringHelper.hasText(printedBillConfiguration.subHeader)) {
      document
        .writeText(printedBillConfiguration.subHeader)
        .newLine();
      document
        .newLine();
    }

    // textTop must be non-null; each entry becomes one centered line.
    for (String text : printedBillConfiguration.textTop) {
      document
        .writeText(text)
        .newLine();
    }

    document
      .newLine();
    // Later sections expect left alignment, since printBillInfo pads its columns from the left
    // edge.
    document.alignLeft();
  }

  /**
   * Appends a fill-in form of headings followed by dotted or underscored lines to write on. The
   * country and currency from the engine configuration decide which blocks appear.
   */
  private EscPosDocument printExpensesReceipt(EscPosDocument document, Bill bill) {

    // Country and currency come from the engine configuration, not from the bill.
    PosEngineConfiguration pos = configuration.pos.posEngineConfiguration;
    Country country = pos.country;
    CurrencyUnit currencyUnit = pos.currencyUnit;

    document.newLine();
    document.writeDashes(columns).newLine();
    document
      .alignCenter()
      .setCharacterSize(
        EscPosDocument.CharacterSize.X2, EscPosDocument.CharacterSize.X2)
      .writeText(printedBillConfiguration.translations.get("L10N_EXPENSES_TITLE"))
      .setCharacterSize(
        EscPosDocument.CharacterSize.NORMAL, EscPosDocument.CharacterSize.NORMAL)
      .newLine();
    // The subtitle line is printed only when the country is DE.
    if (country == Country.DE) {
      document
        .writeText(printedBillConfiguration.translations.get("L10N_EXPENSES_SUBTITLE")).newLine();
    }
    document.writeDashes(columns).newLine();
    document.writeUnderscores(columns).newLine();
    // Spacing 150 before a heading leaves room above it, 20 tightens the next dotted line, and
    // setDefaultLineSpacing restores normal spacing before the following rule.
    document
      .alignLeft()
      .setLineSpacing(150)
      .setDoubleStrikeOn()
      .writeText(printedBillConfiguration.translations.get("L10N_EXPENSES_GUESTS"))
      .setDoubleStrikeOff()
      .newLine();
    document.writeDots(columns).newLine();
    document.writeDots(columns).newLine();
    document.setLineSpacing(20);
    document.writeDots(columns).newLine();
    document.setDefaultLineSpacing();
    document.writeUnderscores(columns).newLine();
    document
      .setLineSpacing(150)
      .setDoubleStrikeOn()
      .writeText(printedBillConfiguration.translations.get("L10N_EXPENSES_REASON"))
      .setDoubleStrikeOff()
      .newLine();
    document.writeDots(columns).newLine();
    document.setLineSpacing(20);
    document.writeDots(columns).newLine();
    document.setDefaultLineSpacing();
    document.writeUnderscores(columns).newLine();
    document
      .setLineSpacing(150)
      .setDoubleStrikeOn()
      .writeText(printedBillConfiguration.translations.get("L10N_EXPENSES_AMOUNT_TITLE"))
      .setDoubleStrikeOff()
      .newLine();
    document.setDefaultLineSpacing();
    document.writeDots(columns).newLine();
    // Puts the restaurant-amount label at the left and the other-amount label right-justified on
    // the same line via formatLine.
    document.writeText(formatLine(
      printedBillConfiguration.translations.get("L10N_EXPENSES_AMOUNT_RESTAURANT"),
      printedBillConfiguration.translations.get("L10N_EXPENSES_AMOUNT_OTHER"))
    ).newLine();
    document.writeUnderscores(columns).newLine();
    document
      .setLineSpacing(150)
      .setDoubleStrikeOn()
      .writeText(printedBillConfiguration.translations.get("L10N_EXPENSES_HOST"))
      .setDoubleStrikeOff()
      .newLine();

    // only print personal data if austria or germany >= 150 EUR

    if ((country == Country.AT) ||
      ((country == Country.DE) &&
        currencyUnit.equals(CurrencyUnit.EUR) &&
        !bill.totalGross.isLessThan(BigMoney.of(CurrencyUnit.EUR, 150.)))
      ) {
      // The name and address lines appear for AT, or for DE when the engine currency is EUR and
      // the total is at least 150 EUR. isLessThan is false at exactly 150.00, so 150.00 includes
      // them while 149.99 does not. The currency check runs first, so the EUR comparison is
      // reached only for EUR engines.
      document.setDefaultLineSpacing();
      document.writeDots(columns).newLine();
      document
        .setLineSpacing(150)
        .writeText(printedBillConfiguration.translations.get("L10N_EXPENSES_NAME"))
        .newLine();
      document.setDefaultLineSpacing();
      document.writeDots(columns).newLine();
      document
        .setLineSpacing(150)
        .writeText(printedBillConfiguration.translations.get("L10N_EXPENSES_ADDRESS"))
        .newLine();
    }
    document.setDefaultLineSpacing();
    document.writeDots(columns).newLine();
    document
      .setLineSpacing(150)
      .writeText(
        formatLine(
          printedBillConfiguration.translations.get("L10N_EXPENSES_LOCATION"),
          printedBillConfiguration.translations.get("L10N_EXPENSES_DATE")))
      .newLine();
    document.setDefaultLineSpacing();
    document.writeDots(columns).newLine();
    document.writeText(printedBillConfiguration.translations.get("L10N_EXPENSES_SIGNATURE")).newLine();
    document.writeUnderscores(columns).newLine();

    if ((country == Country.AT) ||
      ((country == Country.DE) &&
        currencyUnit.equals(CurrencyUnit.EUR) &&
        !bill.totalGross.isLessThan(BigMoney.of(CurrencyUnit.EUR, 150.)))
      ) {

      // The same condition as above chooses between this service-staff block, which has a name and
      // signature and ends with dashes, and the plain closing dashes in the else branch.
      document
        .setLineSpacing(150)
        .setDoubleStrikeOn()
        .writeText(printedBillConfiguration.translations.get("L10N_EXPENSES_SERVICE"))
        .setDoubleStrikeOff()
        .newLine();
      document.setDefaultLineSpacing();
      document.writeDots(columns).newLine();
      document
        .setLineSpacing(150)
        .writeText(printedBillConfiguration.translations.get("L10N_EXPENSES_NAME"))
        .newLine();
      document.setDefaultLineSpacing();
      document.writeDots(columns).newLine();
      document
        .setLineSpacing(20)
        .writeText(printedBillConfiguration.translations.get("L10N_EXPENSES_SIGNATURE"))
        .newLine();
      document.setDefaultLineSpacing();
      document.writeUnderscores(columns).newLine();
      document.writeDashes(columns).newLine();
      document.newLine();

    } else {
      // Without the personal-data condition, the form simply closes with a dashed line and a blank
      // line.
      document.writeDashes(columns).newLine();
      document.newLine();
    }

    return document;
  }

  /**
   * Writes each textBottom entry as a centered line, framed by blank lines; textBottom must be
   * non-null.
   */
  private EscPosDocument printBottomText(EscPosDocument document,
                                         Bill bill) {

    document.newLine();
    document.alignCenter();

    for (String text : printedBillConfiguration.textBottom) {
      document
        .writeText(text)
        .newLine();
    }

    document.alignLeft();
    document.newLine();

    return document;
  }

  /**
   * Prints only when the bill carries a customer pay-terminal receipt. The heading is double width
   * at normal height.
   */
  private EscPosDocument printPayTerminalReceipt(EscPosDocument document,
                                         Bill bill) {

    if (bill.customerPayterminalReceipt == null) {
      return document;
    }

    document.newLine();
    document.writeDashes(columns).newLine();
    document
      .alignCenter()
      .setCharacterSize(
        EscPosDocument.CharacterSize.X2, EscPosDocument.CharacterSize.NORMAL)
      .writeText(printedBillConfiguration.translations.get("L10N_BILL_CARD_RECEIVED"))
      .newLine()
      .alignLeft()
      .setCharacterSize(EscPosDocument.CharacterSize.NORMAL, EscPosDocument.CharacterSize.NORMAL)
      .newLine();

    // String.split drops trailing empty strings. The lines are written as they are, with no
    // truncation or wrapping to columns.
    for (String line : bill.customerPayterminalReceipt.split("\n")) {
      document
        .writeText(line)
        .newLine();
    }

    document.setDefaultLineSpacing();
    document.writeDashes(columns).newLine();
    document.newLine();

    return document;
  }

  /**
   * CASH prints the received and change amounts. CC, DC, SUMUP and PAYTERMINAL print only the
   * received amount, and ONLINE prints the change amount under the online balance label. INVOICE
   * prints the payment info right-justified. Every branch ends with dashes. Any other type throws
   * PeripheralFailedException, and a null paymentType fails on the equals call.
   */
  private EscPosDocument printPaymentDetails(EscPosDocument document,
                                             Bill bill)
    throws PeripheralFailedException {

    if (bill.paymentType.equals(PaymentType.CASH)) {
      document.writeText(
            formatMoneyLine(printedBillConfiguration.translations.get("L10N_BILL_CASH_RECEIVED"), bill.received));
      document.newLine();
      document.writeText(
            formatMoneyLine(printedBillConfiguration.translations.get("L10N_BILL_CASH_CHANGE"), bill.change));
      document.newLine();

      document.writeDashes(columns).newLine();

    } else if (bill.paymentType.equals(PaymentType.CC) ||
            bill.paymentType.equals(PaymentType.DC) ||
            bill.paymentType.equals(PaymentType.SUMUP) ||
            bill.paymentType.equals(PaymentType.PAYTERMINAL)) {

      document.writeText(formatMoneyLine(printedBillConfiguration.translations.get("L10N_BILL_CARD_RECEIVED"), bill.received));
      document.newLine();

      document.writeDashes(columns).newLine();

    } else if (bill.paymentType.equals(PaymentType.ONLINE)) {

      document.writeText(formatMoneyLine(printedBillConfiguration.translations.get("L10N_BILL_ONLINE_BALANCE"), bill.change));
      document.newLine();

      document.writeDashes(columns).newLine();
    } else if (bill.paymentType.equals(PaymentType.INVOICE)) {

      // A null paymentInfo becomes empty, so the invoice line shows only the label.
      String target = "  " + printedBillConfiguration.translations.get("L10N_BILL_PAYWITHINVOICE");
      String content = bill.paymentInfo;
      if (content == null) {
        content = "";
      }
      document.writeText(formatLine(target, content));
      document.newLine();

      document.writeDashes(columns).newLine();
    } else {
      throw new PeripheralFailedException("Unsupported payment type " + bill.paymentType + " detected in EscPosBillPrinter");
    }

    return document;
  }

  /**
   * Prints nothing if the pos.bill.pickUpTicketPrefix special parameter is empty. The ticket
   * number is the bill id, the head is optional, and the footer is the current date and time at
   * printing, not the bill timestamp. Passing true makes printTicketNumber cut the paper.
   */
  private void printPickupTicket(EscPosDocument document, Bill bill) {
    final String prefix = configuration.specialParam("pos.bill.pickUpTicketPrefix");
    if (!StringHelper.hasText(prefix)) {
      return;
    }
    final String head = configuration.specialParam("pos.bill.pickUpTicketHead");

    printTicketNumber(bill.id, prefix, head, formatters.dateTimeFormat.format(new Date()), true, document);
  }

  /**
   * Builds a separate document listing the table's positions. It has a large title, the table, the
   * current date and time, the positions, and the total at double size aligned right, then a cut.
   * It has no header, tax lines or payment details.
   */
  private EscPosDocument createTablePositionsDocument(Bill bill) {

    EscPosDocument document = EscPosDocument
      .createForProtocol(this.protocol, configuration.specialParamLong("pos.printer.bottomFeed"));
    document
      .initialize();
    document
      .setCharacterSize(
        EscPosDocument.CharacterSize.X2, EscPosDocument.CharacterSize.X2);
    document
      .writeText(printedBillConfiguration.translations.get("L10N_TABLEPOSITIONS_TITLE"))
      .setCharacterSize(
        EscPosDocument.CharacterSize.NORMAL, EscPosDocument.CharacterSize.NORMAL)
      .newLine()
      .newLine()
      .writeText(printedBillConfiguration.translations.get("L10N_BILL_TABLE") + ": " + Bill.slotNumberToTableParty(bill.slotId))
      .newLine();

    // The date half is the label and date padded to columns/2 and then cut to exactly columns/2,
    // 21 characters at 42 columns, so the time label always starts mid-line. A longer
    // label-plus-date loses its tail.
    document
      .writeText(
        String.format(printedBillConfiguration.translations.get("L10N_BILL_DATE") + ": %-" + (columns / 2) + "s",
          formatters.dateFormat.format(new Date())).substring(0, columns / 2)
        + printedBillConfiguration.translations.get("L10N_BILL_TIME") + ": "
        + formatters.timeFormat.format(new Date()))
      .newLine();

    printPositions(document, bill);
    document
      .setCharacterSize(
        EscPosDocument.CharacterSize.X2, EscPosDocument.CharacterSize.X2)
      .alignRight()
      .writeText(bill.totalGross.getCurrencyUnit().getCurrencyCode() + " " + formatters.moneyFormatter.print(bill.totalGross))
      .setCharacterSize(
        EscPosDocument.CharacterSize.NORMAL, EscPosDocument.CharacterSize.NORMAL)
      .alignLeft()
      .newLine()
      .cut(false, 0);

    return document;
  }

  /**
   * Frames the item list with dashed lines. For void bills it first prints a centered heading and
   * a reference to the original bill. Each position is followed by its nested sub-positions, then
   * come all discounts, then the tip.
   */
  private void printPositions(EscPosDocument document, Bill bill) {

    document.writeDashes(columns).newLine();

    if (bill.isVoidBill) {
      document
          .alignCenter()
          .setDoubleStrikeOn()
          .writeText("*** ")
          .writeText(
              printedBillConfiguration.translations.get("L10N_REPORT_VOID_HEADING")
                  .toUpperCase())
          .writeText(" ***")
          .setDoubleStrikeOff()
          .newLine();

      // Uses the same tenant/store/POS/booking-date/shift layout as the slip line in
      // printBillInfo, but ends with voidOriginalBill instead of the bill id, pointing back to the
      // voided bill.
      document
          .writeText("-")
          .writeText(
              String.format(
                  "%d/%d/%d/%s/%d/%d",
                  configuration.tenantId ,
                  bill.storeNumber,
                  bill.posNumber,
                  bill.bookingDate.toCompactString(),
                  bill.shiftId,
                  bill.voidOriginalBill))
          .writeText("-")
          .newLine();


      // The reason is printed in parentheses only when the pos.bill.printVoidReason special
      // parameter is true.
      boolean printVoidReason = configuration.specialParamBool("pos.bill.printVoidReason");

      if (printVoidReason)
          document
              .writeText("(")
              .writeText(bill.voidReason)
              .writeText(")")
              .newLine();

      document.alignLeft()
          .newLine();

    }

    // Printing is depth-first: each position's whole sub-position tree is printed before the next
    // position.
    for (Bill.BillPosition position : bill.positions) {
      printPosition(document, position);
      printSubPositions(document, position);
    }

    for (Bill.BillDiscount discount : bill.discounts) {
      printDiscount(document, discount);
    }

    printTip(document, bill.tipLine);

    document
      .writeDashes(columns)
      .newLine();
  }

  /**
   * Each recursion level raises indentLevel before printing children and lowers it afterwards,
   * even when the list is empty. A child prints at 3 spaces of padding and a grandchild at 6.
   */
  private void printSubPositions(EscPosDocument document, Bill.BillPosition position) {
    ++ indentLevel;
    for (Bill.BillPosition pos : position.subPositions) {
      printPositionLine(document, pos, indentLevel);
      printSubPositions(document, pos);
    }

    -- indentLevel;
  }

  /**
   * The narrow heading is chosen under the same columns > 36 test that formatTaxLine uses, so the
   * heading matches the row widths.
   */
  private EscPosDocument printTaxLines(EscPosDocument document, Bill bill) {
    document
      .writeText(columns > 36 ? printedBillConfiguration.translations.get("L10N_BILL_TAX_HEADING") : printedBillConfiguration.translations.get("L10N_BILL_TAX_HEADING_NARROW"))
      .newLine();

    for (Bill.BillTaxLine taxData : bill.taxLines) {
      document
        .writeText(formatTaxLine(taxData))
        .newLine();
    }

    document
      .newLine();

    return document;
  }

  /**
   * Prints the QR block only when there is no TSE error and a serial is set. The QR size comes
   * from pos.bill.tseQrSize: a value starting with s or S gives 1, l or L gives 3, and anything
   * else, including empty, gives 2. "Large" gives 3 and "medium" gives 2. With an error, only the
   * bold error text is printed between dashes; with neither, nothing is printed.
   */
  private EscPosDocument printTseInfo(EscPosDocument document, Bill bill) {

    if ((bill.tseError == null) && (bill.tseSerial != null)) {
      // only print if no error

      StringBuilder qrcode = new StringBuilder();
      qrcode.append(bill.tseQrcode());

      String tseQrSizeString = configuration.specialParam("pos.bill.tseQrSize");
      int tseQrSize = 2;
      if (StringHelper.hasText(tseQrSizeString) && tseQrSizeString.toLowerCase().startsWith("s")) {
        tseQrSize = 1;
      } else if (StringHelper.hasText(tseQrSizeString) && tseQrSizeString.toLowerCase().startsWith("l")) {
        tseQrSize = 3;
      }

      document.writeDashes(columns).newLine();

      // Font B applies to the heading and QR code only; the closing dashes switch back to font A.
      document
        .setFont(EscPosDocument.Font.FONT_B)
        .setBoldOn()
        .writeText("Fiskalinformationen (TSE)")
        .setBoldOff()
        .newLine();
      document
        .printQrCodeSized(qrcode.toString(), tseQrSize);
      document
        .setFont(EscPosDocument.Font.FONT_A)
        .writeDashes(columns).newLine();

    } else if (bill.tseError != null) {
      document.writeDashes(columns).newLine();

      document
        .setBoldOn()
        .writeText(bill.tseError)
        .setBoldOff()
        .newLine()

        .writeDashes(columns).newLine();

    }


    return document;
  }

  /**
   * Wide printers, over 36 columns, get two-column date/time and store/POS lines and the optional
   * service cashier. Narrow printers get compact lines without the service cashier. Both layouts
   * then add the table (only when set and in restaurant mode), the slip reference, the online scan
   * code, and an optional customer block.
   */
  private void printBillInfo(EscPosDocument document, Bill bill) {
    if (columns > 36) {
      document
        .writeText(
          String.format(printedBillConfiguration.translations.get("L10N_BILL_DATE") + ": %-" + (columns / 2) + "s",
            formatters.dateFormat.format(bill.timestamp)).substring(0, columns / 2)
          +
          printedBillConfiguration.translations.get("L10N_BILL_TIME") + ": "
          + formatters.timeFormat.format(bill.timestamp))
        .newLine();
      // Same half-width rule as the date line: the store number is padded with %-Nd to columns/2
      // and cut there before the POS label.
      document
        .writeText(
          String.format(printedBillConfiguration.translations.get("L10N_BILL_STORE") + ": %-" + (columns / 2) + "d", bill.storeNumber).substring(0, columns / 2)
          +
          printedBillConfiguration.translations.get("L10N_BILL_POS") + ": "
          + bill.posNumber)
        .newLine();

      if (bill.serviceCashierName != null) {
        document
          .writeText(printedBillConfiguration.translations.get("L10N_BILL_SERVICECASHIER") + ": " + bill.serviceCashierName)
          .newLine();
      }

      document
        .writeText(printedBillConfiguration.translations.get("L10N_BILL_CASHIER") + ": " + bill.cashierName)
        .newLine();
    } else {
      document
        .writeText(formatters.dateFormat.format(bill.timestamp))
        .writeText(" ")
        .writeText(formatters.timeFormat.format(bill.timestamp))
        .newLine()
        .writeText(printedBillConfiguration.translations.get("L10N_BILL_STORE")).writeText(": ").writeText("" + bill.storeNumber)
        .writeText(" ")
        .writeText(printedBillConfiguration.translations.get("L10N_BILL_POS")).writeText(": ").writeText("" + bill.posNumber)
        .newLine()
        .writeText(printedBillConfiguration.translations.get("L10N_BILL_CASHIER") + ": " + bill.cashierName)
        .newLine();
    }

    if (bill.slotId != null && configuration.isPosRestaurant()) {
      document
        .writeText(printedBillConfiguration.translations.get("L10N_BILL_TABLE") + ": " + Bill.slotNumberToTableParty(bill.slotId))
        .newLine();
    }

    // The slip reference joins the tenant, store, POS, compact booking date, shift and bill id
    // with slashes.
    document
        .writeText(
            printedBillConfiguration.translations.get("L10N_BILL_SLIP") + ": " + String.format(
                    "%d/%d/%d/%s/%d/%d",
                    configuration.tenantId,
                    bill.storeNumber,
                    bill.posNumber,
                    bill.bookingDate.toCompactString(),
                    bill.shiftId,
                    bill.id))
        .newLine();

    if (bill.paymentType.equals(PaymentType.ONLINE) &&
            bill.paymentInfo != null) {
      document
        .writeText(
              printedBillConfiguration.translations.get("L10N_BILL_SCANCODE") + ": " + bill.paymentInfo)
        .newLine();
    }

    // The customer number follows the label on the same line with a leading #. The name-address
    // text is split at commas, and each part is trimmed onto its own line; "Jane Doe, Main St 1"
    // gives two lines.
    if (bill.customerNameAddress != null) {

      document.newLine();
      document.setDoubleStrikeOn()
        .writeText(printedBillConfiguration.translations.get("L10N_RECEIPT FOR") + ": ").setDoubleStrikeOff();

      if (bill.customerNumber != null) {
        document.writeText("#" + bill.customerNumber);
      }

      document.newLine();

      for (String part : bill.customerNameAddress.split(",")) {
        document.writeText(part.trim())
          .newLine();

      }
    }

    document
        .newLine();
  }

  /**
   * Uses the same layout as the tip line: the name indented two spaces, with the amount followed
   * by two blanks at the right edge.
   */
  private void printDiscount(EscPosDocument document, Bill.BillDiscount discount) {

    final String taxInd = String.format(" %s %c", formatters.moneyFormatter.print(discount.discountAmount), ' ');
    final String line = String.format("  %-" + columns + "s", discount.name);
    document
        .writeText(line.substring(0, Math.min(line.length(), columns - taxInd.length())) + taxInd);
    document
        .newLine();
  }

  /**
   * The right-hand indicator depends on sub-positions. Without them it shows the price plus tax
   * identifier, and a fractional quantity and unit, when both are present, appear in a 6-wide
   * field before the price. With sub-positions the identifier is blank because the child lines
   * carry their own.
   */
  private void printPosition(EscPosDocument document, Bill.BillPosition position) {

    String taxInd;

    if (position.subPositions.size() == 0) {

      if (position.fractionInput != null &&
       position.fractionUnit != null &&
       !position.fractionUnit.isEmpty()) {

        taxInd = String.format(" %6s  %6s %c",
          formatters.fractionFormat.format(position.fractionInput) + position.fractionUnit,
          formatters.moneyFormatter.print(position.positionPrice),
          position.taxIdentifier);

      } else {
        taxInd = String.format(" %s %c", formatters.moneyFormatter.print(position.positionPrice), position.taxIdentifier);
      }
    } else {
      taxInd = String.format(" %s %c", formatters.moneyFormatter.print(position.positionPrice), ' ');
    }

    String fmt;

    // Amounts below 0 or above 1 get a separate "N x individual price" line first, with returns
    // marked by the translated return label between asterisks. The name then goes on its own line
    // indented two spaces. Amounts 0 and 1 print amount and name on a single line.
    if (position.amount < 0 || position.amount > 1) {
      document.writeText(String.format("%d x %s %s", position.amount, formatters.moneyFormatter.print(position.individualPrice),
        position.amount < 0 ? "*" + printedBillConfiguration.translations.get("L10N_BILL_RETURNPOSITION") + "*" : ""));
      document.newLine();

      if (position.subPositions.size() == 0) {
        fmt = "  %-" + columns + "s";
        fmt = String.format(fmt, getPositionName(position));

      } else {
        // The unit price is shown in parentheses only when unit price times amount differs from
        // the position price, as when sub-positions change the total. BigMoney.equals also
        // compares scale, so 5.0 and 5.00 count as different.
        if (position.unitPrice.multipliedBy(position.amount).equals(position.positionPrice)) {
          fmt = "  %-" + columns + "s";
          fmt = String.format(fmt, getPositionName(position));
        } else {
          fmt = "  %s %-" + columns + "s";
          fmt = String.format(fmt, getPositionName(position), "(" + formatters.moneyFormatter.print(position.unitPrice) + ")");
        }
      }

      document
        .writeText(fmt.substring(0, Math.min(fmt.length(), columns - taxInd.length()))
          + taxInd);
      document
        .newLine();

    } else {
      if (position.unitPrice.multipliedBy(position.amount).equals(position.positionPrice)) {
        fmt = "%1d %-" + columns + "s";
        fmt = String.format(fmt, position.amount, getPositionName(position));

      } else {
        fmt = "%1d %s %-" + columns + "s";
        fmt = String.format(fmt, position.amount, getPositionName(position), "(" + formatters.moneyFormatter.print(position.unitPrice) + ")");
      }

      document
        .writeText(fmt.substring(0, Math.min(fmt.length(), columns - taxInd.length()))
          + taxInd);
      document
        .newLine();
    }

    // A multi-line note is split at newlines, and each line is wrapped into chunks of columns
    // minus 2 behind a "> " prefix. With 42 columns, a 100-character line becomes 40, 40 and 20.
    // Empty lines print the bare prefix, and a blank line closes the note. A single-line note is
    // truncated, not wrapped.
    if (position.note != null) {
      if (position.note.contains("\n")) {

        final String prefix = "> ";
        for (String line : position.note.split("\n")) {
          if (line.length() == 0) {
            document.writeText(prefix).newLine();
          }

          while (line.length() > 0) {
            final String subLine = line.substring(0, Math.min(line.length(), columns - prefix.length()));
            line = line.substring(subLine.length());
            document.writeText(prefix).writeText(subLine).newLine();
          }
        }

        document.newLine();

      } else {
        document
          .writeText("> ")
          .writeText(position.note.substring(0, Math.min(position.note.length(), columns - 2)))
          .newLine();
      }
    }
  }

  /**
   * In the two retail modes the article code, when present, is prefixed to the name with a space;
   * in other modes, or with no code, the plain name is used.
   */
  private String getPositionName(Bill.BillPosition position) {

    PosMode posMode = configuration.pos.posEngineConfiguration.posMode;
    if (posMode == PosMode.SingleCashierRetail ||
      posMode == PosMode.MultiCashierRetail) {
      if (position.code != null) {
        return position.code + " " + position.name;
      }
    }

    return position.name;
  }

  /**
   * Renders the bill to a byte array describing the stream of bytes as they
   * are sent to the Esc/POS printer.
   *
   * @param bill the bill to print
   *
   * @return the byte array that can be sent to a RAW network port of the
   *  printer.
   *
   * @throws PeripheralFailedException if printing fails
   */
  public byte[] renderBill(Bill bill)
    throws PeripheralFailedException {

    return renderBillWithStyle(bill, BillPrintStyle.Bill);

  }

  /**
   * A null bill is logged and rejected with IllegalArgumentException. PeripheralFailedException
   * from an unsupported payment type propagates to the caller.
   */
  public byte[] renderBillWithStyle(Bill bill,
                                    BillPrintStyle billPrintStyle)
    throws PeripheralFailedException {

    if (bill == null) {
      logger.error("Parameter bill cannot be null");
      throw new IllegalArgumentException("Parameter bill cannot be null");
    }

    final EscPosDocument billDoc = createBillDocument(bill, billPrintStyle);
    return billDoc.toBytes();
  }

  public byte[] renderExpensesReceipt(
    ExpensesReceipt expensesReceipt)
    throws PeripheralFailedException {

    // Delegates with the ExpencesReceipt style, so a null bill inside the receipt is rejected by
    // the same null check.
    return renderBillWithStyle(
      expensesReceipt.getBill(), BillPrintStyle.ExpencesReceipt);
  }

  public byte[] renderPickupTicket(
      PickupTicket pickupTicket)
      throws PeripheralFailedException {

    // Delegates with the PickupTicket style; the output is empty apart from initialization when no
    // pickup prefix is configured.
    return
      renderBillWithStyle(
        pickupTicket.getBill(), BillPrintStyle.PickupTicket);
  }

  /**
   * Renders the bill to a byte array describing the stream of bytes as they
   * are sent to the Esc/POS printer.
   *
   * @param positions table positions to print
   *
   * @return the byte array that can be sent to a RAW network port of the
   *  printer.
   */
  public byte[] renderTablePositions(TablePositions positions) {

    // Both a null wrapper and a null bill inside it are rejected before the table document is
    // built.
    if (positions == null || positions.getBill() == null) {
      logger.error("Parameter bill cannot be null");
      throw new IllegalArgumentException("Parameter bill cannot be null");
    }

    final EscPosDocument billDoc = createTablePositionsDocument(positions.getBill());
    return billDoc.toBytes();
  }

  /**
   * Constructor.
   *
   * @param protocol the protocol to use
   * @param formatters formatting utilities
   */
  private EscPosBillPrinter(
    PrinterConfiguration.PrinterProtocol protocol,
    Formatters formatters,
    DeviceConfiguration configuration
    ) {

    this.protocol = protocol;
    this.formatters = formatters;
    this.configuration = configuration;
    this.printedBillConfiguration = configuration.pos.printerConfiguration.getPrintedBillConfiguration();
    // A fixed width of 42 columns is used by the static generators, which do not select a
    // particular printer.
    this.columns = 42;
  }

  public EscPosBillPrinter(
    PrinterConfiguration.PrinterProtocol protocol,
    Formatters formatters,
    DeviceConfiguration configuration,
    Long printerId
  ) {

    this.protocol = protocol;
    this.formatters = formatters;
    this.configuration = configuration;
    this.printedBillConfiguration = configuration.pos.printerConfiguration.getPrintedBillConfiguration();
    // The width is taken from the printer found for printerId, so the lines adapt to that printer.
    this.columns = configuration.pos.printerConfiguration.getPrinter(printerId).getColumns();
  }
}
