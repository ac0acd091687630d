package com.lorbedex.oos.pos.entity.config;

import com.lorbedex.oos.pos.entity.DateTimePersister;
import com.lorbedex.oos.pos.entity.TransactionHeader;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Card receipts for sellers and customers for Buying via a Payterminal
 */
@DatabaseTable(tableName = "payreceipts")
public class PayterminalReceipts {
    @DatabaseField(generatedId = true)
    public Long id;

    /**
     * Id of the Transaction this Receipt belongs to
     */
    @DatabaseField(columnName = "txId", foreign = true, foreignAutoRefresh = true, uniqueCombo = true, canBeNull = false)
    public TransactionHeader txId;

    /**
     * Creation time of the receipt
     */
    @DatabaseField(persisterClass = DateTimePersister.class, canBeNull = true)
    public Date createTime;

    /**
     * Customer receipt (currently containing a complete Base64 Image String of the customer receipt for Payterminals.)
     */
    @DatabaseField(canBeNull = true)
    public String customerContent;


    /**
     * Seller receipt (currently containing a complete Base64 Image String of the seller receipt for Payterminals.)
     */
    @DatabaseField(canBeNull = true)
    public String sellerContent;

    @Override
    public String toString() {
        return "PayterminalReceipts " + id;
    }
}
