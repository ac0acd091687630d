package com.lorbedex.oos.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Entity class for saving, if a transaction was sent or not.
 *
 */
@DatabaseTable(tableName = "transaction_sent")
public class TransactionSent {

    /**
     * Entity ID.
     */
    @DatabaseField(generatedId = true)
    public Long id;

    /**
     * ID of sent transaction.
     */
    @DatabaseField(canBeNull = false, unique = true)
    public Long txId;

    /**
     * Time transaction was sent.
     */
    @DatabaseField(canBeNull = false, persisterClass = DateTimePersister.class)
    public Date sentTime;


    /**
     * Output looks like "TxSent 5[tx:42,sent:...]". Null fields print as "null" through string
     * concatenation, so this never throws.
     */
    @Override
    public String toString() {
        return "TxSent " + this.id + '[' +
                "tx:" + this.txId + ',' +
                "sent:" + this.sentTime +
                ']';
    }
}
