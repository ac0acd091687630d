/*
 * Background sender that pushes new transactions and reports the outcome as a notification. A
 * repeating alarm set up by scheduleTransactionSending starts this service. Each start runs
 * onHandleIntent, which calls sendNewTransactions and queues any TransactionDataException it
 * throws. When the service is destroyed, onDestroy drains that queue into a failure notification,
 * or cancels the notification when nothing failed.
 */
package com.lorbedex.oos.pos.app.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorbedex.oos.android.ui.NotificationUtil;
import com.lorbedex.oos.comm.common.CommunicationException;
import com.lorbedex.oos.comm.common.TransactionDataException;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.business.setup.TransactionDataSender;

import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionSenderService extends PosIntentService {

    final static private Logger logger = LoggerFactory.getLogger(TransactionSenderService.class);

    @Inject
    TransactionDataSender transactionDataSender;

    /**
     * Filled by onHandleIntent and emptied by onDestroy; polling removes each entry, so a failure
     * is reported only once.
     */
    private Queue<TransactionDataException> failures = new ConcurrentLinkedQueue<>();

    public TransactionSenderService() {
        super("OOS-TransactionSender");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        logger.info("onHandleIntent: sending transactions");

        try {
            transactionDataSender.sendNewTransactions();
        } catch (TransactionDataException e) {
            failures.add(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.info("onStartCommand: sending transactions");
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Process-wide flag: once it is set, later calls are ignored even when they pass a different
     * interval, so the first positive minutes value stays in effect for the life of the process.
     */
    static private boolean restartScheduled = false;

    public static void scheduleTransactionSending(Context context, int minutes) {
        if(minutes <= 0) {
            // do not start
            return;
        }
        
        if(restartScheduled) {
            // already scheduled!
            return;
        }

        restartScheduled = true;
        
        final int PENDING_INTENT_FLAG_IMMUTABLE = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?  PendingIntent.FLAG_IMMUTABLE : 0);
        // Request code 0 together with FLAG_UPDATE_CURRENT yields the same PendingIntent every
        // time, which lets the cancel below remove any alarm set earlier for it.
        PendingIntent mBackgroundIntent = PendingIntent.getService(context, 0, new Intent(context, TransactionSenderService.class), PENDING_INTENT_FLAG_IMMUTABLE| PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(mBackgroundIntent);

        // always set the repeating a little 'off-beat' (up to a sixth of the interval)
        Random random = new Random();
        // With minutes = 10, the first trigger comes 600 minus 0..99 seconds from now (501 to 600
        // s), and the interval is 600 plus 0..99 seconds (600 to 699 s).
        long triggerAtTime = System.currentTimeMillis() + (minutes * 60 - random.nextInt(minutes * 10)) * 1000;
        long intervalMillis = (minutes * 60 + random.nextInt(minutes * 10)) * 1000;

        //Start the service at the desired interval
        alarm.setRepeating(AlarmManager.RTC,
                triggerAtTime,
                intervalMillis,
                mBackgroundIntent);
        logger.info("Transaction sender (re-)started; interval in minutes: {}", minutes);
    }

    /**
     * Derived from the class name, so the same id is used both to show and to cancel the failure
     * notification.
     */
    private static final int notificationId = TransactionSenderService.class.getName().hashCode();
    
    @Override
    public void onDestroy() {
        Context context = getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        if (!failures.isEmpty()) {
            TransactionDataException df;
            // Starts as the generic message and is not reset for each failure, so a later failure
            // without a mapped cause keeps the detail text of the previous one.
            int details = R.string.send_tx_failed;
            while ((df = failures.poll()) != null) {
                
                if(df.getReason() == TransactionDataException.Reason.NESTED && df.getCause() instanceof CommunicationException) {
                    CommunicationException cause = (CommunicationException) df.getCause();
                    switch (cause.getReason()) {
                        case HOST_NOT_AVAILABLE:
                            details = R.string.error_portal_host_not_available;
                            break;
                        case DEVICE_OFFLINE:
                            details = R.string.error_device_offline;
                            break;
                        case SERVICE_NOT_AVAILABLE:
                            details = R.string.error_portal_service_not_available;
                            break;
                    }
                }

                // Every failure uses the same notification id, so each one replaces the previous
                // and the last failure's details stay visible.
                NotificationUtil.showOngoingNotification(context, notificationId, R.string.send_tx_failed, details, "OOS-POS-Notifications", null);
                logger.warn("sending transactions failed", df);
            }
        } else {
            // A run with no failures clears any notification left over from an earlier failed run.
            notificationManager.cancel(notificationId);
            logger.info("transactions sent");
        }

        super.onDestroy();
    }
}
