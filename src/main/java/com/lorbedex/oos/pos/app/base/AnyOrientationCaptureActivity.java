/*
 * A barcode capture activity that turns the scanner view's torch on in onResume and off in
 * onPause. It does this only when the device reports a camera flash. Each call looks up the view
 * by id again, after the superclass has run its own lifecycle step.
 */
package com.lorbedex.oos.pos.app.base;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lorbedex.oos.pos.R;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class AnyOrientationCaptureActivity extends CaptureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Without the flash feature the torch is never touched. The check is repeated in each
        // callback.
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            DecoratedBarcodeView view = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
            view.setTorchOff();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            DecoratedBarcodeView view = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
            view.setTorchOn();
        }
    }
}
