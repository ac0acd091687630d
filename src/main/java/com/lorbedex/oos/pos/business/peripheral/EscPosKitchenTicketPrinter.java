/*
 * Turns a kitchen ticket list or a course call into ESC/POS bytes for one configured printer. The
 * public toBytes chooses between per-printer kitchen slips and a single announce document,
 * depending on whether the list names an announce printer. buildCourseCallTicket is a separate
 * entry point that builds one course call slip. Every path assembles an EscPosDocument from shared
 * helpers in a fixed order: a top margin, a time and cashier line, the ticket body, and a footer
 * line with the slip and POS number that may add a table line and a pick-up number. Column width
 * and print mode are read once in the constructor, while special device parameters are looked up
 * each time a slip is built.
 */
package com.lorbedex.oos.pos.business.peripheral;

import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.business.config.Formatters;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.KitchenTicketList;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.peripheral.protocol.EscPosDocument;
import com.lorbedex.oos.pos.entity.SalesType;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.Pos;
import com.lorbedex.oos.pos.entity.config.PosMode;
import com.lorbedex.oos.pos.entity.config.PrintedBillConfiguration;
import com.lorbedex.oos.pos.entity.config.PrinterConfiguration;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.lorbedex.oos.pos.business.peripheral.protocol.EscPosDocument.CharacterSize.NORMAL;
import static com.lorbedex.oos.pos.business.peripheral.protocol.EscPosDocument.CharacterSize.X2;
import static com.lorbedex.oos.pos.business.peripheral.protocol.EscPosDocument.CharacterSize.X3;
import static com.lorbedex.oos.pos.entity.config.PosMode.MultiCashierBistro;
import static com.lorbedex.oos.pos.entity.config.PosMode.MultiCashierRestaurant;
import static com.lorbedex.oos.pos.entity.config.PosMode.RestaurantMaster;
import static com.lorbedex.oos.pos.entity.config.PosMode.SingleCashierBistro;
import static com.lorbedex.oos.pos.entity.config.PosMode.SingleCashierRestaurant;

/**
 * The kitchen printer has a different design than the other printers, special
 * characters are used to emphasis certain things.
 *
 */
public class EscPosKitchenTicketPrinter {

    private static Logger logger = LoggerFactory.getLogger(PosEngine.class);

    // Given
    private final PrinterConfiguration.PrinterProtocol protocol;
    private final Formatters formatters;
    private final DeviceConfiguration deviceConfiguration;
    private final Pos pos;
    /**
     * Source of the localized labels, looked up by key for the void, course, take-away, slip, POS
     * and table texts.
     */
    private final PrintedBillConfiguration billConfiguration;
    /**
     * Selects which tickets of the list this instance prints on the non-announce path.
     */
    private final long printerId;

    // From context
    private final int columns;
    /**
     * Chooses how buildKitchenTicketDocument splits tickets into slips; null is handled like
     * SINGLE_ITEM.
     */
    private final PrinterConfiguration.KitchenPrintMode kitchenPrintMode;


    /**
     * Constructor
     * @param protocol The used protocol.
     * @param formatters The formatters to use.
     * @param deviceConfiguration The device configuration to use.
     */
    public EscPosKitchenTicketPrinter(PrinterConfiguration.PrinterProtocol protocol, Formatters formatters, //NOSONAR
                                      DeviceConfiguration deviceConfiguration, long printerId) {
        // Given
        this.protocol = protocol;
        this.formatters = formatters;
        this.deviceConfiguration = deviceConfiguration;
        // The device configuration must carry a pos with a printer configuration, because the
        // constructor dereferences both immediately.
        this.pos = deviceConfiguration.pos;
        this.billConfiguration = pos.printerConfiguration.getPrintedBillConfiguration();
        this.printerId = printerId;
        // From context
        columns = pos.printerConfiguration.getPrinter(printerId).getColumns();
        kitchenPrintMode = pos.printerConfiguration.getPrinter(printerId).getKitchenPrintMode();
    }

