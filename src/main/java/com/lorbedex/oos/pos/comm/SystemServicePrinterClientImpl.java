/*
 * Sends plain text to a separate print service app through a bound-service Messenger. initialize()
 * binds to the service once and waits a second for the connection. The binder then arrives
 * asynchronously and is stored as the messenger. print() wraps the text in an HTML page, adds a
 * few settings and a running message number, and sends it with a reply Messenger that only logs
 * the answer. Call initialize() before print(): print() throws while no messenger has arrived.
 */
package com.lorbedex.oos.pos.comm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lorbedex.oos.comm.common.CommunicationException;
import com.lorbedex.oos.comm.common.SystemServicePrinterClient;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.entity.config.HostConfiguration;

import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class SystemServicePrinterClientImpl implements SystemServicePrinterClient {
    private static final Logger logger = LoggerFactory.getLogger(SystemServicePrinterClientImpl.class);

    /**
     * Null until onServiceConnected runs. initialize() uses it to decide whether to bind, and
     * print() uses it to decide whether it may send.
     */
    private Messenger messenger;
    /**
     * Static, so the numbering is shared by every instance. print() pre-increments it, so the
     * first message carries 2.
     */
    static int messageCount = 1;

    public SystemServicePrinterClientImpl() {

    }

    /**
     * Each call builds a new Messenger on the main looper. Its handler only logs the reply: the
     * whole message, then the "xxx" number and the "status" value, with -9999 standing in when
     * status is absent.
     */
    public static Messenger createReplyMessenger() {
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {

            private final Logger logger = LoggerFactory.getLogger(Handler.Callback.class);

            @Override
            public void handleMessage(Message msg) {
                logger.warn("***CALLBACK***" + msg);
                if (msg != null && msg.getData() != null) {
                    logger.warn(
                            "***CALLBACK*** XXX= " + msg.getData().getInt("xxx") + " : STATUS=" + msg.getData()
                                    .getInt("status", -9999));
                }
            }
        });
        return messenger;
    }

    /**
     * Initializes access to the service provided by the built-in SystemService printer.
     */
    @Override
    public synchronized void initialize() {
        // The check is what makes repeated calls cheap. Once a binder has arrived, later calls
        // only log and return.
        if (messenger == null) {

            logger.info("attemting new connecting to SystemService printer");

            Intent intent = new Intent();
            // The component is named explicitly, so the intent reaches only that one service
            // class.
            intent.setComponent(new ComponentName("de.ccv.payment.printservice",
                                                  "de.ccv.payment.printservice.DirectPrintService"));
            ServiceConnection mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName arg0, IBinder arg1) {

                    logger.info("onServiceConnected now");
                    // Runs on the main thread after bindService, not inside initialize(), so the
                    // field can still be null when initialize() returns.
                    messenger = new Messenger(arg1);
                }

                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                    logger.info("onServiceDisconnected now");
                }
            };
            // Bound through the application context. BIND_AUTO_CREATE starts the service if it is
            // not running.
            PosApplication.getInstance().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

            // give the service connection some time to be established
            try {
                // The fixed one-second wait is the only synchronisation with onServiceConnected.
                // If the binder arrives later, print() throws until it does.
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }

        } else {
            logger.info("reusing existing SystemService printer");
        }
    }

    @Override
    public synchronized void print(HostConfiguration hostConfiguration, String text) {
        logger.info("sendPrintText() " + text.length() + "chars");
        // Fails with SERVICE_NOT_AVAILABLE instead of silently dropping the text.
        if (messenger == null) {
            throw new CommunicationException("system printer service not connected", CommunicationException.Reason.SERVICE_NOT_AVAILABLE);
        }

        // No target handler. what is 1 and both args are 0; the receiving service interprets these
        // values.
        Message msg = Message.obtain(null, 1, 0, 0);

        Bundle bundle = new Bundle();
        // The pre block keeps line breaks and spacing of the text. Margins are 0.55cm left, right
        // and top, with none at the bottom. The text is HTML-escaped, so a "<" in it is printed
        // literally.
        String pb = "<html><head><style>"
                + "@page {"
                + "     margin-left: " + "0.55cm" + ";"
                + "     margin-right: " + "0.55cm" + ";"
                + "     margin-top: " + "0.55cm" + ";"
                + "     margin-bottom: " + "0px" + ";"
                + " }"
                + "</style></head><body><pre>" + TextUtils.htmlEncode(text) + "</pre></body></html>";
        bundle.putString("html", pb);
        // Passed to the service as-is alongside the HTML; their meaning lies with the service.
        bundle.putInt("grey", 50);
        bundle.putBoolean("autoCrop", true);
        // and we help tracing the problematic requests
        bundle.putInt("xxx", ++messageCount);
        msg.setData(bundle);

        // A fresh reply Messenger per message, so each answer is logged with the number it
        // carried.
        msg.replyTo = createReplyMessenger();

        // now enqueue the printer
        try {
            // send() only queues the message with the remote service. A RemoteException is logged
            // and swallowed, so the caller is not told about it.
            messenger.send(msg);
            logger.error("***system printer SENT " + messageCount + " TXT: " + text.replaceAll("\n", "|"));
        } catch (RemoteException e) {
            logger.error("system printer remote exception", e);
        }
    }
}
