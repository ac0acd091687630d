/*
 * Prints arbitrary text on an ESC/POS printer. toBytes rejects null, and buildPlainDocument
 * initializes a document, writes each newline-separated line of the text, adds two blank lines and
 * a cut; the document is then serialized to bytes.
 */
package com.lorbedex.oos.pos.business.peripheral;

import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.peripheral.protocol.EscPosDocument;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.PrintedBillConfiguration;
import com.lorbedex.oos.pos.entity.config.PrinterConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prints plain documents.
 *
 */
public class EscPosPlainPrinter {

    private static Logger logger = LoggerFactory.getLogger(PosEngine.class);

    // Set on constructor
    private final PrinterConfiguration.PrinterProtocol protocol;
    private final PrintedBillConfiguration billConfiguration;

    // Depend on farther parameterization
    private final int columns;

    /**
     * Basic constructor.
     */
    public EscPosPlainPrinter(PrinterConfiguration.PrinterProtocol protocol, //
                              DeviceConfiguration deviceConfiguration, long printerId) {
        // Set from parameters
        this.protocol = protocol;
        billConfiguration = deviceConfiguration.pos.printerConfiguration.getPrintedBillConfiguration();
        columns = deviceConfiguration.pos.printerConfiguration.getPrinter(printerId).getColumns();
    }

    private EscPosDocument buildPlainDocument(PlainPrintable plain) {
        EscPosDocument doc = EscPosDocument.create(protocol);
        doc.initialize();
        // String.split drops trailing empty strings, so blank lines at the end of the text are not
        // printed while blank lines in between are kept; an empty text gives one empty line.
        String[] content = plain.getText().split("\n");
        for (String line: content) {
            doc.writeText(line);
            doc.newLine();
        }
        doc.newLine().newLine().cut(false, 0);
        return doc;
    }

    /**
     * Prints a plain document, line by line.
     * @param plain The plain object to print.
     * @return printable bytes.
     */
    public byte[] toBytes(PlainPrintable plain) {

        // A null printable is logged and rejected before any document is built.
        if (plain == null) {
            logger.error("Parameter plain cannot be null");
            throw new IllegalArgumentException("Parameter plain cannot be null");
        }

        EscPosDocument doc = buildPlainDocument(plain);
        return doc.toBytes();
    }
}
