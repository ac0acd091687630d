/*
 * Progress dialog shown by PosAsyncTask. newInstance stores the message resource and the cancel
 * flag in the arguments, and onCreateDialog reads them back, so they survive fragment recreation.
 * A static field tracks the attached instance between onAttach and onDetach; when it is set,
 * dismissSafely dismisses that instance instead of the one it was called on.
 */
package com.lorbedex.oos.pos.app.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import com.lorbedex.oos.android.ui.DialogUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressDialogFragment extends DialogFragment {

    /**
     * Shared by all instances: a second attached dialog overwrites it, and whichever detaches
     * first clears it for both.
     */
    private static ProgressDialogFragment currentInstance = null;

    protected Logger log = LoggerFactory.getLogger(getClass());

    public static ProgressDialogFragment newInstance(int messageResourceId, boolean cancelable) {
        ProgressDialogFragment popup = new ProgressDialogFragment();
        
        Bundle args = new Bundle();
        args.putInt("messageResourceId", messageResourceId);
        args.putBoolean("cancellable", cancelable);
        popup.setArguments(args);
        
        return popup;
    }

    public void dismissSafely() {
        if (currentInstance != null) {
            DialogUtil.dismissFragment(currentInstance);
        } else {
            log.warn("ProgressDialogFragment called while not attached. attempting close anyway.");
            DialogUtil.dismissFragment(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        currentInstance = this;
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int messageResourceId = getArguments().getInt("messageResourceId");
        boolean cancelable = getArguments().getBoolean("cancellable");

        GuardedProgressDialog dialog = new GuardedProgressDialog(getActivity());
        // The same flag governs the back button and touches outside the dialog.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setMessage(getActivity().getText(messageResourceId));
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        currentInstance = null;
    }
}
