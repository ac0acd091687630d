/*
 * Maps an electronic bill in the ebill table, tied to a transaction header. txId is the only
 * uniqueCombo column, which allows one row per transaction. foreignAutoRefresh loads the full
 * header whenever a row is read.
 */
package com.lorbedex.oos.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "ebill")
public class EBill {
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, uniqueCombo = true, columnName = "txId")
    public TransactionHeader    txId;
    @DatabaseField(generatedId = true)
    public Long                 id; 
    @DatabaseField(canBeNull = false)
    public Long                 key;
    @DatabaseField(canBeNull = false)
    public String               content;
    @DatabaseField(canBeNull = true, persisterClass = DateTimePersister.class)
    public Date                 sentTime;
    
    @Override
    public String toString() {
        // Prints the content length instead of the content itself.
        return "EBill " + this.id + "[content-length:" + this.content.length() + ",sent:" + this.sentTime + "]";
    }

}
