/*
 * Settings entry whose click is its only action. It starts TransactionSenderService, shows a toast
 * saying sending was triggered, and then finishes the hosting activity. It stores no value and
 * opens no dialog.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.service.TransactionSenderService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendTxPreference extends Preference {

	private static Logger logger = LoggerFactory.getLogger(SendTxPreference.class);

	public SendTxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SendTxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onClick() {
		// startService returns at once, so the toast confirms the request was sent, not that any
		// transaction was delivered.
		getContext().startService(new Intent(getContext(), TransactionSenderService.class));
		DialogHelper.showToastOnMainThread("TX sending triggered");

		((Activity) getContext()).finish();
	}
}
