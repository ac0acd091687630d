/*
 * Android screen that shows the state of the TSE and runs maintenance operations on it. onCreate
 * checks that the POS is open, binds the layout and loads the status, and onResume loads it again.
 * Each load runs TseInfoUpdateAsyncTask off the UI thread and writes the returned TseInformation
 * into the text views and button states. Every operation button starts its own async task, and its
 * success callback reloads the status before showing a result message. The injected TseService
 * holds the connection, the simulation flags and the disablement notice that the screen reads and
 * changes.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lorbedex.oos.android.ui.DialogUtil;
import com.lorbedex.oos.android.ui.NotificationUtil;
import com.lorbedex.oos.common.util.DateUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosActivity;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.business.fiscal.TseException;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.comm.fiscal.TseArchiveExportAsyncTask;
import com.lorbedex.oos.pos.comm.fiscal.TseFactoryResetAsyncTask;
import com.lorbedex.oos.pos.comm.fiscal.TseFirmwareUpdateAsyncTask;
import com.lorbedex.oos.pos.comm.fiscal.TseInitializeAsyncTask;
import com.lorbedex.oos.pos.comm.fiscal.TseSelfTestAsyncTask;
import com.lorbedex.oos.pos.comm.fiscal.TseSendInfoToPortalAsyncTask;
import com.lorbedex.oos.pos.comm.fiscal.TseUtil;
import com.lorbedex.oos.pos.entity.TseInformation;

import java.util.Date;

import javax.inject.Inject;

public class TseActivity extends PosActivity {

    @InjectView(R.id.tse_serial) TextView serialText;
    @InjectView(R.id.tse_state) TextView stateText;
    @InjectView(R.id.tse_disablement) TextView disablementText;
    @InjectView(R.id.tse_certificateexpiry) TextView certificateexpiryText;
    @InjectView(R.id.tse_description) TextView descriptionText;
    @InjectView(R.id.tse_nextselftest) TextView nextselftestText;
    @InjectView(R.id.tse_sigfree) TextView sigfreeText;
    @InjectView(R.id.tse_signo) TextView signoText;
    @InjectView(R.id.tse_storagefree) TextView storagefreeText;
    @InjectView(R.id.tse_version) TextView versionText;
    @InjectView(R.id.tse_clientid) TextView clientidText;

    /**
     * Set by TseActivity$$InjectAdapter; all connection checks, simulation flags and disablement
     * reads and writes on this screen go through it.
     */
    @Inject TseService tseService2;

    /**
     * Refreshes the whole screen. It is called on create, on resume, after every finished
     * operation and whenever a simulation toggle changes.
     */
    private void loadTseInfo() {
        if (!tseService2.isConnected()){
            DialogHelper.makeToastFromResource(this, R.string.tse_not_configured, Toast.LENGTH_LONG).show();
            // Without a connection the screen closes, and the return keeps the status task from
            // starting for an activity that is finishing.
            finish();
            return;
        }

        NotificationUtil.cancelNotification(this, 88665);
        // Placeholder text that stays until the task's onSuccess overwrites the state line.
        stateText.setText("please wait");

        TseInfoUpdateAsyncTask task = new TseInfoUpdateAsyncTask(this, getFragmentManager());
        task.setTaskListener(new TaskListener<TseInformation>() {
            @Override
            @SuppressWarnings("deprecation")
            public void onSuccess(final TseInformation data) {

                serialText.setText(data.serial);
                stateText.setText(data.state + " ("+data.stateDetail+")");
                // Only the Ok state is shown in green; every other state, including the Error
                // state built by runTask, is shown in red.
                if (data.state == TseInformation.TseState.Ok)
                    stateText.setTextColor(getResources().getColor(R.color.eh2design_green_bright));
                else
                    stateText.setTextColor(getResources().getColor(R.color.eh2design_red_bright));


                // Both suffixes can be appended, slow first and then defect, and each is added to
                // the text already set above.
                if (tseService2.isSlowSimulation())
                    stateText.setText(stateText.getText().toString()+" [simulateSlowTse]");

                if (tseService2.isDefectSimulation())
                    stateText.setText(stateText.getText().toString()+" [simulateDefectTse]");

                if (tseService2.isDisabled()) {
                    disablementText.setText(tseService2.getDisablementNotice());
                    disablementText.setTextColor(getResources().getColor(R.color.eh2design_blue_bright));
                } else {
                    disablementText.setText("TSE nicht deaktiviert");
                    disablementText.setTextColor(getResources().getColor(android.R.color.black));
                }

                if (data.certificateExpires != null) {
                    // Whole days are counted by integer division of the remaining milliseconds.
                    // For example, 36 hours left gives 129600000/1000/60/60/24 = 1 day, and a
                    // certificate that expired 36 hours ago gives -1.
                    certificateexpiryText.setText("Zertifikat läuft ab: " + DateUtil.formatIsoMillis(data.certificateExpires)+" (in "+ ((data.certificateExpires.getTime()-System.currentTimeMillis())/1000/60/60/24) +" Tagen)");
                } else
                    certificateexpiryText.setText(null);

                descriptionText.setText("Beschreibung: " + data.description);

                if (data.lastNextSelfTestIn != null) {
                    // A self-test time that is now or already past is shown as due now in blue
                    // instead of as a countdown.
                    if ( data.lastNextSelfTestIn.after(new Date())) {
                        // Counts whole hours the same way, so 90 minutes ahead shows 1 hour.
                        nextselftestText.setText("Nächster Selbsttest: " + DateUtil.formatIsoMillis(data.lastNextSelfTestIn) + " (in "+ ((data.lastNextSelfTestIn.getTime()-System.currentTimeMillis())/1000/60/60) +" Stunden)");
                        nextselftestText.setTextColor(getResources().getColor(android.R.color.black));
                    } else {
                        nextselftestText.setText("Nächster Selbsttest: JETZT");
                        nextselftestText.setTextColor(getResources().getColor(R.color.eh2design_blue_bright));
                    }
                } else
                    nextselftestText.setText(null);
                sigfreeText.setText("Freie Signaturen: " + data.lastSignaturesFree);
                signoText.setText("Letzte Signatur: "+ data.lastSigNo);
                storagefreeText.setText("Speicherplatz frei: " + data.lastStorageFree+ "%");
                versionText.setText("Version: " + data.version);
                clientidText.setText("ClientId: " + data.lastClientId);

                // Once a disablement notice is set the disable button stays greyed out, so
                // disableTse can only be reached while the TSE is still enabled.
                ButterKnife.findById(TseActivity.this, R.id.tse_btn_disable).setEnabled(!tseService2.isDisabled());
                // The factory reset button is shown when isDevelopment is true and also when it is
                // null, that is, when the TSE does not report it.
                ButterKnife.findById(TseActivity.this, R.id.tse_btn_factoryreset).setVisibility(data.isDevelopment == null || data.isDevelopment ?View.VISIBLE:View.INVISIBLE);
                ButterKnife.findById(TseActivity.this, R.id.tse_btn_initialize).setEnabled(data.state== TseInformation.TseState.NeedsInitialization);

                // Both simulation toggles are hidden whatever the state, but they are still kept
                // in step with the service flags below.
                ButterKnife.findById(TseActivity.this, R.id.tse_btn_simulateSlowTse).setVisibility(android.view.View.INVISIBLE);
                ButterKnife.findById(TseActivity.this, R.id.tse_btn_simulateDefectTse).setVisibility(android.view.View.INVISIBLE);
                ((CheckBox)ButterKnife.findById(TseActivity.this, R.id.tse_btn_simulateSlowTse)).setChecked(tseService2.isSlowSimulation());
                ((CheckBox)ButterKnife.findById(TseActivity.this, R.id.tse_btn_simulateDefectTse)).setChecked(tseService2.isDefectSimulation());
            }
            @Override
            public void onError(Exception e) {}
        });

        // Results come back through the listener above; onError does nothing, so a failing load
        // leaves the placeholder state text.
        task.execute();

    }

    public void exportArchive() {
        TseArchiveExportAsyncTask task = new TseArchiveExportAsyncTask(this, getFragmentManager());
        task.setTaskListener(new TaskListener<String>() {
            @Override
            public void onSuccess(String errorMessage) {
                // Reloads first, so the status behind the message already reflects the export. A
                // null result means success, and any other string is the error text to show.
                loadTseInfo();
                if (errorMessage == null)
                    DialogHelper.showMessageText(R.string.tse_operation, "TSE Logs-Archiv-Export durchgeführt", null, TseActivity.this);
                else
                    DialogHelper.showMessageText(R.string.tse_operation, "TSE Fehler: " + errorMessage, null, TseActivity.this);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        task.execute();
    }


    public void disableTse() {
        // Asks for confirmation in the unresponsive-TSE dialog. On confirmation it stores the
        // disablement notice, wakes the service worker and reloads, so the disable button greys
        // out and the notice appears.
        DialogUtil.showDialog(TseUtil.createTseUnresponsiveDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                tseService2.setDisablementNotice();
                tseService2.wakeWorker();
                loadTseInfo();
            }
        }), this);
    }


    public void factoryReset() {
        // The reset task is created only inside the confirmation callback, so cancelling the
        // dialog leaves the TSE untouched.
        DialogHelper.showAlert(R.string.tse_operation, "DEV-TSE auf Werkseinstellungen zurücksetzen?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            TseFactoryResetAsyncTask task = new TseFactoryResetAsyncTask(TseActivity.this, getFragmentManager());
            task.setTaskListener(new TaskListener<String>() {
                @Override
                public void onSuccess(String errorMessage) {
                    loadTseInfo();
                    if (errorMessage == null)
                        DialogHelper.showMessageText(R.string.tse_operation, "TSE wurde auf Werkseinstellungen zurückgesetzt", null, TseActivity.this);
                    else
                        DialogHelper.showMessageText(R.string.tse_operation, "TSE Fehler: " + errorMessage, null, TseActivity.this);

                }

                @Override
                public void onError(Exception e) {
                }
            });
            task.execute();
    }}, this);
}

    public void firmwareUpdate() {
        // Starts the update only after the user confirms this warning. Unlike the other operations
        // it also reports failures, by showing the exception text in onError.
        DialogHelper.showAlert(R.string.tse_operation, "ACHTUNG: Bitte stören oder unterbrechen Sie den Firmware-Update nicht. " +
                "Bitte stellen Sie eine stabile Stromversorgung sicher. Sie führen die Operation auf eigenes Risiko durch. " +
                "Nach Abschluss des Updates kann ggf ein Neustart des Geräts nötig sein. \n\nWollen Sie die Firmware-Update-Operation starten?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                TseFirmwareUpdateAsyncTask task = new TseFirmwareUpdateAsyncTask(TseActivity.this, getFragmentManager());
                task.setTaskListener(new TaskListener<String>() {
                    @Override
                    public void onSuccess(String updateInfo) {
                        loadTseInfo();
                        // updateInfo is shown as it comes, whether it reports success or a
                        // problem.
                        DialogHelper.showMessageText(R.string.tse_operation, "Firmware-Upgrade: " + updateInfo, null, TseActivity.this);
                    }

                    @Override
                    public void onError(Exception e) {
                        DialogHelper.showMessageText(R.string.tse_operation, "Firmware-Upgrade: " + e, null, TseActivity.this);
                    }
                });
                task.execute();
            }}, this);
    }



    public void initializeTse() {
        // Runs without confirmation; the button is only enabled while the TSE reports
        // NeedsInitialization.
        TseInitializeAsyncTask task = new TseInitializeAsyncTask(this, getFragmentManager());
        task.setTaskListener(new TaskListener<String>() {
            @Override
            public void onSuccess(String errorMessage) {
                loadTseInfo();
                if (errorMessage == null)
                    DialogHelper.showMessageText(R.string.tse_operation, "TSE wurde in Betrieb genommen", null, TseActivity.this);
                else
                    DialogHelper.showMessageText(R.string.tse_operation, "TSE Fehler: " + errorMessage, null, TseActivity.this);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        task.execute();
    }

    public void runSelfTest() {
        // Same flow as the other operations: a null result means the self-test ran, any other
        // string is shown as an error, and the status is reloaded in both cases.
        TseSelfTestAsyncTask task = new TseSelfTestAsyncTask(this, getFragmentManager());
        task.setTaskListener(new TaskListener<String>() {
            @Override
            public void onSuccess(String errorMessage) {
                loadTseInfo();
                if (errorMessage == null)
                    DialogHelper.showMessageText(R.string.tse_operation, "TSE Selbsttest durchgeführt", null, TseActivity.this);
                else
                    DialogHelper.showMessageText(R.string.tse_operation, "TSE Fehler: " + errorMessage, null, TseActivity.this);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        task.execute();
    }

    public void setSimulateDefect(boolean value) {
        // Changes the flag in the service first, so the reload that follows shows the matching
        // suffix and checkbox state.
        tseService2.setDefectSimulation(value);
        loadTseInfo();
    }


    public void setSimulateSlow(boolean value) {
        tseService2.setSlowSimulation(value);
        loadTseInfo();
    }

    public void reload() {
        loadTseInfo();
    }

    public void sendToPortal() {
        // No listener is set, so sending to the portal neither reloads the status nor shows a
        // result message here.
        TseSendInfoToPortalAsyncTask task = new TseSendInfoToPortalAsyncTask(this, getFragmentManager());
        task.execute();
    }

    @Override
    public void onBackPressed() {
        // Leaves the screen directly with finish.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the POS is not open, the closed-POS screen opens instead and this one finishes
        // before any layout or view binding. Returning here keeps loadTseInfo from touching views
        // that were never bound.
        if (!posManager.isOpen()) {
            startActivity(new Intent(this, ClosePosActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_tse);
        // Must follow setContentView, because TseActivity$$ViewInjector looks the views up in the
        // layout that is now set and attaches the button listeners.
        ButterKnife.inject(this);

        // Android calls onResume after onCreate, so on first start the status is loaded twice.
        loadTseInfo();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.only_back_menu, menu);

        MenuItem item = menu.findItem(R.id.action_back_to_pos);
        // The back button sits in the menu item's action view, so it needs its own click listener;
        // this listener finishes the activity.
        Button backToPosButton = (Button) item.getActionView().findViewById(R.id.menu_button_backToPOS_button);
        TypefaceHolder.applyTypeface(backToPosButton);
        backToPosButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadTseInfo();

    }

    /**
     * Static nested task, so it holds no reference to the activity; its TseService comes from its
     * own injection adapter, not from the activity.
     */
    public static class TseInfoUpdateAsyncTask extends PosAsyncTask<Void,Void,TseInformation> {
        @Inject TseService tseService;

        public TseInfoUpdateAsyncTask(final Context context, final FragmentManager fragmentManager) {
            super(context, fragmentManager);
        }

        @Override
        protected TseInformation runTask() {
            // A TseException does not fail the task; it is turned into a TseInformation in the
            // Error state with a no-connection detail, so onSuccess still draws the screen with a
            // red state line.
            try {
                return tseService.getInformation();
            } catch (TseException te) {
                TseInformation i = new TseInformation();
                i.state = TseInformation.TseState.Error;
                i.stateDetail = "Keine Verbindung zur TSE";
                return i;
            }
        }
    }

}
