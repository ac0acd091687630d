/*
 * Connects the POS engine to Sunmi hardware in two ways: a broadcast receiver forwards scanned
 * barcodes into the engine, and a bound remote service shows the current bill total on the
 * customer display. Callers pair registerScannerReceiver with unregisterScannerReceiver, and
 * bindWoyouService with unbindWoyouService, on the same Context. woyouService stays null until
 * onServiceConnected runs, so sendBillAmountToLcd does nothing before binding completes or after a
 * disconnect.
 */
package com.lorbedex.oos.pos.app.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.lorbedex.oos.pos.business.engine.Bill;
import com.lorbedex.oos.pos.business.engine.PosEngine;

import javax.inject.Inject;

import org.joda.money.BigMoney;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class SunmiConnectionService {
    
    protected Logger logger = LoggerFactory.getLogger(getClass());

    protected IWoyouService woyouService;

    @Inject
    PosEngine posEngine;
    
    public static boolean isSunmiDevice() {
        // Exact, case-sensitive match against the manufacturer string reported by the platform.
        return "SUNMI".equals(Build.MANUFACTURER);
    } 
    
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.info("BroadcastReceiver.onReceive");
            String data = intent.getStringExtra("data");
            // Drops broadcasts that arrive before posEngine is injected, or whose data extra is
            // missing or empty.
            if(posEngine != null && data != null && !data.isEmpty()) {
                posEngine.fireScanReceived(data);
            }
        }
    };

    public void registerScannerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED");

        // From API 26 the flags overload marks the receiver as exported, so it can receive scanner
        // broadcasts sent from outside this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            context.registerReceiver(dataReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(dataReceiver, filter);
        }
    }
    
    
    public void unregisterScannerReceiver(Context context) {
        context.unregisterReceiver(dataReceiver);
    }
    
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            woyouService = IWoyouService.Stub.asInterface(iBinder);
        }
    };

    public void bindWoyouService(Context context) {
        Intent intent = new Intent();
        intent.setPackage("woyou.aidlservice.jiuiv5");
        intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        // Binding happens asynchronously, and woyouService is only set later by serviceConnection.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    
    public void unbindWoyouService(Context context) {
        context.unbindService(serviceConnection);
    }
    
    public void sendBillAmountToLcd() {
        if (woyouService != null) {
            try {
                Bill bill = posEngine.getCurrentBill();
                BigMoney cur = bill != null ? bill.totalGross : null;
                if (cur!=null && !cur.isZero()) {
                    // Sends the plain decimal amount without a currency, so a total of EUR 12.50
                    // is shown as 12.50. No bill, a null total or a zero total clears the display
                    // with an empty string instead.
                    woyouService.sendLcdString(cur.getAmount().toString(), null);
                } else {
                    woyouService.sendLcdString("", null);
                }
            } catch (Exception e) {
                logger.error("failed sending bill amount to sunmi lcd", e);
            }
        }
    }

}
