/*
 * Specialises DatabaseHelper for the ops database, passing the name 'ops' and the
 * ormlite_config_ops raw resource to the shared base.
 */
package com.lorbedex.oos.pos.app.base;

import android.content.Context;

import com.lorbedex.oos.pos.R;

public class OpsDatabaseHelper extends DatabaseHelper {

    public OpsDatabaseHelper(Context context) {

        super(context, "ops", null, 14, R.raw.ormlite_config_ops);
    }
}
