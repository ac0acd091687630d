/*
 * Builds toasts and alert dialogs. When the given context is null it falls back to the application
 * instance. When the context cannot host a dialog (an Application, or an Activity that is
 * finishing or destroyed), it shows a long toast instead. The message methods chain down:
 * showMessageFromResource and showMessageWithListener call showMessageResource, which resolves the
 * string and passes it through showMessageText to showDialog. showDialog shows whatever
 * createAlertDialogWithTypeface returns unless that is null. The showAlert methods build their own
 * two-button dialog instead.
 */
package com.lorbedex.oos.pos.app.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DialogHelper {

    private static Logger log = LoggerFactory.getLogger(DialogHelper.class);

    /**
     * With a null context, the string comes from the application instance. makeToast then applies
     * the same fallback.
     */
    public static Toast makeToastFromResource(Context context, int resId, int duration) {
        String message = "";
        if (context != null) {
            message = context.getString(resId);
        } else {
            message = PosApplication.getInstance().getString(resId);
        }
        return makeToast(context, message, duration);
    }

    public static Toast makeToast(Context context, String message, int duration) {
        // A null or blank message is logged and shown as "---", so the toast is never empty.
        if (!StringHelper.hasText(message)) {
            log.error("empty toast!");
            message = "---";
        }
        if (context == null) {
            context = PosApplication.getInstance();
        } else {
            // An Activity that is finishing or destroyed is swapped for the application context,
            // so the toast still shows.
            if (context instanceof Activity) {
                Activity act = (Activity) context;
                if (act.isFinishing() || act.isDestroyed()) {
                    context = PosApplication.getInstance();
                }
            }
        }
        log.info("TOAST: " + message);
        Toast toast = Toast.makeText(context, message, duration);
        return toast;
    }

    public static Dialog createAlertDialog(Integer title, String message, DialogInterface.OnClickListener listener,
                                           Context context) {
        Dialog dlg = createAlertDialogWithTypeface(title, message, listener, null, context);
        return dlg;
    }

    /**
     * Returns null whenever a toast is shown in place of a dialog. Callers must check for null
     * before calling show.
     */
    public static Dialog createAlertDialogWithTypeface(Integer title, String message, DialogInterface.OnClickListener listener,
                                                       Typeface typeface, Context context) {
        if (context == null) {
            context = PosApplication.getInstance();
        }
        if (context instanceof Application) {
            // On this fallback a null title is left out of the toast text.
            Toast.makeText(context, (title != null ? context.getString(title) + ": " : "") + message, Toast.LENGTH_LONG).show();
            return null;
        }
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            if (act.isFinishing() || act.isDestroyed()) {
                Toast.makeText(context, (title != null ? context.getString(title) + ": " : "") + message, Toast.LENGTH_LONG).show();
                return null;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog cannot be cancelled, so it closes only through its single OK button. That
        // button then calls the listener.
        builder.setCancelable(false);
        if (title != null) builder.setTitle(title);
        // With a typeface, the message goes into a TextView set as the dialog's view, so the font
        // applies to the message.
        if (typeface == null) {
            builder.setMessage(message);
        }
        else {
            TextView msg = new TextView(context);
            msg.setTypeface(typeface);
            msg.setText(message);
            builder.setView(msg);
        }
        builder.setNeutralButton(R.string.ok, listener);
        return builder.create();
    }

    public static void showAlert(Integer title, String message, DialogInterface.OnClickListener listener, Context context) {
        showAlertWithButton(title, message, listener, context, R.string.ok);
    }

    public static void showAlertWithButton(Integer title, String message, DialogInterface.OnClickListener listener, Context context, int buttonText) {
        showAlertWithButtons(title, message, listener, context, buttonText, null);
    }

    /**
     * On the toast fallbacks the title is unboxed for getString without a null check, so a null
     * title there throws NullPointerException. In the dialog path a null title is simply left out.
     */
    public static void showAlertWithButtons(Integer title, String message, DialogInterface.OnClickListener listener, Context context, int buttonText, DialogInterface.OnClickListener cancelListener) {
        if (context == null) {
            context = PosApplication.getInstance();
        }
        if (context instanceof Application) {
            Toast.makeText(context, context.getString(title) + ": " + message, Toast.LENGTH_LONG).show();
            return;
        }
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            if (act.isFinishing() || act.isDestroyed()) {
                Toast.makeText(context, context.getString(title) + ": " + message, Toast.LENGTH_LONG).show();
                return;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        if (title != null) builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(buttonText,listener);
        // The cancel button always appears. With a null cancelListener, pressing it only dismisses
        // the dialog.
        builder.setNegativeButton(R.string.cancel,cancelListener);
        builder.create().show();
    }

    public static void showMessageFromResource(int title, int message, Context context) {
        showMessageResource(title, message, null, context);

    }

    public static void showMessageWithListener(int message, DialogInterface.OnClickListener listener, Context context) {
        // A null title gives a dialog with no title.
        showMessageResource(null, message, listener, context);
    }

    public static void showMessageResource(Integer title, int message, DialogInterface.OnClickListener listener, Context context) {
        if (context == null) {
            context = PosApplication.getInstance();
        }
        // The context is resolved before getString is called, so a null context does not fail
        // here.
        showMessageText(title, context.getString(message), listener, context);
    }

    public static void showMessageText(Integer title, String message, DialogInterface.OnClickListener listener, Context context) {
        showDialog(title, message, listener, null, context);
    }

    public static void showDialog(Integer title, String message, DialogInterface.OnClickListener listener, Typeface typeface, Context context) {
        Dialog dlg = createAlertDialogWithTypeface(title, message, listener, typeface, context);
        if (dlg != null)
            dlg.show();
    }

    public static void showFullWidthDialog(Integer title, String message, DialogInterface.OnClickListener listener, Context context) {
        Dialog dlg = createAlertDialog(title, message, listener, context);
        // a toast was shown instead of a dialog
        if (dlg == null)
            return;
        // The layout is set before show and the window attributes after it. The final width and
        // height are the display's full pixel size; on a 1280x800 display the dialog becomes
        // 1280x800.
        dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlg.show();
        DisplayMetrics dm = new DisplayMetrics();
        dlg.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dlg.getWindow().getAttributes());
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;
        dlg.getWindow().setAttributes(params);
    }

    public static final void showFormattedToast(int pattern, Object... params) {
        // The pattern resource is formatted with params through the application instance, so no
        // context is needed and it can be called from any thread.
        String text = PosApplication.getInstance().getString(pattern, params);
        DialogHelper.showToastOnMainThread(text);
    }

    public static final void showToastOnMainThread(final String text) {
        // Will execute on UI thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                DialogHelper.makeToast(PosApplication.getInstance(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

}
