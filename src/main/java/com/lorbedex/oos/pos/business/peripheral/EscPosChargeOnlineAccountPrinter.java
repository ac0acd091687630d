/*
 * Turns an online account charge into the bytes of an ESC/POS receipt. The public toBytes checks
 * its argument and calls buildReceipt, which appends sections in a fixed order: header, date,
 * balance, TSE, footer and pay terminal receipt. Each section builder makes its own EscPosDocument
 * for the same protocol. The configuration, formatters and column width are read once in the
 * constructor and shared by every builder, so one instance can print any number of charges.
 */
package com.lorbedex.oos.pos.business.peripheral;

import com.lorbedex.oos.pos.business.config.Formatters;
import com.lorbedex.oos.pos.business.engine.OnlineAccountCharge;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.peripheral.protocol.EscPosDocument;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.PrintedBillConfiguration;
import com.lorbedex.oos.pos.entity.config.PrinterConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates an ESC/POS receipt document from a {@link OnlineAccountCharge} object to print
 * on ESC/POS receipt printer devices.
 * <p/>
 * The date and time formats are read from {@link Formatters}.
 * <p/>
 * The printable text contents are read from {@link PrintedBillConfiguration}.
 * <p/>
 * Most of the formatting is done by {@link EscPosDocument}.
 */
public class EscPosChargeOnlineAccountPrinter {
    /**
     * Looked up under the PosEngine class, so error messages appear under that logger's name
     * rather than this class.
     */
    private static Logger logger = LoggerFactory.getLogger(PosEngine.class);

    private final PrinterConfiguration.PrinterProtocol protocol;
    private final Formatters formatters;
    private final DeviceConfiguration deviceConfiguration;
    private final PrintedBillConfiguration billConfiguration;
    /**
     * Printable characters per line of the printer chosen by printerId; used for row layout, dash
     * lines and halving the date and store lines.
     */
    private final int columns;


    public EscPosChargeOnlineAccountPrinter(PrinterConfiguration.PrinterProtocol protocol, Formatters formatters,
                                            DeviceConfiguration deviceConfiguration, long printerId) {
        this.protocol = protocol;
        this.formatters = formatters;
        this.deviceConfiguration = deviceConfiguration;
        this.billConfiguration = deviceConfiguration.pos.printerConfiguration.getPrintedBillConfiguration();
        // The column count comes from the printer given by printerId, while buildHeader picks its
        // logo handling from the bill printer, so the two may refer to different devices.
        this.columns = deviceConfiguration.pos.printerConfiguration.getPrinter(printerId).getColumns();
    }

    /**
     * The receipt contains, in this order: header (logo, header text, top texts, title),
     * date/time, store/POS and slip number, card and balance information, TSE information
     * (or the TSE error), bottom texts and the optional pay terminal receipt.
     */
    private EscPosDocument buildReceipt(final OnlineAccountCharge tx) {
        // The bottom feed comes from the device's special parameter "pos.printer.bottomFeed".
        // Every section is appended into this one document, so text settings left on by one
        // section carry into the next; the builders switch bold, size, font and alignment back
        // before returning.
        final EscPosDocument doc = EscPosDocument.createForProtocol(protocol, deviceConfiguration.specialParamLong("pos.printer.bottomFeed"));
        doc.initialize();
        doc.append(buildHeader());
        doc.append(buildDateSection(tx));
        doc.append(buildBalanceSection(tx));
        doc.append(buildTseSection(tx));
        doc.append(buildFooter());
        doc.append(buildPayTerminalSection(tx));
        doc.cut(false, 0);

        return doc;
    }

    private EscPosDocument buildBalanceSection(OnlineAccountCharge tx) {
        final EscPosDocument s1 = EscPosDocument.create(protocol);

        // Labels are looked up by fixed translation keys; each row is laid out by writeRow across
        // the full column width, and only the new balance row is bold.
        s1.writeRow(billConfiguration.translations.get("L10N_ONLINEACCOUNT_CHARGE_CARDNO"), tx.cardNumber, columns).newLine();
        s1.writeRow(billConfiguration.translations.get("L10N_ONLINEACCOUNT_CHARGE_BALANCE_OLD"), tx.oldBalance, columns).newLine();
        s1.writeRow(billConfiguration.translations.get("L10N_ONLINEACCOUNT_CHARGE_AMOUNT"), tx.chargeAmount, columns).newLine();
        s1.setBoldOn().writeRow(billConfiguration.translations.get("L10N_ONLINEACCOUNT_CHARGE_BALANCE_NEW"), tx.newBalance, columns).setBoldOff().newLine();

        return s1;
    }