    /**
     * Prints an {@link KitchenTicketList.AnnounceTicket} in a large font.
     * @param doc The document to apppend the text to.
     * @param announceTicket The announceTicket to render.
     */
    private void printAnnounceTicket(EscPosDocument doc, KitchenTicketList.AnnounceTicket announceTicket) {

        // A negative quantity marks a void, so the group starts with a reverse, bold, double-width
        // banner holding the upper-cased void heading.
        if (announceTicket.quantity < 0) {
            String v = billConfiguration.translations.get("L10N_REPORT_VOID_HEADING").toUpperCase();
            doc.writeText("  ").setDoubleStrikeOn().setBoldOn().setCharacterSize(X2, NORMAL).setReverseOn().writeText(" * ").writeText(v).writeText(" * ").setReverseOff().setCharacterSize(NORMAL, NORMAL).setBoldOff().setDoubleStrikeOff().newLine();
        }

        // Print the quantity and name.
        doc.setCharacterSize(X2, X2);
        // The quantity is printed with its sign, so a void of two shows "-2x ".
        doc.writeText(announceTicket.quantity + "x ");
        doc.writeText(announceTicket.groupName);
        doc.setCharacterSize(NORMAL, NORMAL);

        // Is there an input?
        if (announceTicket.fractionInput != null) {
            // A fractional input adds a second line with the formatted value followed by the
            // ticket's unit, in parentheses.
            String qty = formatters.fractionFormat.format(announceTicket.fractionInput);
            doc.newLine()
                    .writeText("  (").writeText(qty + announceTicket.fractionUnit).writeText(")");
        }
        doc.newLine();

        // Print the note.
        if (announceTicket.note != null) {
            // The pos.kitchenPrint.bigNote flag doubles only the note height; the size is reset
            // afterwards so the member lines print at normal size.
            boolean bigNote = deviceConfiguration.specialParamBool("pos.kitchenPrint.bigNote");
            if (bigNote) {
                doc.setCharacterSize(NORMAL, X2);
            }
            doc.writeText(" ").setReverseOn().writeText(" > ").setReverseOff().setDoubleStrikeOn().writeText(" ").writeText(announceTicket.note).writeText(" ").setDoubleStrikeOff().setReverseOn().writeText(" < ").setReverseOff().newLine();
            if (bigNote) {
                doc.setCharacterSize(NORMAL, NORMAL);
            }
        }

        // Print the lines belonging to the group
        for (KitchenTicketList.AnnounceTicketLine announceTicketLine : announceTicket.lines) {
            // Each member line is indented under the group with its own quantity, so quantity 3
            // prints as "   - 3x " followed by the name.
            doc.writeText("   - ");
            String qty = announceTicketLine.quantity + "x ";
            doc.writeText(qty);
            doc.writeText(announceTicketLine.name).newLine();
        }

        // A blank line separates this group from the next one.
        doc.newLine();
    }

