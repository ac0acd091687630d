/*
 * Prints a kitchen ticket list in the background. run sends one job for each distinct printer id
 * in the list. Then, if the print service names an announce printer, it stores that id in the list
 * and sends one more job to that printer.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.pos.business.peripheral.PeripheralFailedException;
import com.lorbedex.oos.pos.business.peripheral.PrintService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runnable for background printing of a kitchen ticket list.
 *
 */
public class KitchenTicketPrintRunner implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(KitchenTicketPrintRunner.class);
	KitchenTicketList ticketList;
	PrintService printService;
	
	public KitchenTicketPrintRunner(KitchenTicketList ticketList, PrintService printService) {
		this.ticketList = ticketList;
		this.printService = printService;
	}
	
	@Override
	public void run() {
		// iterate over printers in ticket list
		for (Long printerId : (List<Long>) ticketList.getPrinterIds()) {
			// A failure on one printer is logged, and the loop goes on to the next printer.
			try {
				printService.printJob(ticketList, printerId);
			} catch (PeripheralFailedException e1) {
				logger.error("no printing kitchen ticket", e1);
			}
		}
		
		Long aPrnt = printService.getAnnouncePrinterId();
		// The announce job is sent even when kitchen jobs have failed.
		if (aPrnt != null) {
			ticketList.setAnnouncePrinterId(aPrnt);
			try {
				printService.printJob(ticketList, aPrnt);
			} catch (PeripheralFailedException e) {
				logger.error("no printing accounce ticket", e);
			}
		}
	}

}
