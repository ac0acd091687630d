/*
 * Describes a set of printers, which of them prints bills and which prints announcements, flags
 * for automatic receipt printing and e-bills, and the printed-bill content. Printers are found by
 * id with a linear scan. The bill and announce getters return null when their id is null or when
 * no printer carries it. Each Printer works out its communication type once, in its constructor,
 * from the host configuration's protocol string.
 */
package com.lorbedex.oos.pos.entity.config;

import java.util.Collection;

public class PrinterConfiguration {


    public enum PrinterProtocol {
        ESC_POS,
        ESC_POS_CLASSIC,
        ESC_POS_CLASSIC_NV,
        ESC_POS_SUNMI,
        PLAIN
    }



    /**
     * The Printer constructor picks one of BLUETOOTH, USB, SYSTEMSERVICE or RAW_SOCKET, and it
     * never picks FILESYSTEM.
     */
    public enum PrinterCommunication{
        FILESYSTEM,
        RAW_SOCKET,
        BLUETOOTH,
        USB,
        SYSTEMSERVICE
    }

    /**
     * This is stored as passed and not copied. getPrinter iterates it, so it must not be null when
     * a lookup runs.
     */
    private final Collection<Printer> printers;
    /**
     * These ids are boxed so that null can mean no bill or announce printer has been chosen.
     */
    private final Long billPrinterId;
    private final Long announcePrinterId;
    private final boolean autoPrintReceipt;
    private final boolean ebill;
    private final PrintedBillConfiguration printedBillConfiguration;

    public enum KitchenPrintMode {
        SINGLE_ITEM,
        MULTI_ITEM,
        SINGLE_TICKET
    }

    public static class Printer {
        public Printer(
                long id,
                PrinterProtocol printerProtocol,
                HostConfiguration hostConfiguration,
                int columns,
                KitchenPrintMode kitchenPrintMode) {
            this.id = id;
            this.printerProtocol = printerProtocol;
            // The match ignores case: only "bt", "usb" and "system" are recognised.
            // Any other value, null included, becomes RAW_SOCKET.
            // hostConfiguration must not be null, or this line throws.
            if ("bt".equalsIgnoreCase(hostConfiguration.getProtocol())) {
                this.communicationType = PrinterCommunication.BLUETOOTH;
            } else if ("usb".equalsIgnoreCase(hostConfiguration.getProtocol())){
                this.communicationType = PrinterCommunication.USB;
            } else if ("system".equalsIgnoreCase(hostConfiguration.getProtocol())){
                this.communicationType = PrinterCommunication.SYSTEMSERVICE;
            }else {
                this.communicationType = PrinterCommunication.RAW_SOCKET;
            }
            // This constructor always leaves fileName null, so getFileName returns null for every
            // Printer built through it.
            this.fileName = null;
            this.hostConfiguration = hostConfiguration;
            this.columns = columns;
            this.kitchenPrintMode = kitchenPrintMode;
        }

        private final long id;
        private final PrinterProtocol printerProtocol;
        private final PrinterCommunication communicationType;
        private final String fileName;
        private final HostConfiguration hostConfiguration;
        private final int columns;

        private final KitchenPrintMode kitchenPrintMode;

        public int getColumns() {
            return columns;
        }

        public PrinterCommunication getCommunicationType() {
            return communicationType;
        }

        public String getFileName() {
            return fileName;
        }

        public HostConfiguration getHostConfiguration() {
            return hostConfiguration;
        }

        public long getId() {
            return id;
        }

        public KitchenPrintMode getKitchenPrintMode() {
            return kitchenPrintMode;
        }

        public PrinterProtocol getPrinterProtocol() {
            return printerProtocol;
        }
    }

    /**
     * The arguments are stored as given, with no checks. The two ids are not matched against the
     * printers collection here, so a later lookup can still come back null.
     */
    public PrinterConfiguration(
        final Collection<Printer> printers,
        final Long billPrinterId,
        final Long announcePrinterId,
        final boolean autoPrintReceipt,
        final boolean ebill,
        final PrintedBillConfiguration printedBillConfiguration
    ) {
        this.printers = printers;
        this.billPrinterId = billPrinterId;
        this.announcePrinterId = announcePrinterId;
        this.autoPrintReceipt = autoPrintReceipt;
        this.ebill = ebill;
        this.printedBillConfiguration = printedBillConfiguration;
    }

    public Printer getAnnouncePrinter() {
        // Returning early is needed here: passing a null Long to getPrinter(long) would unbox it
        // and throw a NullPointerException.
        if (announcePrinterId == null) {
            return null;
        }
        return getPrinter(announcePrinterId);
    }

    public Printer getBillPrinter() {
        if (billPrinterId == null) {
            return null;
        }
        return getPrinter(billPrinterId);
    }

    /**
     * Returns the first printer whose id matches, or null if none does. Example: with printers
     * whose ids are 1, 3 and 3, a printerId of 3 returns the first of the two with id 3, and a
     * printerId of 5 returns null.
     */
    public Printer getPrinter(long printerId) {
        for (Printer printer : printers) {
            if (printer.getId() == printerId) {
                return printer;
            }
        }
        return null;
    }

    public Long getAnnouncePrinterId() {
        return announcePrinterId;
    }

    public Long getBillPrinterId() {
        return billPrinterId;
    }

    public PrintedBillConfiguration getPrintedBillConfiguration() {
        return printedBillConfiguration;
    }

    public Collection<Printer> getPrinters() {
        return printers;
    }

    public boolean isAutoPrintReceipt() {
        return autoPrintReceipt;
    }

    public boolean isEBill() {
        return ebill;
    }
}