    private EscPosDocument buildAnnounceDocument(KitchenTicketList kitchenTicketList) {

        // The bottom feed from pos.printer.bottomFeed is handed to the protocol-specific document.
        EscPosDocument doc = EscPosDocument.createForProtocol(protocol, //
                deviceConfiguration.specialParamLong("pos.printer.bottomFeed"));

        doc.initialize();
        List<KitchenTicketList.AnnounceTicket> tickets = kitchenTicketList.getSortedAnnounceTickets();

        // The document is built once, as soon as a ticket with a quantity is found.
        for (KitchenTicketList.AnnounceTicket ticket: tickets) {

            // Zero-quantity tickets print nothing; if every ticket is zero the inner block is
            // never reached and the document holds only its initialization.
            if (ticket.quantity == 0) {
                continue;
            }

            // First print the common
            // Print the announce

            String v = billConfiguration.translations.get("L10N_REPORT_ANNOUNCE").toUpperCase();

            // head and tail are built once as separate documents so they can be appended again
            // each time a course cut opens a new slip.
            EscPosDocument head = EscPosDocument.create(protocol);
            printTopMargin(head);
            head.alignCenter().setCharacterSize(X2, NORMAL).writeText("--- " + v + " ---").setCharacterSize(NORMAL, NORMAL).newLine().alignLeft();

            // Show user name
            printCashierLine(head, kitchenTicketList.ticketCashier);

            EscPosDocument tail = EscPosDocument.create(protocol);
            printBillHeader(tail, kitchenTicketList);

            doc.append(head);

            // Holds the sort order of the previous course heading; null means no heading has been
            // written yet, so the first heading never causes a cut.
            Integer lastCourse = null;

            for (KitchenTicketList.AnnounceTicket announceTicket: tickets) {
                if (announceTicket.quantity == 0) {
                    continue;
                }

                // Course headings appear only when the list spans more than one course; otherwise
                // the tickets follow the head directly.
                if (kitchenTicketList.hasDifferentCourses) {
                    if (announceTicket.getSortOrder() != lastCourse) {
                        if (lastCourse != null) {
                            // With pos.kitchenPrint.cutCourses each new course closes the current
                            // slip with the footer and a cut and opens a fresh one with the same
                            // head, so two courses become two slips.
                            if (deviceConfiguration.specialParamBool("pos.kitchenPrint.cutCourses")) {
                                doc.append(tail);
                                doc.cut(false, 0);
                                doc.append(head);
                            }
                        }
                        // The heading is triple width; any sales type other than in-house gets the
                        // take-away label instead of a course number.
                        doc.alignCenter().setCharacterSize(X3, NORMAL);
                        // In-house tickets show the course number
                        if (announceTicket.salesType == SalesType.IN_HOUSE) {
                            doc.writeText("** ").writeText(billConfiguration.translations.get("L10N_REPORT_COURSE")).writeText(" " + announceTicket.course).writeText(" **");
                        }
                        else {
                            doc.writeText("* ").writeText(billConfiguration.translations.get("L10N_BILL_TAKEAWAY")).writeText(" *");
                        }
                        doc.setCharacterSize(NORMAL, NORMAL).newLine().alignLeft().newLine();
                        // The heading changes whenever the sort order changes, so tickets must
                        // arrive grouped by it, as getSortedAnnounceTickets provides.
                        lastCourse = announceTicket.getSortOrder();
                    }
                }

                // Print the ticket
                printAnnounceTicket(doc, announceTicket);
            }

            // Append the bill footer
            doc.append(tail);

            // Cut
            doc.cut(false, 0);
            // All tickets were printed in the inner loop.
            break;
        }

        return doc;
    }

