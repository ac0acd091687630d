/*
 * Forwards selected POS events to the customer display on a dedicated handler thread. The
 * constructor retires any earlier instance and creates the thread without starting it.
 * startSending starts the thread and registers with the dispatcher only when a customer display is
 * configured; until then onEvent ignores every event. Each queued event is sent by a
 * SendPosEventToCustomerDisplayTask run on that thread.
 */
package com.lorbedex.oos.pos.app.event;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.business.engine.PosEngineListener;
import com.lorbedex.oos.pos.business.engine.PosEvent;
import com.lorbedex.oos.pos.business.engine.PosEvent.BillChangedEvent;
import com.lorbedex.oos.pos.business.engine.PosEvent.BillSettledEvent;
import com.lorbedex.oos.pos.business.engine.PosEvent.BillVoidedEvent;
import com.lorbedex.oos.pos.business.engine.PosEvent.EBillCreatedEvent;
import com.lorbedex.oos.pos.business.engine.PosEvent.PaymentSumupRequestedEvent;
import com.lorbedex.oos.pos.business.engine.PosEvent.SlotSwitchedEvent;
import com.lorbedex.oos.pos.comm.NetworkUtils;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * orchestrates sending of pos events to the customer display.
 * 
 */
public class PosEventRemoteBroadcaster implements PosEngineListener {

    private static final Logger logger = LoggerFactory.getLogger(PosEventRemoteBroadcaster.class);

    /* reference for an eventual duplicate instantiation */
    private static PosEventRemoteBroadcaster instance = null;
    @Inject
    PosEngineEventDispatcher eventDispatcher;
    /**
     * Written by startSending or by a newer instance's constructor and read in onEvent on the
     * dispatching thread, hence volatile; null means events are ignored.
     */
    private volatile Handler handler;
    private HandlerThread handlerThread;
    private Context context;
    private DeviceConfiguration deviceConfiguration;
    
    public PosEventRemoteBroadcaster(Context context, DeviceConfiguration deviceConfiguration) {

        // A newer instance takes over: the old one is unregistered and its thread quit, and
        // clearing its handler turns its onEvent into a no-op.
        if (null != instance) {
            // unregister
            instance.eventDispatcher.unregisterListener(instance);
            instance.handlerThread.quit();
            instance.handlerThread = null;
            instance.handler = null;
        }
        PosApplication.getInstance().getObjectGraph().inject(this);
        this.context = context;
        this.deviceConfiguration = deviceConfiguration;
        this.handlerThread = new HandlerThread(PosEventRemoteBroadcaster.class.getSimpleName());

        instance = this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onEvent(final PosEvent event) {

        if (this.handler != null) {
            // Bill changes caused by kitchen printing are not sent.
            if (event instanceof BillChangedEvent && BillChangedEvent.Reason.KITCHEN_PRINTED == ((BillChangedEvent)event).getReason()) {
                logger.info("PosEventRemoteBroadcaster.onEvent({}#{}) suppressing {}", event.getClass().getSimpleName(), event.sequenceNumber, ((BillChangedEvent) event).getReason());
                return;
            }
            // Drops any event still waiting in the queue, so after a burst only the newest is
            // sent; for example, events 7, 8 and 9 arriving while 6 is being sent leave just 9 to
            // send.
            handler.removeMessages(1); // only one message at a time
            logger.info("PosEventRemoteBroadcaster.onEvent({}#{}) sending event", event.getClass().getSimpleName(), event.sequenceNumber);
            handler.sendMessage(handler.obtainMessage(1, event));
        }
    }

    public void startSending() {

        if (deviceConfiguration.pos.customerDisplayConfig != null) {
            /* only if we have a valid CD configuration, send all relevant events to the CD */
            handlerThread.start();
            // getLooper waits until the just-started thread has prepared its looper, so the
            // handler is bound to that thread.
            this.handler = new Handler(handlerThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {

                    // Without a network the event is only logged and dropped, not retried.
                    if (NetworkUtils.isNetworkConnected()) {

                        logger.info("sending message #{} to customer display", ((PosEvent) msg.obj).sequenceNumber);
                        // The task's run is invoked directly on the handler thread rather than
                        // handed to another thread.
                        new SendPosEventToCustomerDisplayTask((PosEvent) msg.obj, context,
                                deviceConfiguration.pos.customerDisplayConfig).run();
                    } else {
                        logger.warn("No network, can't send messages to customer display!");
                    }
                };
            };
            // Registered as a plain listener because this class does not implement
            // ActivityAwarePosEngineListener, so onEvent runs on whichever thread dispatches the
            // event.
            eventDispatcher.registerListener(PosEventRemoteBroadcaster.this, SlotSwitchedEvent.class,
                    BillChangedEvent.class, BillSettledEvent.class, BillVoidedEvent.class, EBillCreatedEvent.class,
                    PaymentSumupRequestedEvent.class);
        }
    };
}
