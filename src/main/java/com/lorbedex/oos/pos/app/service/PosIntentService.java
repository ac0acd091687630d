package com.lorbedex.oos.pos.app.service;

import android.app.IntentService;

import com.lorbedex.oos.pos.app.base.PosApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for the app's intent services. Android creates the service, so it injects itself from the
 * application graph in onCreate, before the first onStartCommand/onHandleIntent runs.
 */
public abstract class PosIntentService extends IntentService {

    private static final Logger log = LoggerFactory.getLogger(PosIntentService.class);

    public PosIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log.debug("onCreate: injecting " + getClass().getSimpleName());
        PosApplication.getInstance().getObjectGraph().inject(this);
    }
}
