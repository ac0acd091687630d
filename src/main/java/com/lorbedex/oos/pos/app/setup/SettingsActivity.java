/*
 * Hosts the POS settings screen and runs its maintenance actions: data cleanup, publishing,
 * configuration and master-data updates, and card-terminal diagnosis, logon, logoff and
 * reconciliation. It also shows diagnostic dialogs for logcat output and attached USB devices.
 * onCreate injects PosEngine and SPaymentService, then finds or adds the retained
 * TaskExecutionFragment. When started with the config-update extra it runs the device
 * configuration update at once, with no settings list or menu; otherwise it shows
 * SettingsFragment. Long actions go through the task fragment, and its listener callbacks restart
 * the application on success.
 */
package com.lorbedex.oos.pos.app.setup;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.lorbedex.oos.android.ui.LogcatUtil;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.GuardedActivity;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.TaskExecutionFragment;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.app.base.TypefaceHolder;
import com.lorbedex.oos.pos.app.service.SPaymentService;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.comm.UsbService;

import javax.inject.Inject;

public class SettingsActivity extends GuardedActivity implements TaskListener<Void>, View.OnClickListener {

    /**
     * Created or recovered in onCreate; every method that starts a task calls it, so none of them
     * may run before onCreate has.
     */
    private TaskExecutionFragment taskFragment;

    /**
     * Tag under which the task fragment is added and later found again, so a retained instance is
     * reused instead of a second one being added.
     */
    public static String taskFragmentTag = "taskExecution";
    /**
     * Name of the boolean intent extra; when true, the activity only updates the device
     * configuration and shows no settings list or menu.
     */
    public static String updateConfigExtra = "updateConfigParam";

    @Inject
    PosEngine posEngine;

    @Inject
    SPaymentService sPaymentService;

    /**
     * A missing extra reads as false, so a plain launch opens the normal settings screen.
     */
    private boolean isConfigUpdateLaunch() {
        return getIntent().getBooleanExtra(updateConfigExtra, false);
    }

    private void resetApplication() {
        PosApplication.restartApplication();
    }

    public void cleanupData() {
        taskFragment.execute(new CleanupDataAsyncTask(this, getFragmentManager(), false));
    }

    public void showLogcat() {
        String logCatData = LogcatUtil.readLogcat();
        DialogHelper.showFullWidthDialog(R.string.display_logcat, logCatData, null, this);
    }

    public void listUsbDevices() {
        // Builds one text report with one block per device: id, vendor and product ids in hex,
        // name, and class, then each interface and its endpoints indented below.
        // Integer.toHexString gives lowercase hex with no leading zeros, so vendor 1027 prints as
        // 0x403.
        StringBuilder deviceData = new StringBuilder();

        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            deviceData.append("Failed accessing system UsbService\n");
        } else {
            deviceData.append("USB Devices:\n");
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                deviceData.append("* ID:");
                deviceData.append(device.getDeviceId());
                deviceData.append("\n");

                deviceData.append("  Vendor:0x");
                deviceData.append(Integer.toHexString(device.getVendorId()));
                deviceData.append(" Product:0x");
                deviceData.append(Integer.toHexString(device.getProductId()));
                deviceData.append("\n");

                deviceData.append("  Name:");
                deviceData.append(device.getDeviceName());

                // Product name, manufacturer and serial number exist on UsbDevice only from API
                // level 21, so older systems skip these lines.
                if (Build.VERSION.SDK_INT >= 21) {
                    String serialNumber = "(no permission to read)";
                    // Reading the serial can throw SecurityException when the app lacks USB
                    // permission for the device; the placeholder text then stays in place.
                    try {
                        serialNumber = device.getSerialNumber();
                    } catch (SecurityException e) {
                        // we have no permission to read the serial number
                    }

                    deviceData.append("\n  Product:");
                    deviceData.append(device.getProductName());

                    deviceData.append("\n  Manufacturer:");
                    deviceData.append(device.getManufacturerName());

                    deviceData.append("\n  Serial:");
                    deviceData.append(serialNumber);
                }

                deviceData.append("\n  Class:");
                deviceData.append(device.getDeviceClass());
                deviceData.append("=");
                // The class is printed as the raw number and then as the name from
                // UsbService.describeInterfaceClass.
                deviceData.append(UsbService.describeInterfaceClass(device.getDeviceClass()));
                deviceData.append("\n");

                // Each interface gets one line, followed by one indented line per endpoint; the
                // trailing newline closes the interface's block.
                for (int i = 0; i < device.getInterfaceCount(); ++i) {
                    UsbInterface usbIfac = device.getInterface(i);

                    deviceData.append("  * Interface=");
                    deviceData.append(i);
                    deviceData.append(" ID=0x" + Integer.toHexString(usbIfac.getId()));

                    deviceData.append(" Class:");
                    deviceData.append(usbIfac.getInterfaceClass());
                    deviceData.append("=");
                    deviceData.append(UsbService.describeInterfaceClass(usbIfac.getInterfaceClass()));

                    if (Build.VERSION.SDK_INT >= 21) {
                        deviceData.append(" Name=");
                        deviceData.append(usbIfac.getName());
                    }

                    for (int ep = 0; ep < usbIfac.getEndpointCount(); ++ep) {
                        UsbEndpoint usbEP = usbIfac.getEndpoint(ep);

                        deviceData.append("\n    * Endpoint=");
                        deviceData.append(ep);

                        deviceData.append(" Direction=");
                        // Any direction other than USB_DIR_IN is printed as OUT.
                        deviceData.append((usbEP.getDirection() == UsbConstants.USB_DIR_IN) ? "IN" : "OUT");

                        deviceData.append(" Type=");
                        // Types outside the four standard transfer types print as UNKNOWN.
                        switch (usbEP.getType()) {
                            case UsbConstants.USB_ENDPOINT_XFER_BULK:
                                deviceData.append("XFER_BULK");
                                break;
                            case UsbConstants.USB_ENDPOINT_XFER_CONTROL:
                                deviceData.append("XFER_CONTROL");
                                break;
                            case UsbConstants.USB_ENDPOINT_XFER_INT:
                                deviceData.append("XFER_INT");
                                break;
                            case UsbConstants.USB_ENDPOINT_XFER_ISOC:
                                deviceData.append("XFER_ISOC");
                                break;
                            default:
                                deviceData.append("UNKNOWN");
                                break;
                        }
                    }

                    deviceData.append("\n");
                }
            }

