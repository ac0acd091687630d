/*
 * Renders a product report as ESC/POS bytes. toBytes rejects null, then buildReport initializes a
 * document with the configured bottom feed and appends four separately built parts in order: the
 * bill header with the report title, the product name, one section per spec, and the bottom texts,
 * followed by a cut. Spec descriptions are wrapped to the printer's column width by wrapText.
 */
package com.lorbedex.oos.pos.business.peripheral;

import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.engine.ProductReport;
import com.lorbedex.oos.pos.business.peripheral.protocol.EscPosDocument;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.PrintedBillConfiguration;
import com.lorbedex.oos.pos.entity.config.PrinterConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.lorbedex.oos.pos.business.peripheral.protocol.EscPosDocument.CharacterSize.NORMAL;
import static com.lorbedex.oos.pos.business.peripheral.protocol.EscPosDocument.CharacterSize.X2;

/**
 * Prints a {@link ProductReport} object.
 *
 */
public class EscPosProductReportPrinter {

    private static Logger logger = LoggerFactory.getLogger(PosEngine.class);

    // Set on constructor
    private final PrinterConfiguration.PrinterProtocol protocol;
    private final PrintedBillConfiguration billConfiguration;

    // Depend on farther parameterization
    private final int columns;
    /**
     * Read once from pos.printer.bottomFeed and passed to the report document in buildReport.
     */
    private final Long bottomFeed;

    /**
     * Basic constructor.
     */
    public EscPosProductReportPrinter(PrinterConfiguration.PrinterProtocol protocol,
                                      DeviceConfiguration deviceConfiguration, long printerId) {
        // Set from parameters
        this.protocol = protocol;
        billConfiguration = deviceConfiguration.pos.printerConfiguration.getPrintedBillConfiguration();
        columns = deviceConfiguration.pos.printerConfiguration.getPrinter(printerId).getColumns();

        // Read printer-specific parameters
        bottomFeed = deviceConfiguration.specialParamLong("pos.printer.bottomFeed");
    }

    /**
     * Reuses the printed bill header, optional sub-header and top texts, then the report title,
     * all centered; alignment returns to left so the appended parts start left-aligned.
     */
    private EscPosDocument buildHeader() {
        EscPosDocument doc = EscPosDocument.create(protocol);
        doc.alignCenter();

        // write header
        doc.setBoldOn().setCharacterSize(X2, X2).writeText(billConfiguration.header)
                .setCharacterSize(NORMAL, NORMAL).setBoldOff().newLine();
        doc.newLine().newLine();

        // write subHeader
        if (billConfiguration.subHeader != null && !billConfiguration.subHeader.trim().isEmpty()) {
            doc.writeText(billConfiguration.subHeader).newLine();
            doc.newLine();
        }

        // write top text
        for (String text : billConfiguration.textTop) {
            doc.writeText(text).newLine();
        }

        // write product report before description
        doc.newLine().setBoldOn().setCharacterSize(X2,X2)
                .writeText(billConfiguration.translations.get("L10N_REPORT_TYPE_PRODUCT_REPORT"))
                .setCharacterSize(NORMAL, NORMAL).setBoldOff().newLine().newLine();

        doc.alignLeft();
        return doc;
    }

    private EscPosDocument buildFooter() {
        EscPosDocument doc = EscPosDocument.create(protocol);
        doc.newLine();
        doc.alignCenter();
        for (String text : billConfiguration.textBottom) {
            doc.writeText(text).newLine();
        }

        doc.alignLeft();
        doc.newLine();
        return doc;
    }

