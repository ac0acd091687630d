/*
 * Turns printable objects into ESC/POS bytes per printer and hands them to the print queue, and
 * separately writes ready-made bytes straight to a printer. printJob expands the target printer
 * into a list that adds copy-to targets from the device configuration. printToPrinters then
 * renders the printable once for each configured printer and enqueues the result. sendRawData
 * picks a channel from the printer's communication type for that one call. All collaborators
 * arrive by field injection, so the fields are null until the injector has filled them.
 */
package com.lorbedex.oos.pos.business.peripheral;

import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.CashierReport;
import com.lorbedex.oos.pos.business.engine.ExpensesReceipt;
import com.lorbedex.oos.pos.business.engine.KitchenTicketList;
import com.lorbedex.oos.pos.business.engine.OnlineAccountCharge;
import com.lorbedex.oos.pos.business.engine.PickupTicket;
import com.lorbedex.oos.pos.business.engine.PrintQueueService;
import com.lorbedex.oos.pos.business.engine.ProductReport;
import com.lorbedex.oos.pos.business.engine.SalesReport;
import com.lorbedex.oos.pos.business.engine.TablePositions;
import com.lorbedex.oos.pos.business.engine.WaiterReport;
import com.lorbedex.oos.pos.business.peripheral.communication.BluetoothPrinterCommunicationStrategy;
import com.lorbedex.oos.pos.business.peripheral.communication.CommunicationStrategy;
import com.lorbedex.oos.pos.business.peripheral.communication.FilesystemCommunicationStrategy;
import com.lorbedex.oos.pos.business.peripheral.communication.RawSocketCommunicationStrategy;
import com.lorbedex.oos.pos.business.peripheral.communication.SystemServicePrinterCommunicationStrategy;
import com.lorbedex.oos.pos.business.peripheral.communication.UsbPrinterCommunicationStrategy;
import com.lorbedex.oos.pos.business.peripheral.protocol.EscPosExecutor;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.HostConfiguration;
import com.lorbedex.oos.pos.entity.config.PrinterConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a service that just gets data from POS Services and prints that data.
 */
@Singleton
public class PrintService {
    private static Logger logger = LoggerFactory.getLogger(PrintService.class);

    @Inject
    ConfigManager configManager;

    @Inject
    PrintQueueService printQueueService;

    /**
     * The three injected strategies act as templates: sendRawData never sends through them
     * directly but asks each for a copy bound to the printer's host configuration.
     */
    @Inject
    BluetoothPrinterCommunicationStrategy bluetoothStrategy;

    @Inject
    UsbPrinterCommunicationStrategy usbStrategy;

    @Inject
    SystemServicePrinterCommunicationStrategy systemServiceStrategy;

    public PrintService() {
    }

    /**
     * The list is raw and each element is cast to Long, so any other element type throws
     * ClassCastException. Rendering happens per printer because protocol and printer id feed the
     * renderer, so one printable can yield different bytes per printer. Ids are handled in list
     * order, and the first failure stops the loop before later printers get the job.
     */
    private void printToPrinters(Printable printable, List printerIds) throws PeripheralFailedException {
        for (Object oPrinterId : printerIds) {
            Long printerId = (Long) oPrinterId;

            try {
                // Ids without a configured printer, such as a copy-to target that does not exist,
                // are skipped without an error.
                if (!configManager.hasPrinter(printerId)) {
                    continue;
                }

                DeviceConfiguration deviceConfiguration = configManager.getDeviceConfiguration();

                PrinterConfiguration.PrinterProtocol protocol = deviceConfiguration.pos.printerConfiguration.getPrinter(printerId).getPrinterProtocol();

                byte[] data;
                // The instanceof chain picks one renderer class and method per printable type; a
                // new printable type needs its own branch here or it reaches the
                // IllegalArgumentException below.
                if (printable instanceof Bill) {
                    data = new EscPosBillPrinter(protocol, configManager.getFormatters(), deviceConfiguration, printerId).renderBill((Bill) printable);
                } else if (printable instanceof ExpensesReceipt) {
                    data = new EscPosBillPrinter(protocol, configManager.getFormatters(), deviceConfiguration, printerId).renderExpensesReceipt((ExpensesReceipt) printable);
                } else if (printable instanceof PickupTicket) {
                    data = new EscPosBillPrinter(protocol, configManager.getFormatters(), deviceConfiguration, printerId).renderPickupTicket((PickupTicket) printable);
                } else if (printable instanceof TablePositions) {
                    data = new EscPosBillPrinter(protocol, configManager.getFormatters(), deviceConfiguration, printerId).renderTablePositions((TablePositions) printable);
                } else if (printable instanceof SalesReport) {
                    data = new EscPosSalesReportPrinter(protocol, configManager.getFormatters(), deviceConfiguration, printerId).print((SalesReport) printable);
                } else if (printable instanceof WaiterReport) {
                    data = new EscPosWaiterReportPrinter(protocol, configManager.getFormatters(), deviceConfiguration, printerId).print((WaiterReport) printable);
                } else if (printable instanceof CashierReport) {
                    data = new EscPosCashierReportPrinter(protocol, configManager.getFormatters(), deviceConfiguration, printerId).renderReport((CashierReport) printable);
                } else if (printable instanceof ProductReport) {
                    data = new EscPosProductReportPrinter(protocol, deviceConfiguration, printerId).toBytes((ProductReport) printable);
                } else if (printable instanceof KitchenTicketList) {
                    data = new EscPosKitchenTicketPrinter(protocol, configManager.getFormatters(), deviceConfiguration, printerId).toBytes((KitchenTicketList) printable);
                } else if (printable instanceof KitchenTicketList.CourseCallTicket) {
                    data = new EscPosKitchenTicketPrinter(protocol, configManager.getFormatters(), deviceConfiguration, printerId).buildCourseCallTicket((KitchenTicketList.CourseCallTicket) printable);
                } else if (printable instanceof OnlineAccountCharge) {
                    data = new EscPosChargeOnlineAccountPrinter(protocol, configManager.getFormatters(), deviceConfiguration, printerId).toBytes((OnlineAccountCharge) printable);
                } else if (printable instanceof PlainPrintable) {
                    data = new EscPosPlainPrinter(protocol, deviceConfiguration, printerId).toBytes((PlainPrintable) printable);
                } else {
                    // This is not a PeripheralFailedException, so it bypasses the catch below and
                    // is not logged here.
                    throw new IllegalArgumentException("Unsupported printable type " + printable.getClass().getSimpleName());
                }

                // Bytes go to the queue service rather than to a device; in this class only
                // sendRawData writes to a channel.
                printQueueService.enqueue(printable, data, printerId);
                logger.info("Printable " + printable.getClass().getSimpleName() + " enqueued");
            } catch (PeripheralFailedException e) {
                logger.error("Printing failed " + printable.getClass().getSimpleName() + " on " + "null communication " + e);
                throw e;
            }
        }
    }

