/*
 * Maps a queued print job in printqueue_job: raw bytes for one printer, tagged with a type and a
 * booking date, plus a pending flag and the time and status of the last attempt. The booking date
 * is stored as text by LocalDatePersister. created and lastAttempt use ORMLite's default Date
 * handling rather than DateTimePersister. toString leaves out the data bytes.
 */
package com.lorbedex.oos.pos.entity;

import com.lorbedex.oos.common.types.LocalDate;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "printqueue_job")
public class PrintQueueJob {
    @DatabaseField(generatedId = true)
    public Long       id;
    @DatabaseField(canBeNull = false)
    public Date       created;
    @DatabaseField(canBeNull = false)
    public String     type;
    @DatabaseField(canBeNull = false, persisterClass = LocalDatePersister.class)
    public LocalDate  bookingDate;
    @DatabaseField(canBeNull = false)
    public Long       printerId;
    @DatabaseField(canBeNull = false, dataType = DataType.BYTE_ARRAY)
    public byte[]     data;
    @DatabaseField(canBeNull = false)
    public boolean    pending;
    @DatabaseField(canBeNull = true)
    public Date       lastAttempt;
    @DatabaseField(canBeNull = false)
    public String     lastStatus;
 
    @Override
    public String toString() {
        return "PrintQueueJob " + this.id + "[type:" + this.type + ",bookingDate:" + this.bookingDate + ",created:" + this.created + ",printerId:" + this.printerId + ",pending:" + this.pending + ",lastAttempt:" + this.lastAttempt + ",lastStatus:" + this.lastStatus + "]";
    }

}
