package com.lorbedex.oos.pos.app.base;

import android.content.Context;

public class TxDatabaseHelper extends DatabaseHelper {

    public static final String DATABASE_NAME = "tx";

    public TxDatabaseHelper(Context context) {

        // Database "tx" at schema version 1 (assets sql/tx/tx-001.sql); the tables come from the
        // entity annotations.
        super(context, DATABASE_NAME, null, 1);
    }
}
