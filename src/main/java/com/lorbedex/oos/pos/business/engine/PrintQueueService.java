package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.common.types.LocalDate;
import com.lorbedex.oos.pos.business.peripheral.PrintService;
import com.lorbedex.oos.pos.business.peripheral.Printable;
import com.lorbedex.oos.pos.entity.PosControlData;
import com.lorbedex.oos.pos.entity.PrintQueueJob;
import com.lorbedex.oos.pos.persist.common.PosControlDataDao;
import com.lorbedex.oos.pos.persist.common.PrintQueueJobDao;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import dagger.Lazy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Print queue: rendered print data is stored as a pending {@link PrintQueueJob} and sent to its
 * printer by one background worker through {@link PrintService#sendRawData(byte[], Long)}.
 * <p>
 * Jobs are sent oldest first. A job that fails stays pending with the error as its last status,
 * and the later jobs of the same printer wait behind it, so a printer never prints out of order.
 * Jobs of other printers go on. Pending jobs are tried again on every run: after each enqueue,
 * on {@link #processQueue()} and, once {@link #start()} was called, every
 * {@link #RETRY_INTERVAL_SECONDS} seconds.
 * <p>
 * Instances are not singletons; they share the queue through the database and the one worker
 * thread below.
 */
public class PrintQueueService {
	private static final Logger logger = LoggerFactory.getLogger(PrintQueueService.class);

	/**
	 * Seconds between two runs over the pending jobs once the service was started.
	 */
	static final long RETRY_INTERVAL_SECONDS = 60;

	/**
	 * One worker for all instances, so two runs never send the same job twice. It is a daemon
	 * thread and does not keep the process alive.
	 */
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "PrintQueueService");
			thread.setDaemon(true);
			return thread;
		}
	});

	private static boolean started = false;

	@Inject PrintQueueJobDao printQueueJobDao;
	@Inject PosControlDataDao posControlDataDao;
	@Inject Lazy<PrintService> printService;

	/**
	 * The injector calls this constructor and then sets the fields.
	 */
	@Inject
	public PrintQueueService() {
	}

	/**
	 * Stores the data as a pending job for the printer and starts a run over the queue. The job
	 * type is the printable's simple class name; the booking date is the one of the open shift,
	 * or today when no shift has one.
	 */
	public void enqueue(Printable printable, byte[] data, Long printerId) {
		PrintQueueJob job = new PrintQueueJob();
		job.created = new Date();
		job.type = printable.getClass().getSimpleName();
		job.bookingDate = currentBookingDate();
		job.printerId = printerId;
		job.data = data;
		job.pending = true;
		job.lastStatus = "queued";
		printQueueJobDao.savePrintQueueJob(job);
		logger.info("enqueued " + job);

		processQueue();
	}

	/**
	 * Starts the periodic runs over the pending jobs; the first run starts at once. Calling it
	 * again has no further effect.
	 */
	public void start() {
		synchronized (PrintQueueService.class) {
			if (started) {
				return;
			}
			started = true;
		}
		logger.info("print queue started, retry every " + RETRY_INTERVAL_SECONDS + "s");
		worker.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				runQueue();
			}
		}, 0, RETRY_INTERVAL_SECONDS, TimeUnit.SECONDS);
	}

	public boolean hasPendingJobs() {
		return !printQueueJobDao.findPendingPrintQueueJobs().isEmpty();
	}

	/**
	 * Starts a run over the pending jobs on the worker thread and returns at once.
	 */
	public void processQueue() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				runQueue();
			}
		});
	}

	/**
	 * Returns the bytes of the text followed by the data, e.g. for a reprint header.
	 */
	public static byte[] prependText(String text, byte[] data) {
		byte[] textBytes = text.getBytes();
		byte[] result = new byte[textBytes.length + data.length];
		System.arraycopy(textBytes, 0, result, 0, textBytes.length);
		System.arraycopy(data, 0, result, textBytes.length, data.length);
		return result;
	}

	private LocalDate currentBookingDate() {
		PosControlData posControlData = posControlDataDao.getPosControlData();
		if (posControlData != null && posControlData.bookingDate != null) {
			return posControlData.bookingDate;
		}
		return LocalDate.today();
	}

	/**
	 * Sends every pending job, oldest first. Runs on the worker thread only.
	 */
	private void runQueue() {
		try {
			List<PrintQueueJob> jobs = printQueueJobDao.findPendingPrintQueueJobs();
			Set<Long> blockedPrinters = new HashSet<Long>();
			for (PrintQueueJob job : jobs) {
				if (blockedPrinters.contains(job.printerId)) {
					continue;
				}
				// The job may have been changed since the list was read (e.g. set to completed
				// by hand).
				PrintQueueJob current = printQueueJobDao.findPrintQueueJob(job.id);
				if (current == null || !current.pending) {
					continue;
				}
				current.lastAttempt = new Date();
				try {
					printService.get().sendRawData(current.data, current.printerId);
					current.pending = false;
					current.lastStatus = "printed";
					logger.info("printed " + current);
				} catch (Exception e) {
					current.lastStatus = "failed: " + e;
					blockedPrinters.add(current.printerId);
					logger.warn("print queue job " + current.id + " failed on printer " + current.printerId + ": " + e);
				}
				printQueueJobDao.savePrintQueueJob(current);
			}
		} catch (Exception e) {
			// The worker must survive, or the periodic runs would stop.
			logger.error("print queue run failed", e);
		}
	}
}
