/*
 * Opens the cash drawer through the injected drawer service on a background thread. Back in
 * onPostExecute, it shows a warning toast if the peripheral reported a failure. The failure is
 * passed between threads in a volatile field rather than being thrown.
 */
package com.lorbedex.oos.pos.app.payment;

import android.content.Context;
import android.widget.Toast;

import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.PosAsyncTask;
import com.lorbedex.oos.pos.business.peripheral.DrawerService;
import com.lorbedex.oos.pos.business.peripheral.PeripheralFailedException;

import javax.inject.Inject;

/**
 * Open the cash drawer.
 * 
 */
public class OpenDrawerTask extends PosAsyncTask<Void, Void, Void> {
	@Inject
	volatile DrawerService drawerService;

	private volatile PeripheralFailedException drawerFailure;

	/**
	 * Create task to open the cash drawer.
	 * 
	 * @param context the current context
	 */
	public OpenDrawerTask(long orderId, Context context) {
		super(context);
	}

	@Override
	protected Void runTask() {
		try {
			drawerService.openDrawer();
		} catch (PeripheralFailedException e) {
			// Only PeripheralFailedException is recorded, so other exceptions never reach the
			// toast.
			drawerFailure = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		if (drawerFailure != null) {
			log.warn("open drawer failure", drawerFailure);
			DialogHelper.makeToastFromResource(context, R.string.payment_open_drawer_failed, Toast.LENGTH_LONG).show();
		}
	}

}
