/*
 * Performs the automatic booking day breakover on loyalty terminals and self-checkout POS devices.
 * schedule registers a daily repeating alarm that starts this service. onHandleIntent then checks
 * the device role, the open state and the booking date, voids any open self-checkout bill, sends
 * pending transactions and settles OPI card payments. Finally it closes the POS, reopens it for
 * today and restarts the application. Exceptions from the close-and-reopen step are queued through
 * recordFailure, and onDestroy turns that queue into a failure notification, or cancels the
 * notification when the queue is empty.
 */
package com.lorbedex.oos.pos.app.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Build;

import com.lorbedex.oos.comm.common.CommunicationException;
import com.lorbedex.oos.common.types.LocalDate;
import com.lorbedex.oos.common.util.DateUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.setup.PosManager;
import com.lorbedex.oos.pos.business.setup.TransactionDataSender;
import com.lorbedex.oos.pos.cardpayment.opi.service.CardPaymentOPIService;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.ClosePosData;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.PosCardPaymentType;
import com.lorbedex.oos.pos.entity.config.PosMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.inject.Inject;

import org.acra.ACRA;
import org.joda.money.BigMoney;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoBreakoverService extends PosIntentService {

    private static final Logger logger = LoggerFactory.getLogger(AutoBreakoverService.class);

    /**
     * Derived from the class name, so it is the same in every run. All failure notifications share
     * it, so a new one replaces the previous one and a success cancels it.
     */
    private static final int notificationId = AutoBreakoverService.class.getName().hashCode();

    @Inject ConfigManager configManager;

    @Inject PosManager posManager;

    @Inject PosEngine posEngine;

    @Inject TransactionDataSender transactionDataSender;

    @Inject CardPaymentOPIService cardPaymentService;

    /**
     * Filled by recordFailure during onHandleIntent and drained in onDestroy.
     */
    private Queue<Exception> failures = new ConcurrentLinkedQueue<Exception>();

    public AutoBreakoverService() {
        super("OOS-AutoBreakover");
    }

    /**
     * Static, so it blocks rescheduling for the life of the process. It turns true only after an
     * alarm is registered, and nothing in this class sets it back.
     */
    private static boolean scheduled = false;

    private void recordFailure(Exception e) {
        logger.error("autobreakover failed", e);
        failures.add(e);
        // Only failures caused by a CommunicationException are sent to ACRA, and only when the
        // reason is neither DEVICE_OFFLINE nor HOST_NOT_AVAILABLE. For example, a close that fails
        // because the host is unavailable is logged and queued but not reported, and a failure
        // with any other kind of cause is also only logged and queued.
        if (e.getCause() != null && e.getCause() instanceof CommunicationException) {
            CommunicationException.Reason reason = ((CommunicationException) e.getCause()).getReason();
            if (reason == CommunicationException.Reason.DEVICE_OFFLINE || reason == CommunicationException.Reason.HOST_NOT_AVAILABLE) {
                logger.error("NOT sending ACRA message for the next million fails here " + reason);
            } else {
                ACRA.getErrorReporter().handleSilentException(new RuntimeException("AutoBreakover failed", e));
            }
        }
    }

    /**
     * breakoverAtMinuteOfDay counts minutes after local midnight. currentBookingDate may be null
     * and decides whether a missed breakover time leads to a run within about a minute.
     */
    public static void schedule(Context context, int breakoverAtMinuteOfDay, LocalDate currentBookingDate) {
        if (scheduled)
            return;
        try {
            Intent i = new Intent(context, AutoBreakoverService.class);

            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flag |= PendingIntent.FLAG_IMMUTABLE;
            }
            // The same service intent and request code 0 yield the same PendingIntent on each
            // call, which lets cancel remove an earlier alarm before the new one is set.
            PendingIntent pi = PendingIntent.getService(context, 0, i, flag);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(pi);

            Calendar targetCal = Calendar.getInstance();
            targetCal.setTimeInMillis(System.currentTimeMillis());
            // The target is today's midnight plus the configured minutes; for example, 90 gives
            // about 01:30 today, and values past 1439 roll into later days through Calendar.add.
            targetCal.set(Calendar.HOUR_OF_DAY, 0);
            targetCal.set(Calendar.MINUTE, 0);
            targetCal.add(Calendar.MINUTE, breakoverAtMinuteOfDay);
            Calendar now = Calendar.getInstance();
            // Catch-up case: when the booking date is missing or not today and the target time has
            // already passed, the first run comes about a minute from now. For example, a booking
            // date of yesterday, a target of 01:30 and a current time of 08:00 give a first run
            // near 08:01.
            if ((currentBookingDate == null || ! currentBookingDate.isSameDate(LocalDate.today())) && targetCal.before(now)) {
                // booking date is behind and the breakover time has passed: run shortly
                targetCal.setTimeInMillis(System.currentTimeMillis());
                targetCal.add(Calendar.MINUTE, 1);
                logger.info("breakover time had already passed. setting to now+1min");
            } else {
                // Reached when the booking date is today or the target is still ahead. For
                // example, a booking date of today, a current time of 08:00 and a target of 01:30
                // move the target to 01:30 tomorrow, and nextInt(600) then adds 0 to 599 whole
                // seconds.
                if (targetCal.before(now)) {
                    // breakover time already passed today, so it is due tomorrow
                    targetCal.add(Calendar.DAY_OF_MONTH, 1);
                }
                // add a random offset of 0 - 600s (10 min)
                targetCal.add(Calendar.MILLISECOND, new Random().nextInt(600) * 1000);
            }

            // trigger daily at the specified time
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
            logger.info("Automatic breakover service (re-)started; breakover time: +{}min {}", breakoverAtMinuteOfDay, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz").format(targetCal.getTime()));
            // Set only after setRepeating returns, so a call that throws leaves it false and a
            // later call tries again.
            scheduled = true;
        } catch (Exception e) {
            // Failures are reported silently to ACRA and are not rethrown to the caller.
            ACRA.getErrorReporter().handleSilentException(new RuntimeException("AutoBreakover service failed", e));
        }
    }

    @Override
    public void onDestroy() {

        Context context = getApplicationContext();
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each queued failure posts a notification under the shared id, so after several failures
        // only the last one stays visible. With an empty queue, any earlier failure notification
        // is removed.
        if (! failures.isEmpty()) {
            Exception e;
            while ((e = failures.poll()) != null) {

                Integer messageRes = ExceptionHelper.getErrorMessageRes(e);
                if (messageRes == null) {
                    messageRes = R.string.breakover_failed;
                }
                Notification notification = new Notification.Builder(context)
                        .setOngoing(false)
                        .setSmallIcon(android.R.drawable.ic_dialog_alert)
                        .setContentTitle(context.getString(R.string.breakover_failed))
                        .setContentText(context.getString(messageRes))
                        .build();

                mNotifyMgr.notify(notificationId, notification);

                logger.warn("Automatic booking day breakover failed", e);
            }
        } else {
            mNotifyMgr.cancel(notificationId);
            logger.info("Automatic booking day breakover succeeded");
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Tags network traffic from this thread with a fixed value so it can be told apart in
        // TrafficStats accounting.
        TrafficStats.setThreadStatsTag(987);
        DeviceConfiguration deviceConfig = configManager.getDeviceConfiguration();
        // Only a loyalty terminal or a POS in SelfCheckoutRetail mode continues; for a loyalty
        // terminal, short-circuit evaluation means deviceConfig.pos is never read.
        if (deviceConfig.role == DeviceConfiguration.Role.LOYALTY_TERMINAL ||
                (deviceConfig.role == DeviceConfiguration.Role.POS &&
                         deviceConfig.pos.posEngineConfiguration.posMode == PosMode.SelfCheckoutRetail
                )) {
            // goon
        } else {
            logger.warn("not executing auto-breakover, since device role=" + configManager.getDeviceConfiguration().role + ". (maybe role change while running)");
            return;
        }

        // nothing to do if the POS is not open
        if (! posManager.isOpen()) {
            logger.info("auto-breakover not needed as " + " posstate is not open");
            return;
        }

        // A default cashier is built when none is active, because localOpen below takes a cashier
        // to reopen the POS.
        Cashier activeCashier = posEngine.getActiveCashier();
        if (activeCashier == null) {
            activeCashier = new Cashier("Standard", "1", null);
        }

        LocalDate currentBookingDate = posManager.getBookingDate();
        // The breakover runs only when a booking date exists and lies on another day; a null date
        // or today's date returns here.
        if (currentBookingDate == null || currentBookingDate.isSameDate(LocalDate.today())) {
            logger.info("Automatic booking day breakover not necessary as currentBookingDate={}", currentBookingDate);
            return;
        }

        // A pending self-checkout bill is resumed, voided and sent before closing. Any failure
        // here is only logged at info level, and the breakover continues.
        if (deviceConfig.role == DeviceConfiguration.Role.POS &&
                deviceConfig.pos.posEngineConfiguration.posMode == PosMode.SelfCheckoutRetail &&
                    posEngine.hasActiveBill()) {
            // self checkout: void the active bill before closing
            try {
                posEngine.resume();
                posEngine.voidBill();
                transactionDataSender.sendNewTransactions();
            } catch (Exception e) {
                logger.info("Automatic booking day breakover failed voiding eactive bill", e);
            }
        }
        try {
            // Sent again in every case, so transactions go out even when the self-checkout branch
            // was skipped or failed; a failure is logged and does not stop the close.
            transactionDataSender.sendNewTransactions();
        } catch (Exception e) {
            logger.info("Automatic booking day breakover sendNewTransactions failed", e);
        }

        // For OPI card payments the terminal is settled before closing. Receipt and printer output
        // lines are collected into reconciliationLog, which is logged on success and on failure.
        if (configManager.getPosEngineConfiguration().cardPaymentType == PosCardPaymentType.OPI) {
            final StringBuilder reconciliationLog = new StringBuilder("OPI Reconsiliation Log " + DateUtil.formatIsoMillis(new Date()) + "\n\n");
            CardPaymentOPIService.TerminalOutputListener recvLogger = new CardPaymentOPIService.TerminalOutputListener() {
                @Override
                public void onCashierDisplay(String[] output) {
                }
                @Override
                public void onReceiptPrinter(String[] output) {
                    for (String line : output) {
                        reconciliationLog.append(line).append("\n");
                    }
                }
                @Override
                public void onPrinter(String[] output) {
                    for (String line : output) {
                        reconciliationLog.append(line).append("\n");
                    }
                }
            };
            try {
                cardPaymentService.addOutputListener(recvLogger);
                cardPaymentService.settle();
                logger.info("Autobreakover OPI Reconciliation:\n" + reconciliationLog.toString());
            } catch (Exception e) {
                logger.error("OPI Reconcilisation during AutoBreakover failed", e);
                logger.info("Autobreakover OPI Reconciliation:\n" + reconciliationLog.toString());
            } finally {
                // Removing the listener in finally keeps it from staying registered after this
                // run, whether settle succeeds or throws.
                cardPaymentService.removeOutputListener(recvLogger);
            }
        }

        try {
            logger.info("Automatic booking day breakover {} to {}", currentBookingDate, LocalDate.today());
            // The drawer amount is the configuration's zero value. The same amount is used for
            // both closing and reopening, with empty maps as the other close data.
            BigMoney cashInDrawer = configManager.getPosEngineConfiguration().zero();
            ClosePosData closeData = new ClosePosData(cashInDrawer, new HashMap(), new HashMap());
            posManager.closePosWithData(closeData);
            // Reopens for today's date with the cashier chosen above, then restarts the
            // application; an exception in any of these steps skips the steps after it.
            posManager.localOpen(LocalDate.today(), activeCashier, cashInDrawer, null);
            PosApplication.restartApplicationFromService(this);
        } catch (Exception e) {
            // The failure is queued for onDestroy, which shows it as a notification.
            recordFailure(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.info("Performing booking day breakover");
        return super.onStartCommand(intent, flags, startId);
    }
}
