/*
 * Pairs this device through a form that takes a pairing key, typed or scanned as a barcode, and a
 * device description. The key field reformats itself into space-separated blocks as the user
 * types. The commit button stays disabled until the field has text. submitPairing strips the
 * spaces and hands an UpdatePairingDataTask to a TaskExecutionFragment kept under a fixed tag. The
 * task's outcome comes back through the TaskListener methods: onSuccess closes the screen, and
 * onError shows a message and re-enables the button. The view fields are set by ButterKnife in
 * onCreate and cleared in onDestroy.
 */
package com.lorbedex.oos.pos.app.setup;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.AboutUtil;
import com.lorbedex.oos.android.ui.DropshadowDynamicUtil;
import com.lorbedex.oos.comm.common.CommunicationException;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.AnyOrientationCaptureActivity;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.TaskExecutionFragment;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.base.UserErrorReportException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class PairingActivity extends PosActivity implements TaskListener<Void> {

    @InjectView(R.id.pairing_app_name)
    TextView pairingAppName;

    @InjectView(R.id.pairing_key_editor)
    EditText pairingKey;

    @InjectView(R.id.pairing_device_description_editor)
    EditText deviceDescription;

    @InjectView(R.id.pairing_error_text)
    TextView pairingFailed;

    @InjectView(R.id.pairing_commit_button)
    Button commitButton;

    @InjectView(R.id.pairing_progressbar)
    ProgressBar progressBar;

    @InjectView(R.id.pair_pos_version_label)
    TextView versionLabel;

    /**
     * Tag under which the task fragment is stored in the fragment manager, so onCreate can find an
     * existing fragment.
     */
    private static String taskExecutionTag = "taskExecution";

    /**
     * Intent extra key. A caller can pass a string resource id here, and onCreate shows that text
     * in the error view at start.
     */
    public static String messageResourceIdExtra = "messageResourceId";

    /**
     * Executes the pairing task in submitPairing. It is either found by tag or newly added in
     * onCreate.
     */
    private TaskExecutionFragment taskFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pairing);
        ButterKnife.inject(this);

        DropshadowDynamicUtil
                .setButtonColor(commitButton, getResources().getColor(R.color.menu_button_bg));

        TypefaceHolder.applyTypeface(pairingAppName);
        TypefaceHolder.applyTypeface(versionLabel, commitButton);

        // If the version lookup throws any exception, it is logged and a fixed text is shown in
        // the label instead.
        String versionName = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception ex) {
            logger.error("failed looking up version ID", ex);
            versionName = "version not found";
        }
        versionLabel.setText(versionName);

        // An existing fragment under the tag is reused, so only one task fragment is ever added
        // per fragment manager.
        taskFragment = (TaskExecutionFragment)getFragmentManager().findFragmentByTag(taskExecutionTag);

        if (taskFragment == null) {
            taskFragment = new TaskExecutionFragment<Void>();
            getFragmentManager().beginTransaction()
                    .add(taskFragment, taskExecutionTag).commit();
        }

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Initial state: no progress is shown, and commit stays off until afterTextChanged sees
        // text.
        progressBar.setVisibility(View.INVISIBLE);
        commitButton.setEnabled(false);

        // -1 means no message id was passed, so the error text is left unchanged.
        if (getIntent().getExtras() != null) {
            int messageRes = getIntent().getExtras()
                    .getInt(messageResourceIdExtra, -1);

            if (messageRes != -1) {
                pairingFailed.setText(getString(messageRes));
            }
        }

        pairingKey.addTextChangedListener(new TextWatcher() {

            // s.insert inside afterTextChanged fires afterTextChanged again. This flag makes that
            // nested call return at once, so the loop does not recurse.
            private boolean isFormatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isFormatting)
                    return;

                // split the key into space separated blocks while typing
                isFormatting = true;
                // Counts non-space characters since the last space. When the fifth one is reached,
                // a space is inserted before it, which makes blocks of four. For example, typing
                // "ABCDE" gives "ABCD E". On each later pass the existing spaces reset the
                // counter, so no extra spaces are added.
                int selectionStartPosition = 0;
                for (int idx = 0; idx < s.length(); idx++) {
                    char current = s.charAt(idx);

                    if (current == ' ') {
                        selectionStartPosition = 0;
                        continue;
                    }

                    selectionStartPosition++;
                    if (selectionStartPosition % 5 == 0) {
                        s.insert(idx, " ");
                    }
                }
                isFormatting = false;

                // A key made only of spaces still enables the button, but getSanitizedPairingKey
                // returns null for it, so submitPairing does nothing.
                commitButton.setEnabled(s.length() > 0);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The error-report item is hidden and the privacy-policy item is shown. A click on that
        // item's action-view button opens the about dialog.
        getMenuInflater().inflate(R.menu.only_portal_about_menu, menu);

        menu.findItem(R.id.action_errorreport).setVisible(false);
        menu.findItem(R.id.action_privacypolicy).setVisible(true);
        final Button button = (Button) menu.findItem(R.id.action_privacypolicy).getActionView().findViewById(R.id.menu_button_privacypolicy);
        TypefaceHolder.applyTypeface(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutUtil.showAboutDialog(PairingActivity.this);
            }
        });

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the injected view fields once the activity is destroyed.
        ButterKnife.reset(this);
    }

    /**
     * Returns null for empty or whitespace-only input. Otherwise it removes every space, including
     * those added by the formatter, so "ABCD EFGH" becomes "ABCDEFGH".
     */
    private String getSanitizedPairingKey() {
        String pairingKeyTxt = pairingKey.getText().toString();

        if (pairingKeyTxt == null || pairingKeyTxt.trim().length() <= 0) {
            return null;
        }

        pairingKeyTxt = pairingKeyTxt.replace(" ", "");
        return pairingKeyTxt;
    }

    /**
     * Setting the text runs the text watcher, so a scanned key is split into blocks and enables
     * commit. Focus then moves to the description.
     */
    @Override
    public void handleScanResult(String scanResult) {
        pairingKey.setText(scanResult);
        deviceDescription.requestFocus();
    }

    /**
     * Starts a ZXing scan in any orientation with a beep and a prompt. The result arrives in
     * onActivityResult.
     */
    @Override
    public void startBarcodeScan() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
        integrator.setBeepEnabled(true);
        integrator.setOrientationLocked(false);
        integrator.setPrompt(getResources().getString(R.string.scan_please_scan_barcode));
        integrator.initiateScan();
    }

    /**
     * Starts from ExceptionHelper's message for the exception. An IllegalArgumentException, or a
     * CommunicationException with reason AUTH_REJECTED, switches it to the auth-rejected text. If
     * no message resolves, send_tx_failed is shown. The button is re-enabled so the user can
     * retry.
     */
    @Override
    public void onError(Exception e) {
        Integer msgResId = ExceptionHelper.getErrorMessageRes(e);

        if (e instanceof IllegalArgumentException) {
            msgResId = R.string.pairing_failed_auth_rejected;
        } else if (e instanceof CommunicationException
                && ((CommunicationException)e).getReason() == CommunicationException.Reason.AUTH_REJECTED) {
            msgResId = R.string.pairing_failed_auth_rejected;
        }

        pairingFailed.setText(msgResId != null ? msgResId.intValue() : R.string.send_tx_failed);

        progressBar.setVisibility(View.INVISIBLE);
        commitButton.setEnabled(true);
    }

    /**
     * Clears any old error first. With a blank key nothing starts. Otherwise commit is disabled
     * and progress shown until onSuccess or onError. The description is passed as typed and may be
     * empty.
     */
    void submitPairing() {

        pairingFailed.setText("");
        String pairingKeyTxt = getSanitizedPairingKey();

        if (pairingKeyTxt != null) {
            commitButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);

            taskFragment.execute(new UpdatePairingDataTask(this, pairingKeyTxt, deviceDescription.getText().toString()));
        }
    }

    public void openPlayStore() {
        try {
            String appPackageName = getPackageName();

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (Exception ex) {
            logger.warn("failed launching play store");
            ExceptionHelper.showError(ex, this);
        }
    }

    /**
     * Closes the screen on success; the button does not need re-enabling.
     */
    @Override
    public void onSuccess(Void result) {
        progressBar.setVisibility(View.INVISIBLE);
        finish();
    }

    /**
     * Handles only the scan request code. A cancelled scan or one with no contents is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (IntentIntegrator.REQUEST_CODE == requestCode) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(
                    requestCode, resultCode, data);
            if (scanResult != null && scanResult.getContents() != null) {
                logger.info("ZXING scan detected '" + scanResult.getContents() + "'");
                handleScanResult(scanResult.getContents());
            }
        }
    }

    /**
     * Back-office and about open their activities, and error report files a report. Any other item
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_backoffice) {

            Intent intent = new Intent(this, BackOfficeActivity.class);
            startActivity(intent);

            return true;

        } else if (id == R.id.action_about) {

            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);

            return true;

        } else if (id == R.id.action_errorreport) {
            UserErrorReportException.report();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