    /**
     * Creates the kitchen tickets.
     * @param kitchenTicketList The list of tickets to create.
     * @return The document holding the kitchen tickets.
     */
    private EscPosDocument buildKitchenTicketDocument(KitchenTicketList kitchenTicketList) {

        EscPosDocument kitchenDocument;

        // Multiple tickets.
        kitchenDocument = EscPosDocument.createForProtocol(protocol, deviceConfiguration.specialParamLong("pos.printer.bottomFeed"));
        kitchenDocument.initialize();

        // A null mode falls back to one slip per unit without a quantity: quantity 3 gives three
        // identical slips, quantity -2 gives two void slips, and quantity 0 runs neither loop.
        if (kitchenPrintMode == null || kitchenPrintMode == PrinterConfiguration.KitchenPrintMode.SINGLE_ITEM) {
            // Print each item on a seperate ticket
            for (KitchenTicketList.KitchenTicket ticket: kitchenTicketList.getTicketsForPrinter(printerId)) {
                for (int i = 0; ticket.quantity > 0 && i < ticket.quantity; i++) {
                    printTopMargin(kitchenDocument);
                    printCashierLine(kitchenDocument, kitchenTicketList.ticketCashier);
                    printKitchenTicket(kitchenDocument, ticket, false);
                    printBillHeader(kitchenDocument, kitchenTicketList);
                    // Cut.
                    kitchenDocument.cut(false, 0);
                }
                // Counts down for voids so the number of slips equals the absolute quantity.
                for (int i = 0; ticket.quantity < 0 && i > ticket.quantity; i--) {
                    printTopMargin(kitchenDocument);
                    printCashierLine(kitchenDocument, kitchenTicketList.ticketCashier);
                    printKitchenTicket(kitchenDocument, ticket, false);
                    printBillHeader(kitchenDocument, kitchenTicketList);
                    // Cut.
                    kitchenDocument.cut(false, 0);
                }
            }
        }
        else if (kitchenPrintMode == PrinterConfiguration.KitchenPrintMode.MULTI_ITEM) {
            // Print multiple tickets
            for (KitchenTicketList.KitchenTicket ticket: kitchenTicketList.getTicketsForPrinter(printerId)) {
                // MULTI_ITEM gives one slip per ticket with its quantity shown, skipping zero
                // quantities.
                if (ticket.quantity == 0) {
                    continue;
                }
                // Write a bill header.
                printTopMargin(kitchenDocument);
                printCashierLine(kitchenDocument, kitchenTicketList.ticketCashier);
                printKitchenTicket(kitchenDocument, ticket, true);
                printBillHeader(kitchenDocument, kitchenTicketList);
                // Cut.
                kitchenDocument.cut(false, 0);
            }
        }
        else if (kitchenPrintMode == PrinterConfiguration.KitchenPrintMode.SINGLE_TICKET) {
            // Print tickets as one ticket
            List<KitchenTicketList.KitchenTicket> printerTickets = kitchenTicketList.getTicketsForPrinter(printerId);
            // The scan ensures a printer whose tickets are all zero gets no slip at all rather
            // than an empty header and footer.
            boolean hasQuantity = false;
            for (KitchenTicketList.KitchenTicket ticket : printerTickets) {
                if (ticket.quantity != 0) {
                    hasQuantity = true;
                    break;
                }
            }
            if (hasQuantity) {
                printTopMargin(kitchenDocument);
                printCashierLine(kitchenDocument, kitchenTicketList.ticketCashier);
                // All non-zero tickets share one header and footer and are cut once.
                for (KitchenTicketList.KitchenTicket ticket: printerTickets) {
                    if (ticket.quantity == 0) {
                        continue;
                    }
                    printKitchenTicket(kitchenDocument, ticket, true);
                }
                printBillHeader(kitchenDocument, kitchenTicketList);
                kitchenDocument.cut(false, 0);
            }
        }
        // If the mode matches none of the branches, the document holds only its initialization.
        return kitchenDocument;
    }

    /**
     * Prints a pick-up ticket
     * @param kitchenDocument The target document.
     * @param kitchenTicketList The kitchen ticket list.
     */
    private void printPickUpTicket(EscPosDocument kitchenDocument, KitchenTicketList kitchenTicketList) {
        // The pick-up number is printed only when pos.bill.pickUpTicketPrefix has text; the head
        // text and the current time are passed to the bill printer's shared routine.
        String prefix = deviceConfiguration.specialParam("pos.bill.pickUpTicketPrefix");
        if (!StringHelper.hasText(prefix)) {
            return;
        }
        String head = deviceConfiguration.specialParam("pos.bill.pickUpTicketHead");
        EscPosBillPrinter.printTicketNumber(kitchenTicketList.billId, prefix, head, formatters.dateTimeFormat.format(new Date()), false, kitchenDocument);
    }

