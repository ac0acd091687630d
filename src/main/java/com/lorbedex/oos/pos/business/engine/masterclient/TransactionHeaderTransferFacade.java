/*
 * Copies a TransactionHeader into a plain facade and back again, field by field; it is used as
 * bookedHeader in the master payment and sync responses. Unlike the footer facade, values keep
 * their types: type stays a TransactionType and startTime a Date.
 */
package com.lorbedex.oos.pos.business.engine.masterclient;

import com.lorbedex.oos.pos.entity.TransactionHeader;
import com.lorbedex.oos.pos.entity.TransactionType;

import java.util.Date;

public class TransactionHeaderTransferFacade {

    public Long id;

    public String posVersion;

    public String deviceId;

    public String deviceDescription;

    /**
     * storeNumber, posNumber and shiftId are primitive long here, so they can never be null; a
     * facade built without of holds 0.
     */
    public long storeNumber;

    public long posNumber;

    public TransactionType type;

    public Date startTime;

    public String cashierName;
    public String cashierEmpNo;
    public String bookingDate;
    public long shiftId;

    /**
     * Reads all twelve header fields into a new facade; header must not be null.
     */
    public static TransactionHeaderTransferFacade of(TransactionHeader header) {
        TransactionHeaderTransferFacade facade = new TransactionHeaderTransferFacade();
        facade.id = header.id;
        facade.posVersion = header.posVersion;
        facade.deviceId = header.deviceId;
        facade.deviceDescription = header.deviceDescription;
        facade.storeNumber = header.storeNumber;
        facade.posNumber = header.posNumber;
        facade.type = header.type;
        facade.startTime = header.startTime;
        facade.cashierName = header.cashierName;
        facade.cashierEmpNo = header.cashierEmpNo;
        facade.bookingDate = header.bookingDate;
        facade.shiftId = header.shiftId;
        return facade;
    }

    /**
     * Builds a new header from the same twelve fields, the reverse of of.
     */
    public TransactionHeader toTxHeader() {
        TransactionHeader header = new TransactionHeader();
        header.id = id;
        header.posVersion = posVersion;
        header.deviceId = deviceId;
        header.deviceDescription = deviceDescription;
        header.storeNumber = storeNumber;
        header.posNumber = posNumber;
        header.type = type;
        header.startTime = startTime;
        header.cashierName = cashierName;
        header.cashierEmpNo = cashierEmpNo;
        header.bookingDate = bookingDate;
        header.shiftId = shiftId;
        return header;
    }
}
