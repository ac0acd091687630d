/*
 * Implements OpenPosTask's openPos step with posManager.localOpen. An inner ProgressListener sends
 * each message to publishProgress instead of straight to the caller's listener. onProgressUpdate
 * then passes the first value of each update on to progressListener. With no listener, progress is
 * dropped.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.comm.common.PosOpeningException;
import com.lorbedex.oos.common.types.LocalDate;
import com.lorbedex.oos.common.util.ProgressListener;
import com.lorbedex.oos.pos.entity.config.Cashier;

import org.joda.money.BigMoney;

/**
 * Opens the POS locally for the given date, cashier and amount, passing
 * progress messages on to an optional listener.
 *
 */
public class LocalOpenPosTask extends OpenPosTask {

	private volatile LocalDate date;
	private volatile Cashier cashier;
	private volatile BigMoney amount;
	
	private volatile ProgressListener progressListener;
	
	/**
	 * Package-private, so only code in this package creates these tasks; progressListener may be
	 * null.
	 */
	LocalOpenPosTask (Context context, FragmentManager fragmentManager, LocalDate date, Cashier cashier, BigMoney amount, ProgressListener progressListener) {
		super(context, fragmentManager);
		this.date = date;
		this.cashier = cashier;
		this.amount = amount;
		this.progressListener = progressListener;
	}
	
	@Override
	protected void openPos() throws PosOpeningException {
		posManager.localOpen(date, cashier, amount, new ProgressListener<String>() {
			
			@Override
			public void onProgress(String obj) {
				publishProgress(obj);
			}
		});
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if (progressListener != null) {
			progressListener.onProgress(values[0]);
		}
	}

}
