/*
 * Base for dialog fragments that keeps at most one on screen at a time. show claims a static slot
 * under the class lock and ignores the call while another dialog holds it. The slot is released
 * when the holder stops, is dismissed or loses its view, or from outside through
 * clearCurrentDialog and dismissAll. onCreate injects the subclass's fields from the application
 * object graph, and onDestroyView unbinds ButterKnife views.
 */
package com.lorbedex.oos.pos.app.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lorbedex.oos.android.ui.DialogUtil;

import butterknife.ButterKnife;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PosDialogFragment extends DialogFragment {
    protected Logger log = LoggerFactory.getLogger(getClass());
    
    // prevent concurrent dialog displays
    private static PosDialogFragment currentDialog = null;
    
    /**
     * Uses the same lock as show(). Clearing twice is harmless.
     */
    public static void clearCurrentDialog() {
        synchronized (PosDialogFragment.class) {
            currentDialog = null;
        }
    }

    /**
     * The identity check stops a late callback from an old dialog from freeing the slot held by a
     * newer one.
     */
    private void clearCurrentDialogIfSelf() {
        synchronized (PosDialogFragment.class) {
            if (currentDialog == this) {
                currentDialog = null;
            }
        }
    }
    
    /**
     * Dismisses the PosDialogFragment currently shown, if any, and frees the slot for the next.
     */
    public static void dismissAll() {
        PosDialogFragment dialog;
        // The slot is read and cleared under the lock, but the dismiss runs outside it;
        // dismissFragment receives null when no dialog is held.
        synchronized (PosDialogFragment.class) {
            dialog = currentDialog;
            currentDialog = null;
        }
        DialogUtil.dismissFragment(dialog);
    }

    public void hideKeyboard()
    {
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View view = getDialog() != null ? getDialog().getCurrentFocus() : null;
        // There is nothing to hide when the dialog is gone or no view in it has focus.
        if (view == null)
            return;

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void setTitleTextSize(Dialog dialog, int textSize)
    {
        // textSize is a dimension resource id, and its value is applied in pixels.
        TextView title = (TextView)dialog.findViewById(android.R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSize));
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        log.info("onCancel(): " + getClass().getSimpleName());
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log.info("onCreate(): " + getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        // inject dependencies from PosApplication
        PosApplication.getInstance().getObjectGraph().inject(this);
    }
    
    @Override
    public void onDestroyView() {
        log.info("onDestroyView(): " + getClass().getSimpleName());
        super.onDestroyView();
        // unbind all views when discarding fragment dialog
        ButterKnife.reset(this);
        clearCurrentDialogIfSelf();
    }
    
    @Override 
    public void onDetach() {
        log.info("onDetach(): " + getClass().getSimpleName());
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        log.info("onDismiss(): " + getClass().getSimpleName());
        super.onDismiss(dialog);
        clearCurrentDialogIfSelf();
    }

    @Override
    public void onStop() {
        log.info("onStop(): " + getClass().getSimpleName());
        super.onStop();
        clearCurrentDialogIfSelf();
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        log.info("show(" + tag + "): " + getClass().getSimpleName());
        
        synchronized (PosDialogFragment.class) {
            // A refused call returns before super.show, so the fragment is never added and the
            // caller gets no error.
            if (currentDialog != null){
                log.warn("concurrent dialog show() ignored for " + tag);
                return;
            }
            
            // The slot is taken before super.show, so a second show arriving meanwhile finds it
            // occupied.
            currentDialog = this;
        }
        
        super.show(fm, tag);
    }
}
