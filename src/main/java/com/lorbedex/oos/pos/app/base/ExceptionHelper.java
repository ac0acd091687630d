/*
 * Turns exceptions from the communication and POS engine layers into user feedback: string
 * resource ids, log entries, toasts, error dialogs and a vibration. getErrorMessageRes picks a
 * message resource. It first searches the cause chain for a CommunicationException, then checks
 * the exception's own type and reason. showError and showErrorWithAutoTitle pass that resource on
 * to the dialog methods. Every dialog method ends in buildAndShowErrorDialog, which logs the
 * error, appends the exception text to the message and hands off to DialogHelper. The
 * illegal-operation methods log a warning, may show a toast, and then call reportErrorToUi.
 */
package com.lorbedex.oos.pos.app.base;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.lorbedex.oos.android.ui.ErrorUtil;
import com.lorbedex.oos.comm.common.CommunicationException;
import com.lorbedex.oos.comm.common.DeviceConfigurationException;
import com.lorbedex.oos.comm.common.MasterDataException;
import com.lorbedex.oos.comm.common.PairingException;
import com.lorbedex.oos.comm.common.PosClosingException;
import com.lorbedex.oos.comm.common.PosOpeningException;
import com.lorbedex.oos.comm.common.TransactionDataException;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ExceptionHelper {

    private static final Logger logger = LoggerFactory.getLogger(ExceptionHelper.class);



    /**
     * Walks the cause chain recursively and returns the message for the first
     * CommunicationException it finds. It returns null when there is none, or when that
     * exception's reason has no mapping. Finding a CommunicationException ends the search even if
     * its reason is unmapped, so deeper causes are not examined.
     */
    private static Integer resolveCommunicationErrorRes(Throwable throwable) {

        if (throwable instanceof CommunicationException) {
            return communicationErrorRes((CommunicationException) throwable);
        } else if (throwable.getCause() != null) {
            return resolveCommunicationErrorRes(throwable.getCause());
        }
        return null;
    }



    /**
     * Same cause-chain walk, but returns the first CommunicationException itself, or null once
     * getCause() runs out without one.
     */
    public static CommunicationException findCommunicationException(Throwable throwable) {

        if (throwable instanceof CommunicationException) {
            return (CommunicationException) throwable;
        } else if (throwable.getCause() != null) {
            return findCommunicationException(throwable.getCause());
        }
        return null;
    }



    /**
     * Logs at warn level and signals the user only by vibration, with no visible message.
     */
    public static void handleIllegalOperation(Exception e, Context currentActivity) {

        logger.warn("POS engine caused illegal operation exception!", e);

        reportErrorToUi();
    }



    public static void showIllegalOperationToast(IllegalPosOperationException e, int errorMessageId,
                                                 Context currentActivity) {

        logger.warn("POS engine caused illegal operation exception!", e);
        // The text is a string resource looked up through the given context, so that context must
        // not be null.
        Toast.makeText(currentActivity, currentActivity.getResources().getText(errorMessageId), Toast.LENGTH_LONG)
             .show();

        reportErrorToUi();
    }



    public static void showIllegalOperationDialog(Exception e, String errorMessage, Context currentActivity) {

        logger.warn("POS engine caused illegal operation exception!", e);

        // Takes already-resolved text rather than a resource id and shows it as a long toast built
        // by DialogHelper.
        DialogHelper.makeToast(currentActivity, errorMessage, Toast.LENGTH_LONG).show();

        reportErrorToUi();
    }



    public static void reportErrorToUi() {

        // Uses the application instance rather than an activity, so it works when no activity is
        // at hand.
        ErrorUtil.vibrate(PosApplication.getInstance());
    }



    /**
     * Maps three CommunicationException reasons to specific strings. Any other reason returns
     * null, so getErrorMessageRes falls back to its type-based checks.
     */
    private static Integer communicationErrorRes(CommunicationException commException) {

        switch (commException.getReason()) {
            case DEVICE_OFFLINE:
                return R.string.error_device_offline;

            case HOST_NOT_AVAILABLE:
                return R.string.error_portal_host_not_available;

            case SERVICE_NOT_AVAILABLE:
                return R.string.error_portal_service_not_available;

            default:
                // fall out
                break;
        }
        return null;
    }



    /**
     * Returns a string resource id for the exception, or null when nothing matches. Order matters:
     * a mapped CommunicationException anywhere in the cause chain wins over the outer type. For
     * example, a PosOpeningException caused by a DEVICE_OFFLINE CommunicationException yields
     * error_device_offline, not an opening message. The later instanceof checks look only at the
     * exception itself, never at its causes.
     */
    public static Integer getErrorMessageRes(Exception exception) {

        Integer messageRes = null;

        Integer commErrorRes = resolveCommunicationErrorRes(exception);
        if (commErrorRes != null) {
            messageRes = commErrorRes;
        } else if (exception instanceof MasterDataException) {
            MasterDataException masterDataException = (MasterDataException) exception;
            // A MasterDataException with a reason not listed here leaves messageRes null.
            if (masterDataException.getReason() == MasterDataException.Reason.PLU_DOES_NOT_EXIST) {
                messageRes = R.string.error_master_data_plu_does_not_exist;
            } else if (masterDataException.getReason() == MasterDataException.Reason.PLU_WITHOUT_PRODUCT) {
                messageRes = R.string.error_master_data_plu_without_product;
            } else if (masterDataException.getReason() == MasterDataException.Reason.INSUFFICIENT_TAX_DATA) {
                messageRes = R.string.error_master_data_insufficient_tax_data;
            }
        } else if (exception instanceof PairingException) {
            PairingException pairingException = (PairingException) exception;
            messageRes = R.string.pairing_failed_auth_rejected;
        } else if (exception instanceof DeviceConfigurationException) {
            DeviceConfigurationException deviceConfigurationException = (DeviceConfigurationException) exception;
            // Configuration errors and transaction-data errors both get the general title string
            // as their message text.
            messageRes = R.string.error_general_title;
        } else if (exception instanceof PosOpeningException) {
            PosOpeningException posOpeningException = (PosOpeningException) exception;
            if (posOpeningException.getReason() == PosOpeningException.Reason.PORTAL_STATE_MUST_BE_SWITCHED_TO_OPENING) {
                messageRes = R.string.error_pos_opening_portal_state_must_be_switched_to_opening;
            } else if (posOpeningException.getReason()
                  == PosOpeningException.Reason.PORTAL_STATE_MUST_BE_SWITCHED_TO_CLOSED) {
                messageRes = R.string.error_pos_opening_portal_state_must_be_switched_to_closed;
            } else if (posOpeningException.getReason() == PosOpeningException.Reason.ILLEGAL_PORTAL_STATE) {
                messageRes = R.string.error_pos_opening_illegal_portal_state;
            } else if (posOpeningException.getReason() == PosOpeningException.Reason.STILL_CLOSING) {
                messageRes = R.string.error_pos_opening_still_closing_state;
            } else if (posOpeningException.getReason() == PosOpeningException.Reason.FORBIDDEN) {
                messageRes = R.string.error_pos_opening_forbidden;
            } else if (posOpeningException.getReason() == PosOpeningException.Reason.PIN_REQUIRED_AND_INVALID) {
                messageRes = R.string.error_pos_opening_bad_pin;
            } else {
                messageRes = R.string.error_pos_opening_other;
            }
        } else if (exception instanceof PosClosingException) {
            PosClosingException posClosingException = (PosClosingException) exception;
            if (posClosingException.getReason() == PosClosingException.Reason.PENDING_TX) {
                messageRes = R.string.error_pos_closing_pending_tx;
            } else if (posClosingException.getReason() == PosClosingException.Reason.TSE_UNSIGNED_TRANSACTIONS) {
                messageRes = R.string.error_pos_closing_tse_pending_sig;
            } else if (posClosingException.getReason() == PosClosingException.Reason.UNSENT_TRANSACTIONS) {
                messageRes = R.string.error_pos_closing_unsent_tx;
            } else if (posClosingException.getReason() == PosClosingException.Reason.PORTAL_STATE_MUST_BE_SWITCHED_TO_CLOSED) {
                messageRes = R.string.error_pos_closing_portal_state_must_be_switched_to_closed;
            } else if (posClosingException.getReason() == PosClosingException.Reason.FORBIDDEN) {
                messageRes = R.string.error_pos_closing_forbidden;
            } else if (posClosingException.getReason() == PosClosingException.Reason.ILLEGAL_PORTAL_STATE) {
                messageRes = R.string.error_pos_closing_illegal_portal_state;
            } else {
                messageRes = R.string.error_pos_closing_other;
            }
        } else if (exception instanceof TransactionDataException) {
            TransactionDataException transactionDataException = (TransactionDataException) exception;
            messageRes = R.string.error_general_title;
        }
        return messageRes;
    }



    public static void showErrorDialog(Exception exception, int titleRes, int errorMessageRes,
                                       DialogInterface.OnClickListener okActionListener, Context context) {

        // No detail text is passed, so the log entry uses the exception's own message.
        showErrorDialogWithDetail(exception, null, titleRes, errorMessageRes, okActionListener, context);
    }



    public static void showErrorMessage(Exception exception, int errorMessageRes, Context context) {

        showErrorDialogWithDetail(exception, null, R.string.error_general_title, errorMessageRes, null, context);
    }



    public static void showErrorMessageWithListener(Exception exception, int errorMessageRes,
                                                    DialogInterface.OnClickListener okActionListener,
                                                    Context context) {

        showErrorDialogWithDetail(exception, null, R.string.error_general_title, errorMessageRes, okActionListener,
                                  context);
    }



    public static void showErrorDialogWithDetail(Exception exception, String errorDetailMessage, int titleRes,
                                                 int errorMessageRes, DialogInterface.OnClickListener okActionListener,
                                                 Context context) {

        buildAndShowErrorDialog(exception, errorDetailMessage, titleRes, errorMessageRes, okActionListener, context,
                                false);
    }



    /**
     * retry chooses a dialog whose button is labelled open_pos_retry and wired to
     * okActionListener; otherwise a plain message dialog is shown with the same listener.
     */
    public static void buildAndShowErrorDialog(Exception exception, final String errorDetailMessage,
                                               final int titleRes, final int errorMessageRes,
                                               DialogInterface.OnClickListener okActionListener,
                                               Context currentActivity, boolean retry) {

        // Falls back to the application instance, so every public dialog method accepts a null
        // context.
        if (currentActivity == null) {
            currentActivity = PosApplication.getInstance();
        }

        String contentMessage = currentActivity.getString(errorMessageRes);
        // With an exception, errorDetailMessage only replaces the logged text, while the dialog
        // shows the resource message, a new line and the exception message in parentheses. Without
        // an exception, the detail text is both logged and shown in its place. With neither, the
        // dialog shows the resource message alone and nothing is logged.
        if (exception != null) {
            logger.error(errorDetailMessage == null ? exception.getMessage() : errorDetailMessage, exception);
            contentMessage += "\n(" + exception.getMessage() + ")";
        } else if (errorDetailMessage != null) {
            logger.error(errorDetailMessage);
            contentMessage += "\n(" + errorDetailMessage + ")";
        }
        if (retry) {
            DialogHelper.showAlertWithButton(titleRes, contentMessage, okActionListener, currentActivity, R.string
                  .open_pos_retry);
        } else {
            DialogHelper.showMessageText(titleRes, contentMessage, okActionListener, currentActivity);
        }
    }



    public static void showErrorWithDetail(Exception exception, String errorDetailMessage, int errorMessageRes,
                                           Context context) {

        showErrorDialogWithDetail(exception, errorDetailMessage, R.string.error_general_title, errorMessageRes, null,
                                  context);
    }



    /**
     * Error dialog under the general error title, with the message getErrorMessageRes knows for
     * the exception.
     */
    public static void showError(Exception exception, Context context) {

        showErrorWithAutoTitle(exception, R.string.error_general_title, null, context);
    }



    public static void showErrorWithAutoTitle(Exception exception, int titleRes,
                                              DialogInterface.OnClickListener okActionListener, Context context) {

        // Uses the mapped message with the caller's title when one exists; otherwise hands off to
        // showErrorMessageWithListener under the general title.
        Integer autoErrorMessageRes = getErrorMessageRes(exception);
        if (autoErrorMessageRes != null) {
            showErrorDialog(exception, titleRes, autoErrorMessageRes, okActionListener, context);
        } else {
            showErrorMessageWithListener(exception, titleRes, okActionListener, context);
        }
    }
}