    /**
     * Writes a basic bill header containing the slip number.
     * @param kitchenTicketDocument The kitchenTicketDocument to print to.
     */
    private void printBillHeader(EscPosDocument kitchenTicketDocument, KitchenTicketList kitchenTicketList) {
        String v = billConfiguration.translations.get("L10N_BILL_SLIP");
        // The left part is padded with a full line of dashes and then cut so the right part ends
        // on the last column: with 42 columns and a right part of 6 characters, the left part is
        // cut to 36.
        String message = String.format("-%s %d---%s%s", v, kitchenTicketList.billId, kitchenTicketList.bookingDate, new String(new char[columns]).replace('\0', '-'));
        String r = String.format("%s %d-", billConfiguration.translations.get("L10N_BILL_POS"), pos.posNumber);
        kitchenTicketDocument.writeText(message.substring(0, Math.min(message.length(), columns - r.length())) + r);
        kitchenTicketDocument.newLine();
        
        PosMode posMode = pos.posEngineConfiguration.posMode;
        // A table line is printed only in bistro and restaurant modes, and only when the list
        // carries a slot number, which Bill converts to its table text.
        if (posMode == SingleCashierBistro
            ||
            posMode == MultiCashierBistro
            ||
            posMode == SingleCashierRestaurant
            ||
            posMode == MultiCashierRestaurant
            ||
            posMode == RestaurantMaster) {
            if (kitchenTicketList.slotNumber != null) {
                kitchenTicketDocument.alignCenter().setCharacterSize(X2, NORMAL).writeText("--- ").writeText(billConfiguration.translations.get("L10N_BILL_TABLE")).writeText(" ").writeText(Bill.slotNumberToTableParty(kitchenTicketList.slotNumber)).writeText(" ").writeText(" ---").setCharacterSize(NORMAL, NORMAL).newLine().alignLeft();
            }
        }
        // A blank line precedes the optional pick-up number, which closes every footer written
        // here.
        kitchenTicketDocument.newLine();
        printPickUpTicket(kitchenTicketDocument, kitchenTicketList);
    }

    /**
     * Prints the cashier line.
     * @param doc The kitchen ticket document to print to.
     */
    private void printCashierLine(EscPosDocument doc, String cashier) {
        // The time, prefixed by a dash, is padded with a full line of dashes so it can be cut to
        // whatever width the cashier name leaves.
        String created = String.format("-%s%s", formatters.timeFormat.format(new Date()), new String(new char[columns]).replace('\0', '-'));
        // The name is cut to columns minus 22 characters and closed with a dash: with 42 columns a
        // 30-character name keeps 20 characters, 21 with the dash.
        String c = cashier.substring(0, Math.min(cashier.length(), columns - 22)) + "-";
        // The left part is cut so the name ends on the last column; the two newlines separate this
        // line from the body.
        doc.writeText(created.substring(0, Math.min(created.length(), columns - c.length())) + c);
        doc.newLine();
        doc.newLine();
    }

