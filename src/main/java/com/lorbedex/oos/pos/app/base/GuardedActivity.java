/*
 * Base activity that ignores the back button and logs every lifecycle callback at info level after
 * delegating to the framework. Subclasses that need normal back navigation call superBackPressed,
 * which bypasses the override. The logger is created for the runtime class, so log entries carry
 * the subclass name.
 */
package com.lorbedex.oos.pos.app.base;

import android.app.Activity;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GuardedActivity extends Activity {

    protected Logger logger;



    public GuardedActivity() {

        logger = LoggerFactory.getLogger(getClass());
    }



    /**
     * The only route to the framework's back handling, since onBackPressed here just logs.
     */
    protected void superBackPressed() {

        super.onBackPressed();
    }



    @Override
    public void onBackPressed() {

        logger.warn("Back button pressed but ignored");
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Each callback calls super first, as the framework requires for these methods, and then
        // logs the activity's toString.
        super.onCreate(savedInstanceState);
        logger.info("Activity {}: onCreate() with savedInstanceState {} intent was {}", this, savedInstanceState,
                    getIntent());
    }



    @Override
    protected void onDestroy() {

        super.onDestroy();
        logger.info("Activity {}: onDestroy()", this);
    }



    @Override
    protected void onPause() {

        super.onPause();
        logger.info("Activity {}: onPause()", this);
    }



    @Override
    protected void onRestart() {

        super.onRestart();
        logger.info("Activity {}: onRestart()", this);
    }



    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        logger.info("Activity {}: onRestoreInstanceState() with savedInstanceState {}", this, savedInstanceState);
    }



    @Override
    protected void onResume() {

        super.onResume();
        logger.info("Activity {}: onResume()", this);
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        logger.info("Activity {}: onSaveInstanceState() with instanceState {}", this, outState);
    }



    @Override
    protected void onStart() {

        super.onStart();
        logger.info("Activity {}: onStart()", this);
    }



    @Override
    protected void onStop() {

        super.onStop();
        logger.info("Activity {}: onStop()", this);
    }
}
