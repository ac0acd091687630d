/*
 * Creates electronic bills for finished transactions and pushes unsent ones to the server.
 * generateEBillCode reuses or creates the stored bill for a transaction, with rendered bill text
 * and a random key. It then starts this intent service, arms a repeating alarm once per instance,
 * fires an engine event and returns the code from exportEBill. Each handled intent, from that call
 * or from the alarm, sends every bill the DAO reports as unsent. A bill is marked sent only after
 * the server call succeeds, so failed bills stay queued for the next run.
 */
package com.lorbedex.oos.pos.app.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;

import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.comm.common.TransactionDataException;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.peripheral.EscPosBillPrinter;
import com.lorbedex.oos.pos.entity.EBill;
import com.lorbedex.oos.pos.entity.TransactionHeader;
import com.lorbedex.oos.pos.persist.common.EBillDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.security.SecureRandom;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * handle ebill creation and sending
 */
public class EBillService extends PosIntentService {

    protected static Logger log = LoggerFactory.getLogger(EBillService.class);
    private static final int notificationId = TransactionSenderService.class.getName().hashCode();

    @Inject
    ConfigManager configManager;

    @Inject
    PosEngine posEngine;

    @Inject
    TransactionHeaderDao transactionHeaderDao;

    @Inject
    EBillDao eBillDao;

    @Inject
    ServerCommunication serverCommunication;

    /**
     * Each new bill gets its key from this generator; the key is any long value, negative ones
     * included.
     */
    Random random = new SecureRandom();

    /**
     * This flag lets scheduleSender arm the alarm only once for each EBillService object.
     */
    private Boolean started = false;

    /**send an ebill: either because it was newly created or because a previous send failed */
    private void sendEBill(EBill eBill){
        // avoid double sending
        if (eBill.sentTime != null) {
            return;
        }

        // sentTime is set and saved only after sendEBill returns. A TransactionDataException
        // leaves the bill unsent for the next run, while any other exception propagates and ends
        // the current loop over unsent bills.
        try {
            serverCommunication.sendEBill(eBill);
            eBill.sentTime = new Date();
            eBillDao.saveEBill(eBill);
            log.info("sent unsent ebill#" + eBill.id);
        } catch (TransactionDataException e) {
            log.error("failed sending ebill", e);
        }

    }

    /** create an ebill for the given transaction id and render bill text into it */
    private EBill createEBill(long transactionId){
        // The special parameter switches every e-bill to the expense-receipt style instead of the
        // normal bill style.
        boolean createExpenseReceipt = configManager.getDeviceConfiguration().specialParamBool("pos.ebill.alwaysExpenceReceipt");
        TransactionHeader transaction = transactionHeaderDao.findById(transactionId);
        log.info("THX#" + transactionId + ": " + transaction);
        EscPosBillPrinter.BillPrintStyle style = createExpenseReceipt ? EscPosBillPrinter.BillPrintStyle.ExpencesReceipt : EscPosBillPrinter.BillPrintStyle.Bill;

        String billText = EscPosBillPrinter.generateStyledBillText(configManager.getFormatters(),
                configManager.getDeviceConfiguration(),
                posEngine.loadBill(transactionId),
                style);
        EBill eBill = new EBill();
        eBill.txId = transaction;
        eBill.content = billText;
        eBill.key = random.nextLong();

        // The bill is saved before it is returned, so findEBill finds it on the next call for the
        // same transaction and no second bill is created.
        eBillDao.saveEBill(eBill);

        return eBill;
    }

    /** collect all ebills that were not send yet and attempt to submit them now */
    private void sendUnsentEBills() {
        List<EBill> eBills = eBillDao.findUnsentEBills();
        log.info(eBills.size() + " unset ebills");

        for (EBill eBill : eBills) {
            log.info("sending unsent ebill#" + eBill.id + " sent=" + eBill.sentTime + " THX=" + eBill.txId);
            sendEBill(eBill);
        }
    }

    /** find an ebill for transaction id (null when not exists) */
    public EBill findEBill(long transactionId) {
        return eBillDao.findEBillByTxId(transactionId);
    }

    public EBillService() {
        super("EBon-Service");
    }

    /** create ebill if needed and return its encoded form */
    public String generateEBillCode(Context context, long transactionId) {
        try {
            // Looking up the bill first means repeated calls for one transaction share one stored
            // bill and one key.
            EBill eBill = findEBill(transactionId);
            if (eBill == null){
                eBill = createEBill(transactionId);
            }

            // Starting the service sends unsent bills right away, in addition to the periodic
            // alarm.
            Intent intent = new Intent(context, EBillService.class);
            context.startService(intent);
            scheduleSender(context);

            String code = encodeEBill(eBill);
            posEngine.fireEBillCreated(transactionId, code);
            return code;

        } catch (Exception e){
            // Any failure returns null. If it happens before fireEBillCreated, no event is fired.
            log.error("generating ebill failed", e);
            return null;
        }

    }


    /** create qr code for given input string */
    public Bitmap createQrCode(String eBillCode){
        try {
            // generate a 200 x 200 QR Code
            BitMatrix bm = new QRCodeWriter().encode(eBillCode, BarcodeFormat.QR_CODE, 200, 200);

            final int WIDTH = bm.getHeight();
            final int HEIGHT = bm.getWidth();

            // Pixel (i, j) is black where the matrix bit is set and white elsewhere, so the 16-bit
            // RGB_565 format holds both colours.
            Bitmap ImageBitmap = Bitmap.createBitmap(HEIGHT, WIDTH, Bitmap.Config.RGB_565);

            for (int i = 0; i < HEIGHT; i++) { // width
                for (int j = 0; j < WIDTH; j++) { // height
                    // set the color
                    ImageBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            return ImageBitmap;
        } catch (Exception e) {
            log.error("failed generating qr for '" + eBillCode + "'", e);
            return null;
        }
    }



    /** start sending ebills to server at certain interval */
    public void scheduleSender(Context context) {
        synchronized (started) {
            // Only the first call on an instance gets past this point; later calls return at once.
            if (started){
                return;
            }
            started = true;
        }

        int interval = 5;

        Intent alarmIntent = new Intent(context, EBillService.class);

        int flag = 0;
        // From API 23 on, the PendingIntent is marked immutable, which newer Android versions
        // require to be stated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | flag);

        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first clears any alarm already set for a matching intent before the new one
        // is armed.
        manager.cancel(pendingIntent);
		/* Repeating every 'interval' minutes */
        manager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 10000, 1000 *60 * interval, pendingIntent);

        log.info("EBill sender started; interval in minutes: {}", interval);
    }

    public String encodeEBill(EBill eBill) {
        return serverCommunication.exportEBill(eBill);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // always send unsent eBills. by this all bills will bubble up when
            // device is online or gets online in the future.
            sendUnsentEBills();
        } catch (Exception e) {
            log.error("failed sending ebill(s)", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.info("sending ebill(s)");
        // Beyond the log line, the base implementation handles the intent, which reaches
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