    /**
     * Adds the kitchen ticket to the document.
     * @param doc the document to print to.
     * @param ticket The ticket to print.
     * @param showQuantity if the quantity of the ticket should be printed
     */
    private void printKitchenTicket(EscPosDocument doc, KitchenTicketList.KitchenTicket ticket, boolean showQuantity) {
        // Void slips start with the same reverse, bold, double-width banner as announce groups.
        if (ticket.quantity < 0) {
            String v = billConfiguration.translations.get("L10N_REPORT_VOID_HEADING").toUpperCase();
            doc.writeText("  ").setDoubleStrikeOn().setBoldOn().setCharacterSize(X2, NORMAL).setReverseOn().writeText(" * ").writeText(v).writeText(" * ").setReverseOff().setCharacterSize(NORMAL, NORMAL).setBoldOff().setDoubleStrikeOff().newLine();
        }
        // When the ticket has a parent, its name in parentheses and its reversed note are printed
        // above the item.
        if (ticket.parentName != null) {
            doc.writeText("  (").writeText(ticket.parentName).writeText(")").newLine();
        }
        if (ticket.parentNote != null) {
            doc.writeText("  > ").setReverseOn().writeText(" ").writeText(ticket.parentNote).writeText(" ").setReverseOff().newLine();
        }
        // The product name is always double size; the quantity prefix appears only in the modes
        // that show several units on one slip.
        doc.writeText("  ").setCharacterSize(X2, X2);
        if (showQuantity) {
            doc.writeText(ticket.quantity + "x ");
        }
        doc.writeText(ticket.product.name).setCharacterSize(NORMAL, NORMAL);
        // Is there an input?
        if (ticket.fractionInput != null) {
            String qty = formatters.fractionFormat.format(ticket.fractionInput);
            doc.newLine()
                    .writeText("  (").writeText(qty + ticket.fractionUnit).writeText(")");
        }
        doc.newLine();

        // Are there tenders to show?
        if (ticket.tenders != null) {
            for (KitchenTicketList.KitchenTicketTender tender : ticket.tenders.values()) {
                // A tender for the ticket's own product is skipped so the item is not listed
                // twice.
                if (tender.product.id.equals(ticket.product.id)) {
                    continue;
                }
                // When the quantity is shown, the tender count is scaled by the ticket quantity:
                // 2 per item times 3 items prints "6x", and a void ticket gives a negative count.
                // A per-unit slip shows the count for one item.
                doc.setCharacterSize(X2, X2).writeText(" > ").writeText("" + (showQuantity ? tender.quantity * ticket.quantity : tender.quantity)).writeText("x ").writeText(tender.product.name).setCharacterSize(NORMAL, NORMAL).newLine();
            }
        }
        if (ticket.note != null) {
            boolean bigNote = deviceConfiguration.specialParamBool("pos.kitchenPrint.bigNote");
            if (bigNote) {
                doc.setCharacterSize(NORMAL, X2);
            }
            doc.writeText(" ").setReverseOn().writeText(" > ").setReverseOff().setDoubleStrikeOn().writeText(" ").writeText(ticket.note).writeText(" ").setDoubleStrikeOff().setReverseOn().writeText(" < ").setReverseOff().newLine();
            if (bigNote) {
                doc.setCharacterSize(NORMAL, NORMAL);
            }
        }
        // The configurable void reason line follows the notes, only on void slips.
        if (ticket.quantity < 0) {
            printVoidReasonLine(doc);
        }
        // The closing triple-width line shows the take-away label, or otherwise the course number;
        // a null or zero course leaves the line empty, though its newline is still written.
        doc.alignCenter().setCharacterSize(X3, NORMAL);

        if (ticket.salesType == SalesType.TAKE_AWAY) {
            doc.writeText("* ").writeText(billConfiguration.translations.get("L10N_BILL_TAKEAWAY")).writeText(" *");
        }
        else {
            Integer course = ticket.course;
            if (course != null && course != 0) {
                doc.writeText("* ").writeText(billConfiguration.translations.get("L10N_REPORT_COURSE")).writeText(" ").writeText("" + ticket.course).writeText(" *");
            }
        }

        doc.setCharacterSize(NORMAL, NORMAL).newLine().alignLeft();
        doc.newLine();
    }

    /**
     * Prints the void reason line if configured.
     * @param doc The kitchen ticket document to print to.
     */
    private void printVoidReasonLine(EscPosDocument doc) {
        // Nothing is printed unless pos.kitchenPrint.voidReasonLine has text; otherwise that text
        // is followed by a blank line and a row of dashes as wide as the printer.
        String reason = deviceConfiguration.specialParam("pos.kitchenPrint.voidReasonLine");
        if (reason == null || reason.length() <= 0) {
            return;
        }
        doc.newLine()
                .setDoubleStrikeOn().writeText(reason).setDoubleStrikeOff().newLine().newLine()
                .writeDashes(columns)
                .newLine();
    }

    private void printTopMargin(EscPosDocument doc) {
        // A null margin adds nothing; a margin of 3 adds three blank lines at the top of each
        // slip.
        Long margin = deviceConfiguration.specialParamLong("pos.kitchenPrint.topMargin");
        if (margin != null) {
            for (int i = 0; i < margin; i++) {
                doc.newLine();
            }
        }
    }

