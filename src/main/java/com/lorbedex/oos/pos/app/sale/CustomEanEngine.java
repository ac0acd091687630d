/*
 * Sells a 13-digit code that starts with 2 by finding the one PLU whose scancode group matches the
 * code with its trailing digits masked, and books those digits as the amount. The method returns
 * true when it handled the code (sold, ambiguous, or a master-data failure) and false otherwise.
 */
package com.lorbedex.oos.pos.app.sale;

import android.app.FragmentManager;
import android.widget.Toast;

import com.lorbedex.oos.comm.common.MasterDataException;
import com.lorbedex.oos.common.util.StringHelper;
import com.lorbedex.oos.pos.app.base.DialogHelper;
import com.lorbedex.oos.pos.app.base.ExceptionHelper;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.engine.IllegalPosOperationException;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.entity.PLU;

import java.math.BigDecimal;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Class used for EAN-13 bar codes.
 *
 */
public class CustomEanEngine {

	private static final Logger LOG = LoggerFactory.getLogger(CustomEanEngine.class);

	@Inject
	PosEngine posEngine;

	@Inject
	ConfigManager configManager;

	public boolean trySaleByEan13(String code, FragmentManager fragmentManager) throws IllegalPosOperationException {

		//EAN13 verification
		if (!StringHelper.hasText(code) || code.length() != 13 || code.charAt(0) != '2') {
			return false;
		}

		//strip ean13 checksum digit
		String scanCodeBase = code.substring(0, 12);
		String scancodeGroup = code;

		//mask one more trailing digit with 'x' each round and look up PLUs by the resulting pattern;
		//the masked digits of the base code are the payload
		for (int i = scanCodeBase.length(); i > 1; i--) {

			// Round i masks position i of the pattern built so far, so positions i to 12 are x.
			// For the code 2123456012345 at i = 7, the group is 2123456xxxxxx and the payload is
			// 01234, read as 1234. The loop stops at i = 2, which keeps at least two leading
			// digits.
			scancodeGroup = scancodeGroup.substring(0, i) + "x" + scancodeGroup.substring(i + 1);
			String payloadString = scanCodeBase.substring(i);

			Long payLong = StringHelper.parseLongSafe(payloadString);

			List<PLU> plus = configManager.findProductsByGroup(scancodeGroup);

			// When no PLU matches, the next round tries a shorter prefix. When more than one
			// matches, a toast is shown and the code counts as handled with nothing sold.
			if (plus == null || plus.size() != 1) {

				if (plus != null && plus.size() > 1) {
					DialogHelper.makeToast(PosApplication.getInstance(), "scancode not unique", Toast.LENGTH_LONG).show();
					return true;
				} else {
					//try next i
					continue;
				}
			}

			try {
				LOG.info("ean sale: '" + scancodeGroup + "': payload: '" + payloadString + "' PLUs=" + plus.size());

				PLU plu = plus.get(0);
				// The payload is scaled by fractionScale, so 1234 with scale 3 becomes 1.234. An
				// IllegalPosOperationException from the engine goes up to the caller.
				posEngine.setPluAmount(plu.id, new BigDecimal(payLong).movePointLeft(plu.fractionScale));
			} catch (final MasterDataException e) {
				LOG.warn("ean sale: '" + scancodeGroup + "': payload: '" + payloadString + "' PLUs=" + plus.size());
				ExceptionHelper.showIllegalOperationDialog(e, "ean 13 sale", PosApplication.getInstance());
				LOG.error("failed ean13 sale", e);
			}

			return true;
		}

		return false;
	}
}
