/*
 * Base for the parts of the payment screen. Each handler gets a logger named after its concrete
 * class and holds the activity from attachActivity until detachActivity. It may override the
 * bill-changed and bill-settled hooks, which do nothing by default.
 */
package com.lorbedex.oos.pos.app.payment;

import android.app.Activity;

import com.lorbedex.oos.pos.business.engine.Bill;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PaymentComponentHandler
{
    protected Logger logger;
    protected Activity activity;

    protected PaymentComponentHandler()
    {
        this.logger = LoggerFactory.getLogger(getClass());
    }

    public void detachActivity()
    {
        activity = null;
    }

    public void attachActivity(Bill bill, Activity src)
    {
        activity = src;
    }

    /**
     * bill has changed
     */
    public void onBillChanged(Bill bill)
    {

    }

    /**
     * bill for slotNumber has been settled
     */
    public void onBillSettled(Bill bill, Integer slotNumber)
    {

    }
}