    /**
     * Builds the course call ticket.
     * @return The serialized ticket
     */
    public byte[] buildCourseCallTicket(KitchenTicketList.CourseCallTicket courseCallTicket) {
        // Builds one self-contained slip: heading, cashier line, the called course, an optional
        // earlier call time, the slip and POS line and the table line, ending with a cut.
        EscPosDocument doc = EscPosDocument.createForProtocol(protocol, deviceConfiguration.specialParamLong("pos.printer.bottomFeed"));

        // Print the course call heading
        printTopMargin(doc);
        doc.alignCenter().setCharacterSize(X2, NORMAL).writeText("--- ").writeText(billConfiguration.translations.get("L10N_REPORT_COURSE_CALL")).writeText(" ---").setCharacterSize(NORMAL, NORMAL).newLine().alignLeft();
        // Show user name
        printCashierLine(doc, courseCallTicket.cashier);

        doc.alignCenter().setCharacterSize(X2, X2);
        // Print the course number below 99
        if (courseCallTicket.course < 99) {
            doc.writeText("" + courseCallTicket.course)
                    .writeText(". ")
                    .writeText(billConfiguration.translations.get("L10N_REPORT_COURSE"));
        }
        else {
            // otherwise print take-away
            doc.writeText(billConfiguration.translations.get("L10N_BILL_TAKEAWAY"));
        }
            doc.setCharacterSize(NORMAL, NORMAL).newLine().alignLeft().newLine();

        // A non-null timestamp adds a centered line with the previously-called label and that
        // time.
        if (courseCallTicket.timestamp != null) {
            doc.alignCenter()
                    .writeText(billConfiguration.translations.get("L10N_REPORT_COURSE_PREVIOUSLY_CALLED"))
                    .writeText(": ")
                    .writeText(formatters.timeFormat.format(courseCallTicket.timestamp)).newLine().alignLeft().newLine();
        }
        // Unlike printBillHeader, this line carries no booking date, and the table line below is
        // printed in every POS mode.
        String message = String.format("-%s %d%s", billConfiguration.translations.get("L10N_BILL_SLIP"),
                courseCallTicket.billId, new String(new char[columns]).replace('\0', '-'));
        String r = String.format("%s %d-", billConfiguration.translations.get("L10N_BILL_POS"), pos.posNumber);
        doc.writeText(message.substring(0, Math.min(message.length(), columns - r.length())) + r);
        doc.newLine();

        doc.alignCenter().setCharacterSize(X2, NORMAL).writeText("--- ").writeText(billConfiguration.translations.get("L10N_BILL_TABLE")).writeText(" ").writeText(Bill.slotNumberToTableParty(courseCallTicket.slotNumber)).writeText(" ").writeText(" ---").setCharacterSize(NORMAL, NORMAL).newLine().alignLeft();

        doc.newLine();
        doc.cut(false, 0);
        return doc.toBytes();
    }

    /**
     * Create the kitchen tickets to print, depending on the configuration.
     * @param kitchenTicketList The kitchen ticket list to print.
     * @return The serialized tickets.
     */
    public byte[] toBytes(KitchenTicketList kitchenTicketList) {

        // A null list is logged and rejected before any document is built.
        if (kitchenTicketList == null) {
            logger.error("Parameter kitchenTicketList cannot be null");
            throw new IllegalArgumentException("Parameter kitchenTicketList cannot be null");
        }

        // If the device is an announce device, the ticket is built in a different way.
        EscPosDocument result;
        // An announce printer id on the list selects the announce layout; without one, the tickets
        // for this printer id are printed in the configured mode.
        if (kitchenTicketList.announcePrinterId == null) {
            result = buildKitchenTicketDocument(kitchenTicketList);
        }
        else {
            result = buildAnnounceDocument(kitchenTicketList);
        }

        return result.toBytes();
    }
}