    public Long getAnnouncePrinterId() {
        return configManager.getPrinterConfiguration().getAnnouncePrinterId();
    }

    /**
     * Enqueues the printable for the given printer id; copy-to targets configured in pos.printer.copyTo
     * receive it as well.
     */
    public void printJob(Printable printable, Long printerId) throws PeripheralFailedException {
        // The requested printer comes first, so it is rendered and enqueued before any copy
        // target.
        List printerIds = new ArrayList<>();
        printerIds.add(printerId);

        // pos.printer.copyTo holds semicolon-separated source:target pairs. For example, with
        // "1:3;1:4;2:5" and printerId 1, the first two pairs match and the list becomes [1, 3, 4],
        // while the pair for printer 2 is ignored. Duplicates are not removed, so "1:1" would
        // print twice on printer 1.
        String copyTo = configManager.getDeviceConfiguration().specialParam("pos.printer.copyTo");
        if (copyTo != null) {
            try {
                String[] copyPolicies = copyTo.split(";");
                for (String copyPolicy : copyPolicies) {
                    String[] copy = copyPolicy.split(":");

                    // Pairs without exactly one colon, such as "1:3:4" or "1", are ignored. A
                    // source that parses to null never matches because Long.equals(null) is false,
                    // and a target that parses to null is dropped.
                    if (copy.length == 2 && printerId.equals(StringHelper.parseLongSafe(copy[0]))) {
                        Long copyToPrinterId = StringHelper.parseLongSafe(copy[1]);
                        if (copyToPrinterId != null) printerIds.add(copyToPrinterId);
                    }
                }
            } catch (Exception e) {
                logger.error("failed evaluation copyTo '" + copyTo + "'");
            }

            logger.info("print job to " + printerId + " copying to " + StringHelper.joinCollection(printerIds));
        }

        printToPrinters(printable, printerIds);
    }

    /**
     * Print raw escpos data and propagates exceptions on failure.
     */
    public void sendRawData(byte[] data, Long printerId) throws PeripheralFailedException {
        // Declared outside the try so the catch can name the channel in its log message, or log
        // "null communication" when the failure came before a channel was chosen.
        CommunicationStrategy communicationStrategy = null;
        try {
            // An unknown printer id returns without sending and without an error.
            if (!configManager.hasPrinter(printerId)) {
                return;
            }

            DeviceConfiguration deviceConfiguration = configManager.getDeviceConfiguration();

            PrinterConfiguration.Printer printer = deviceConfiguration.pos.printerConfiguration.getPrinter(printerId);
            // File and raw-socket channels are built fresh from the printer entry. Bluetooth, USB
            // and system-service channels are copies of the injected templates bound to the
            // printer's host configuration. Any other communication type throws
            // IllegalArgumentException.
            switch (printer.getCommunicationType()) {
                case FILESYSTEM:
                    communicationStrategy = new FilesystemCommunicationStrategy(new File(printer.getFileName()));
                    break;
                case RAW_SOCKET:
                    HostConfiguration hostConfiguration = printer.getHostConfiguration();
                    // Hostname, port and the maximum timeout in milliseconds all come from the
                    // printer's host configuration.
                    communicationStrategy = new RawSocketCommunicationStrategy(hostConfiguration.getHostname(), hostConfiguration.getPort(), hostConfiguration.getMaxTimeoutInMillis());
                    break;
                case BLUETOOTH:
                    communicationStrategy = bluetoothStrategy.withHostConfiguration(printer.getHostConfiguration());
                    break;
                case USB:
                    communicationStrategy = usbStrategy.withHostConfiguration(printer.getHostConfiguration());
                    break;
                case SYSTEMSERVICE:
                    communicationStrategy = systemServiceStrategy.withHostConfiguration(printer.getHostConfiguration());
                    break;
                default:
                    throw new IllegalArgumentException("Communication strategy " + printer.getCommunicationType() + " is not supported for print jobs");
            }
            new EscPosExecutor(communicationStrategy).print(data);
            logger.info("RAW Printing success on " + communicationStrategy.describe());
        } catch (Exception e) {
            logger.error("RAW Printing failed on " + (communicationStrategy != null ? communicationStrategy.describe() : "null communication") + " " + e);
            throw e;
        }
    }

}