            DialogHelper.showMessageText(R.string.list_usb_devices, deviceData.toString(), null, this);
        }
    }

    public void runOpiTerminalDiagnosis() {
        taskFragment.execute(new OpiTerminalDiagnosisAsyncTask(this, getFragmentManager()));
    }

    public void opiTerminalLogonLogoff(boolean logon) {
        taskFragment.execute(new OpiTerminalLogonLogoffAsyncTask(this, getFragmentManager(), logon));
    }

    public void runOpiReconciliation() {
        // OPI terminals reconcile through a background task and SPayment through the payment
        // service. With neither card payment mode active, nothing happens.
        if (posEngine.isOpiCardPayment()) {
            taskFragment.execute(new OpiTerminalReconciliationAsyncTask(this, getFragmentManager()));
        } else if (posEngine.isSPaymentCardPayment()) {
            sPaymentService.startReconciliation(this);
        }
    }

    public void publishData() {
        taskFragment.execute(new PublishDataAsyncTask(this, getFragmentManager(), true));
    }

    @Override
    public void onSuccess(Void result) {
        // Every success reported to this listener restarts the whole application, whichever task
        // finished.
        resetApplication();
    }

    public void updateDeviceConfiguration() {
        taskFragment.execute(new UpdateDeviceConfigurationAsyncTask(this, getFragmentManager(), false));
    }

    public void updateMasterData() {
        taskFragment.execute(new UpdateMasterDataAsyncTask(this, getFragmentManager(), false));
    }

    @Override
    public void onError(Exception exception) {
        // In config-update mode there is no settings screen to return to, so a failed update
        // closes the activity; otherwise it stays open.
        if (isConfigUpdateLaunch()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result, whatever its request code, is passed together with that code to
        // SPaymentService.onReconciliationResult.
        sPaymentService.onReconciliationResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onClick(View view) {
        // The only click listener registered here is the back-to-POS button from the options menu,
        // so any click closes the settings.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection comes first so posEngine and sPaymentService are set before any menu action or
        // task can use them.
        PosApplication.getInstance().getObjectGraph().inject(this);

        taskFragment = (TaskExecutionFragment) getFragmentManager().findFragmentByTag(taskFragmentTag);

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (taskFragment == null) {
            taskFragment = new TaskExecutionFragment<Void>();
            getFragmentManager().beginTransaction().add(taskFragment, taskFragmentTag)
                    .commit();
        }

        // The task fragment is in place by now, which updateDeviceConfiguration needs; with the
        // extra set, no SettingsFragment is added.
        if (isConfigUpdateLaunch()) {
            updateDeviceConfiguration();
        } else {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isConfigUpdateLaunch()) {
            // Returning false shows no options menu in config-update mode.
            return false;
        } else {
            getMenuInflater().inflate(R.menu.only_back_menu, menu);

            MenuItem buttonItem = menu.findItem(R.id.action_back_to_pos);
            // The button sits inside the menu item's action view, so it needs its own listener;
            // the activity itself handles the click.
            Button backToPosButton = (Button) buttonItem.getActionView().findViewById(R.id.menu_button_backToPOS_button);
            TypefaceHolder.applyTypeface(backToPosButton);
            backToPosButton.setOnClickListener(this);

            return true;
        }
    }
}
