/*
 * Pairs this device in the background. It builds a PosDeviceSpec from the Android ID, the given
 * serial number and Build fields, then passes it with the pairing code to posManager.pairDevice.
 * Only PairingException is caught and kept in error. onPostExecute reports that error, or success,
 * to the listener, and does nothing when no listener is set.
 */
package com.lorbedex.oos.pos.app.setup;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.lorbedex.oos.comm.common.PairingException;
import com.lorbedex.oos.common.types.PosDeviceSpec;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.setup.PosManager;

import javax.inject.Inject;

public class UpdatePairingDataTask extends PosAsyncTask<Void, Void, Void> {

	private String pairingCode;
	private String serialNumber;
	
	/**
	 * Set on the background thread in runTask and read in onPostExecute; null means pairing
	 * succeeded.
	 */
	private Exception error;
	
	@Inject
	PosManager posManager;

	public UpdatePairingDataTask(Context context, String pairingCode, String serialNumber) {
		super(context);
		this.pairingCode = pairingCode;
		this.serialNumber = serialNumber;
	}

	@Override
	protected Void runTask() {
		PosDeviceSpec posDeviceSpec = new PosDeviceSpec(); 
		posDeviceSpec.deviceId = Settings.Secure.getString(PosApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
		// The serial number is sent as the device description.
		posDeviceSpec.deviceDescription = serialNumber;
		posDeviceSpec.deviceManufacturer = Build.MANUFACTURER;
		posDeviceSpec.deviceProduct = Build.PRODUCT;
		posDeviceSpec.deviceBrand = Build.BRAND;
		posDeviceSpec.deviceModel = Build.MODEL;
		posDeviceSpec.deviceOsVersion = Build.VERSION.RELEASE;
		posDeviceSpec.deviceOsName = "Android";
		try {
			posManager.pairDevice(pairingCode, posDeviceSpec);
		} catch (PairingException ex) {
			log.warn("pairing failure", ex);
			error = ex;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// With no listener, the outcome is dropped; a failure was already logged in runTask.
		if (listener != null) {
			if (error == null) {
				fireSuccess(result);
			} else {
				log.warn("update pairing data failure", error);
				fireFailure(error);
			}
		}
	}
}
