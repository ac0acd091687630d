/*
 * Variant of OpenPosTask whose openPos step calls posManager.open(), letting any
 * PosOpeningException propagate out of openPos.
 */
package com.lorbedex.oos.pos.app.setup;

import android.app.FragmentManager;
import android.content.Context;

import com.lorbedex.oos.comm.common.PosOpeningException;

public class RemoteOpenPosTask extends OpenPosTask {

	RemoteOpenPosTask(Context context, FragmentManager fragmentManager) {
		super(context, fragmentManager);
	}

	@Override
	protected void openPos() throws PosOpeningException {
		posManager.open();
	}
}