    private EscPosDocument buildHeader() {
        final EscPosDocument s1 = EscPosDocument.create(protocol);

        s1.alignCenter();
        // The logo handling depends on the bill printer's protocol, not on the protocol field.
        // Without a bill printer only a blank line is written; an unknown protocol prints the
        // prepared bitmap only when a logo is configured.
        if (deviceConfiguration.pos.printerConfiguration.getBillPrinter() == null) {
            // no printer configured, skip header logo completely
            s1.newLine();
        } else if (PrinterConfiguration.PrinterProtocol.ESC_POS == deviceConfiguration.pos.printerConfiguration.getBillPrinter().getPrinterProtocol()) {
            s1.setImageScale('L', '1', EscPosDocument.ImageScaleFactor.NORMAL, EscPosDocument.ImageScaleFactor.NORMAL);
        } else if (PrinterConfiguration.PrinterProtocol.ESC_POS_CLASSIC_NV == deviceConfiguration.pos.printerConfiguration.getBillPrinter().getPrinterProtocol()) {
            s1.printNvBitmap();
        } else { // any other protocol: print the prepared logo bitmap, if a logo is configured
            if (billConfiguration.logo != null) {
                s1.printBitmap(billConfiguration.logoBitmapData, billConfiguration.logoBitmapWidth, billConfiguration.logoBitmapHeight);
            }
        }

        // The header is written bold at double size, then size and bold are reset so the following
        // lines print normally.
        s1.setBoldOn().setCharacterSize(EscPosDocument.CharacterSize.X2, EscPosDocument.CharacterSize.X2).writeText(billConfiguration.header).setCharacterSize(EscPosDocument.CharacterSize.NORMAL, EscPosDocument.CharacterSize.NORMAL).setBoldOff().newLine();
        s1.newLine().newLine();

        // The sub header is skipped when null or only whitespace; otherwise it gets an extra blank
        // line after it.
        if ((billConfiguration.subHeader != null) && (!billConfiguration.subHeader.trim().isEmpty())) {
            s1.writeText(billConfiguration.subHeader).newLine();
            s1.newLine();
        }
        // An empty textTop list prints nothing here.
        for (String line : billConfiguration.textTop) {
            s1.writeText(line).newLine();
        }

        s1.newLine();
        s1.setBoldOn().setCharacterSize(EscPosDocument.CharacterSize.X2, EscPosDocument.CharacterSize.X2).writeText(billConfiguration.translations.get("L10N_ONLINEACCOUNT_CHARGE_TITLE")).setCharacterSize(EscPosDocument.CharacterSize.NORMAL, EscPosDocument.CharacterSize.NORMAL).setBoldOff().newLine().newLine();
        // Left alignment is restored because ESC/POS alignment stays in effect until changed, and
        // the date section expects left-aligned text.
        s1.alignLeft();

        return s1;
    }

    private EscPosDocument buildFooter() {
        final EscPosDocument s1 = EscPosDocument.create(protocol);

        s1.newLine();

        s1.alignCenter();
        // Bottom texts are centered, then alignment goes back to left for the pay terminal
        // section.
        for (String line : billConfiguration.textBottom) {
            s1.writeText(line).newLine();
        }
        s1.alignLeft();
        s1.newLine();

        return s1;
    }

    private EscPosDocument buildPayTerminalSection(OnlineAccountCharge tx) {
        final EscPosDocument doc = EscPosDocument.create(protocol);
        // Returning an empty document lets buildReceipt append this section unconditionally.
        if (tx.customerPayterminalReceipt == null) {
            return doc;
        }
        doc.newLine();
        doc.writeDashes(columns).newLine();
        doc.alignCenter().setCharacterSize(EscPosDocument.CharacterSize.X2, EscPosDocument.CharacterSize.NORMAL).writeText(billConfiguration.translations.get("L10N_BILL_CARD_RECEIVED")).
                newLine().
                alignLeft().
                setCharacterSize(EscPosDocument.CharacterSize.NORMAL, EscPosDocument.CharacterSize.NORMAL).
                newLine();

        // String.split drops trailing empty strings, so "A\nB\n" prints two lines; a "\r\n" line
        // ending leaves the "\r" at the end of each line.
        for (String line : tx.customerPayterminalReceipt.split("\n")) {
            doc.writeText(line).newLine();
        }
        doc.setDefaultLineSpacing();
        doc.writeDashes(columns).newLine();
        return doc;
    }