    private EscPosDocument buildSpecs(ProductReport productReport) {
        EscPosDocument doc = EscPosDocument.create(protocol);
        for (ProductReport.ProductSpec productSpec : productReport.specs) {
            String header;
            // Only allergen and ingredient specs have a heading; any other type aborts the whole
            // report with an exception.
            switch (productSpec.type) {
                case ALLERGENES:
                    header = billConfiguration.translations.get("L10N_REPORT_ALLERGENES");
                    break;
                case INGREDIENTS:
                    header = billConfiguration.translations.get("L10N_REPORT_INGREDIENTS");
                    break;
                default:
                    throw new IllegalArgumentException("ProductSpecType " + productSpec.type + " is not supported by the EscPos product report printer");
            }
            doc.setBoldOn().writeText(header).setBoldOff();
            doc.newLine().newLine();
            // Descriptions are split on both \n and \r\n so each source line is wrapped on its
            // own.
            String[] lines = productSpec.description.split("\\r?\\n");
            for (String line : lines) {
                // wrap each line
                doc.append(wrapText(line, true));
                doc.newLine();
            }
            doc.newLine().newLine();
        }
        doc.newLine();
        return doc;
    }

    private EscPosDocument buildProductName(ProductReport productReport) {
        EscPosDocument doc = EscPosDocument.create(protocol);

        doc.alignCenter();

        // write product name
        doc.setBoldOn().setCharacterSize(X2, X2).writeText(productReport.productName)
                .setCharacterSize(NORMAL, NORMAL).setBoldOff().newLine();
        doc.newLine().newLine();

        doc.alignLeft();
        return doc;
    }

    private EscPosDocument buildReport(ProductReport productReport) {
        EscPosDocument doc = EscPosDocument.createForProtocol(protocol, bottomFeed);
        doc.initialize();

        doc.append(buildHeader());
        doc.append(buildProductName(productReport));
        doc.append(buildSpecs(productReport));
        doc.append(buildFooter());

        doc.cut(false, 0);
        return doc;
    }

    /**
     * Breaks text into lines at most columns wide at the last space that fits, skipping spaces at
     * line starts. With 10 columns, "aaa bbbb cccc" finds the space at index 8, writes "aaa bbbb",
     * then writes "cccc" as the open last line. A null text gives an empty document.
     */
    private EscPosDocument wrapText(String text, boolean hardWrap) {
        EscPosDocument doc = EscPosDocument.create(protocol);

        if (text == null) {
            return doc;
        }

        final int size = text.length();
        int pos = 0;
        while (pos < size) {
            if (text.charAt(pos) == ' ') {
                // skip leading spaces of each line
                pos++;
                continue;
            }
            // Once the rest fits on one line the loop ends, and the rest is written after it.
            if (size - pos <= columns) {
                break;
            }
            // last index of space in (max length + 1) substring
            int lastSpace = text.lastIndexOf(' ', pos + columns);
            if (lastSpace >= pos) {
                // print line up to the space
                doc.writeText(text.substring(pos, lastSpace));
                doc.newLine();
                pos = lastSpace + 1;
            }
            else {
                // A word longer than the width is cut at the column limit when hard wrap is on, so
                // "abcdefghijklmno" with 10 columns becomes "abcdefghij" and "klmno"; otherwise
                // the word runs on to the next space.
                if (hardWrap) {
                    // hard wrap
                    doc.writeText(text.substring(pos, pos + columns));
                    doc.newLine();
                    pos = pos + columns;
                }
                else {
                    // not hard wrap - regular text write for first word, which is longer than allowed
                    int firstSpace = text.indexOf(' ', pos + columns);
                    if (firstSpace >= 0) {
                        doc.writeText(text.substring(pos, firstSpace));
                        doc.newLine();
                        pos = firstSpace + 1;
                    }
                    else {
                        // only one word for line
                        doc.writeText(text.substring(pos));
                        pos = size;
                    }
                }
            }
        }
        // write last line without newline, as the empty line needs to be written by the caller
        doc.writeText(text.substring(pos));
        return doc;
    }

    /**
     * Converts the given {@link ProductReport} to ESC/POS sequence.
     *
     * @param productReport The productReport to print
     * @return Byte array with the esc/pos commands.
     */
    public byte[] toBytes(ProductReport productReport) {

        // A null report is logged and rejected before any document is built.
        if (productReport == null) {
            logger.error("Parameter productReport cannot be null");
            throw new IllegalArgumentException("Parameter productReport cannot be null");
        }

        EscPosDocument doc = buildReport(productReport);
        return doc.toBytes();
    }
}
