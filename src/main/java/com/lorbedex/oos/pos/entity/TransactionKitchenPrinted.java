package com.lorbedex.oos.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Entity class to save when a transaction was kitchen printed the last time.
 *
 */
@DatabaseTable(tableName = "transaction_kitchenprinted")
public class TransactionKitchenPrinted {

    /**
     * Entity ID.
     */
    @DatabaseField(generatedId = true)
    public Long id;

    /**
     * ID of printed transaction.
     */
    @DatabaseField(canBeNull = false, unique = true)
    public Long txId;

    /**
     * Time transaction was printed last time.
     */
    @DatabaseField(canBeNull = false, persisterClass = DateTimePersister.class)
    public Date printTime;


    /**
     * Output looks like "TxKitchenPrinted 5[tx:42,printTime:...]". A null id, txId or printTime
     * prints as "null", because string concatenation converts null references instead of throwing.
     */
    @Override
    public String toString() {
        return "TxKitchenPrinted " + this.id + '[' +
                "tx:" + this.txId + ',' +
                "printTime:" + this.printTime +
                ']';
    }
}