    private EscPosDocument buildTseSection(OnlineAccountCharge tx) {
        final EscPosDocument s1 = EscPosDocument.create(protocol);
        // An error is printed bold between two dash lines; a missing serial without an error
        // yields an empty section. In both cases no QR code is printed.
        if (tx.tseError != null || tx.tseSerial == null) {
            if (tx.tseError != null) {
                s1.writeDashes(columns).newLine();
                s1.setBoldOn().writeText(tx.tseError).setBoldOff().newLine().writeDashes(columns).newLine();
            }
            return s1; // in any case do not print the QRCode if some error happened
        }
        // These values form the QR code payload, joined with ";" in this order; the counters
        // become text by concatenation, so 42 becomes "42", and a null string becomes "null".
        final String qrcodeVersion = "V0",
                qrcodeClientId = tx.clientId,
                qrcodeProcessType = tx.tseProcessType,
                qrcodeProcessedData = tx.tseProcessData,
                qrcodeSerialNumber = tx.tseTxNo + "",
                qrcodeSingatureCounter = tx.tseSigNo + "",
                qrcodeLogTimeStart = tx.tseStartTime,
                qrcodeLogTimeEnd = tx.tseEndTime,
                qrcodeSignatureAlgorithm = tx.tseAlgo,
                qrcodeLogTimeFormat = tx.tseLogTimeFormat,
                qrcodeSignature = tx.tseSig,
                qrcodePublicKey = tx.tsePubKey;

        s1.writeDashes(columns).newLine();
        // The TSE block uses font B; font A is set again before the closing dash line.
        s1.setFont(EscPosDocument.Font.FONT_B).setBoldOn().writeText("Fiskalinformationen (TSE)").setBoldOff().newLine();
        // The details are written as one comma-separated run, with a line break only after the
        // signature.
        s1.writeText("TSE-TN: ").writeText(tx.tseTxNo + "").writeText(", TSE-Sig: ").writeText(tx.tseSigNo + "").writeText(", ");
        s1.writeText("TSE-ID: ").writeText(tx.tseSerial).writeText(", ");
        s1.writeText("ClientID: ").writeText(tx.clientId).writeText(", POS-Serial: ").writeText(tx.deviceId).writeText(", ");
        s1.writeText("TX-Start: ").writeText(tx.tseStartTime).writeText(", ");
        s1.writeText("TX-End: ").writeText(tx.tseEndTime).writeText(", ");
        s1.writeText("Sig: ").writeText(tx.tseSig).newLine();
        s1.printQrCode(qrcodeVersion + ";" + qrcodeClientId + ";" + qrcodeProcessType + ";" + qrcodeProcessedData + ";" + qrcodeSerialNumber + ";" + qrcodeSingatureCounter + ";" + qrcodeLogTimeStart + ";" + qrcodeLogTimeEnd + ";" + qrcodeSignatureAlgorithm + ";" + qrcodeLogTimeFormat + ";" + qrcodeSignature + ";" + qrcodePublicKey);

        s1.setFont(EscPosDocument.Font.FONT_A).writeDashes(columns).newLine();

        return s1;
    }

    private EscPosDocument buildDateSection(OnlineAccountCharge tx) {
        final EscPosDocument s1 = EscPosDocument.create(protocol);
        // The label and the date are padded together to at least columns/2 characters and then cut
        // to exactly columns/2, so the time always starts at the same column and substring never
        // throws. With 42 columns the cut is at 21 characters, so a long label can shorten the
        // date; with 41 columns integer division gives 20.
        s1.writeText(String.format(this.billConfiguration.translations.get("L10N_BILL_DATE") + ": %-" + columns / 2 + "s", this.formatters.dateFormat.format(tx.timestamp)).substring(0, columns / 2) + this.billConfiguration.translations.get("L10N_BILL_TIME") + ": " + this.formatters.timeFormat.format(tx.timestamp));
        s1.newLine();
        // Same layout as the date line, with the store number padded by %d.
        s1.writeText(String.format(this.billConfiguration.translations.get("L10N_BILL_STORE") + ": %-" + columns / 2 + "d", this.deviceConfiguration.pos.store.number).substring(0, columns / 2) + this.billConfiguration.translations.get("L10N_BILL_POS") + ": " + this.deviceConfiguration.pos.posNumber);
        s1.newLine();
        // The slip number joins tenant, store, POS, compact booking date, shift and charge
        // transaction id with slashes.
        s1.writeText(this.billConfiguration.translations.get("L10N_BILL_SLIP") + ": " + String.format("%d/%d/%d/%s/%d/%d", this.deviceConfiguration.tenantId, this.deviceConfiguration.pos.store.number, this.deviceConfiguration.pos.posNumber, tx.bookingDate.toCompactString(), tx.shiftId, tx.chargeTxId));

        s1.newLine().newLine();

        return s1;
    }


    public byte[] toBytes(final OnlineAccountCharge tx) {
        // The null check runs before any document is built, logging the error and throwing
        // IllegalArgumentException.
        if (tx == null) {
            logger.error("Parameter OnlineAccountCharge cannot be null");
            throw new IllegalArgumentException("Parameter OnlineAccountCharge cannot be null");
        }
        // The receipt is rebuilt from scratch on every call; nothing is cached between charges.
        final byte[] bytes = buildReceipt(tx).toBytes();
        return bytes;
    }


}
