/*
 * Shows and dismisses dialogs and dialog fragments only while their activity is alive. Each method
 * returns early and logs at info level when the target is null or the activity is gone, finishing
 * or destroyed. Any exception thrown by show or dismiss is logged as a warning rather than
 * rethrown. Callers can therefore use these methods from any lifecycle state without checking it
 * first.
 */
package com.lorbedex.oos.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DialogUtil {

    private static Logger logger = LoggerFactory.getLogger(DialogUtil.class);

    public static void dismissFragment(DialogFragment fragment) {
        if (fragment == null) {
            return;
        }
        Activity activity = fragment.getActivity();
        // A fragment that is not resumed is also skipped, so a fragment in a paused activity stays
        // on screen.
        if (activity == null || activity.isFinishing() || !fragment.isResumed()) {
            logger.info("skipped dismissing dialogfragment, as activity or dialog no longer active");
            return;
        }
        // Checking isDestroyed separately from isFinishing means the two skip cases are logged
        // with different messages.
        if (!activity.isDestroyed()) {
            try {
                fragment.dismiss();
            } catch (Exception e) {
                logger.warn("failed dismissing dialogfragment", e);
            }
        } else {
            logger.info("skipped dismissing dialogfragment, as activity already destroyed");
        }
    }

    public static void dismissDialog(Dialog dialog, Activity activity) {
        if (dialog == null || activity == null || activity.isFinishing() || !dialog.isShowing()) {
            logger.info("skipped dismissing dialog, as activity or dialog no longer active");
            return;
        }
        if (!activity.isDestroyed()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                logger.warn("failed dismissing dialog", e);
            }
        } else {
            logger.info("skipped dismissing dialog, as activity already destroyed");
        }
    }

    public static void showDialog(Dialog dialog, Activity activity) {
        // Unlike dismissDialog, this has no isShowing check, so a dialog that is already showing
        // is passed on to show.
        if (dialog == null || activity == null || activity.isFinishing()) {
            logger.info("skipped showing dialog, as activity or dialog no longer active");
            return;
        }
        if (!activity.isDestroyed()) {
            try {
                dialog.show();
            } catch (Exception e) {
                logger.warn("failed showing dialog", e);
            }
        } else {
            logger.info("skipped showing dialog, as activity already destroyed");
        }
    }

}
