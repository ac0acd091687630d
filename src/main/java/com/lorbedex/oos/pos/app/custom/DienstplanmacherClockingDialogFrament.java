/*
 * Dialog that reads an NFC tag and books a clock-in or clock-out for it on a time-clock HTTP
 * server. The reader runs between onResume and onPause; each tag it reports is moved onto the UI
 * thread and stored by setScannedTag, which enables the two booking buttons. Each button starts a
 * background task that fills the tag, a type code and the current time into a request URL, sends a
 * GET request and reduces the reply to one line of text. onPostExecute shows that text and puts
 * the dialog back into the waiting-for-scan state.
 */
package com.lorbedex.oos.pos.app.custom;

import android.app.Dialog;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.android.ui.ErrorUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.PosDialogFragment;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.service.EloNfcService;
import com.lorbedex.oos.pos.business.engine.CustomFunctionService;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGetHC4;
import org.apache.http.client.utils.URLEncodedUtilsHC4;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DienstplanmacherClockingDialogFrament extends PosDialogFragment {

    @Inject
    EloNfcService nfcService;

    @InjectView(R.id.clocking_message)
    TextView messageText;
    @InjectView(R.id.clocking_result)
    TextView resultText;
    @InjectView(R.id.clocking_in_button)
    Button inButton;
    @InjectView(R.id.clocking_out_button)
    Button outButton;
    @InjectView(R.id.clocking_close)
    Button closeButton;

    /**
     * Upper-cased tag from the last scan, or null before any scan or after a null report; the
     * booking buttons pass it to the task.
     */
    String scannedTag = null;  

    /** Setting that points the clocking at another time-clock server, e.g. http://127.0.0.1:18090. */
    public static final String TIMECLOCK_URI_PROPERTY = "pos.timeclock.uri";

	public static boolean isCustomFunctionEnabled(CustomFunctionService customFunctionService) {
		return customFunctionService.isTenant82();
	}

    void onMessageClicked() {
    }

    /**
     * Sends the stored tag with type code "K", which is inserted unchanged as the typ parameter of
     * the request.
     */
    void onClockInClicked(View clickedView) {
        clickedView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        new DienplanmacherBookingTask().execute(scannedTag, "K");
    }

    void onClockOutClicked(View clickedView) {
        clickedView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // Same request with type code "G".
        new DienplanmacherBookingTask().execute(scannedTag, "G");
    }

    void onCloseClicked(View clickedView) {
        clickedView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        dismiss();
    }

    /**
     * A non-null tag is upper-cased, shown between arrows and enables both booking buttons; null
     * clears the display and disables them. The views must already be bound, so this can only run
     * after onCreateDialog.
     */
    public void setScannedTag(final String scannedTag) {
        if (scannedTag != null) {
            this.scannedTag = scannedTag.toUpperCase();
            resultText.setText("\u2192 " + this.scannedTag + " \u2190");
            inButton.setEnabled(true);
            outButton.setEnabled(true);
            messageText.setText(R.string.clocking_please_clock);
        } else {
            this.scannedTag = null;
            resultText.setText("");
            inButton.setEnabled(false);
            outButton.setEnabled(false);
            messageText.setText(R.string.clocking_please_scan);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.fragment_dienstplanmacher_clocking);
        ButterKnife.inject(this, dialog);
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(getResources().getText(R.string.clocking));
        setTitleTextSize(dialog, R.dimen.textsize_gen30sp);

        DropshadowDynamicUtil.setButtonColor(inButton, getResources().getColor(R.color.eh2design_green_dimmed));
        DropshadowDynamicUtil.setButtonColor(outButton, getResources().getColor(R.color.eh2design_red_dimmed));

        TypefaceHolder.applyTypeface(inButton, outButton);
        TypefaceHolder.applyTypeface(closeButton);

        // Starts in the waiting state with both buttons disabled, since no tag has been scanned
        // yet.
        messageText.setText(R.string.clocking_please_scan);
        inButton.setEnabled(false);
        outButton.setEnabled(false);

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the start in onResume, so the reader runs only while the dialog is in the
        // foreground.
        nfcService.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        nfcService.start(getActivity());
        nfcService.setReceiver(new EloNfcService.EloNfcTagReceiver() {
            @Override
            public void onTagRead(final String tagHexString) {
                // The reader calls from its polling thread; views may only change on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setScannedTag(tagHexString);
                    }
                });
            }
        });
    }

    /**
     * Runs one booking request off the UI thread; the params are the tag and the type code, and
     * the result is the text to display.
     */
    class DienplanmacherBookingTask extends AsyncTask<String, Void, String> {

        protected Logger logger = LoggerFactory.getLogger(getClass());

        /**
         * Returns the value of the first pair with that name, or null when none matches.
         */
        private String findParamValue(String paramName, List<NameValuePair> params) {
            for (NameValuePair nameValuePair : params) {
                if (nameValuePair.getName().equals(paramName)) {
                    return nameValuePair.getValue();
                }
            }
            return null;
        }

        @Override
        protected String doInBackground(String... params) {
            // The local time uses the pattern yyyy-MM-dd_HH:mm:ss and is URL-encoded later, so
            // each colon is sent as %3A.
            String now = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date());
            String tag = params[0];
            String type = params[1];
            // The base comes from the system property when it is set and from the built-in default
            // otherwise; the XX markers are replaced below.
            String requestUrl = System.getProperty(TIMECLOCK_URI_PROPERTY, "https://timeclock.example") + "/zeiterfassung/getdata.php?table=zeiterfassung&df_name=SCN&df_serial=DEVICE_SERIAL_PLACEHOLDER" +
                    "&barcode=XXCODEXX&typ=XXTYPXX&zeit=XXNOWXX&mandant=zeiterfassung&checksum=CHECKSUM_PLACEHOLDER";
            String responseBody;
            try {
                // Only the time is URL-encoded; the tag and type are inserted as they are.
                String url = requestUrl.replace("XXNOWXX", URLEncoder.encode(now, "utf-8")).replace("XXTYPXX", type).replace("XXCODEXX", tag);
                logger.info("Request: '" + url + "'");
                // Tags this thread's socket traffic for Android's network statistics.
                TrafficStats.setThreadStatsTag(9922);
                HttpGetHC4 request = new HttpGetHC4(url);
                // Try-with-resources closes the response and then the client, also when reading
                // the body throws.
                try (CloseableHttpClient httpClient = HttpClients.createDefault();
                     CloseableHttpResponse response = httpClient.execute(request)) {
                    responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
                }
                logger.info("Result: '" + responseBody + "'");
                // The reply is parsed as form-encoded name=value pairs joined by &.
                List<NameValuePair> responseParams = URLEncodedUtilsHC4.parse(responseBody, Charset.forName("utf-8"));
				if (findParamValue("beep", responseParams) != null) {
					ErrorUtil.vibrate(getActivity());
				}
				// The displayed text prefers message, then status, then the raw body, e.g. the
				// reply status=OK&beep=1 makes the device vibrate and yields OK.
				String message = findParamValue("message", responseParams);
                if (message != null) {
                    responseBody = message;
                } else {
					String status = findParamValue("status", responseParams);
					if (status != null) {
        				responseBody = status;
					} else {
						logger.warn("repsonse with neither status nor message '" + responseBody + "'");
					}
                }
            } catch (Exception e) {
                logger.warn("diensplanmacher network call", e);
                responseBody = "Fehler: "+e;
            }
            return responseBody;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Skips the update when any of these views is null, as it is after the injector's
            // reset.
            if (resultText != null && inButton != null && outButton != null && messageText != null) {
                resultText.setText(result);
                // Both buttons are disabled and the prompt asks for a new scan; scannedTag keeps
                // its value until the next scan replaces it.
                inButton.setEnabled(false);
                outButton.setEnabled(false);
                messageText.setText(R.string.clocking_please_scan);
            }
        }
    }
}
