/*
 * Books a scanned press-article code as a free-text item on the POS engine, looking up its PLU by
 * group and number and falling back to a per-group template PLU.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.pos.entity.PLU;

import javax.inject.Inject;

import org.joda.money.BigMoney;
import org.joda.money.CurrencyUnit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PressArticleEngineDE {
	private static final Logger logger = LoggerFactory
			.getLogger(PressArticleEngineDE.class);
	
	@Inject
	PosEngine posEngine;
	
	public boolean bookPressArticle(String scannedCode) throws IllegalPosOperationException {
		// Handles only codes that start with "4" and are 13, 16 or 19 characters long; scannedCode
		// must not be null. Slicing "4191234501504" gives group "419", number "12345", price
		// "0150" and mwst "4".
		if(scannedCode.startsWith("4") && (scannedCode.length() == 13 || scannedCode.length() == 16 || scannedCode.length() == 19)) {
			String group = scannedCode.substring(0,3);
			String number = scannedCode.substring(3,8);
			String price = scannedCode.substring(8,12);
			String mwst = scannedCode.substring(12,13);
			String metaData = null;
			// Index 13 is skipped, so the metadata is the last 2 characters of a 16-character code
			// or the last 5 of a 19-character one.
			if(scannedCode.length() == 16) {
				metaData = scannedCode.substring(14,16);
			} else if(scannedCode.length() == 19) {
				metaData = scannedCode.substring(14,19);			
			} 
			
			logger.debug("scanned group='" + group + "' number='" + number + "' price='" + price + "' addon='" + metaData + "'");
			
			PLU plu = posEngine.configManager.findPluByCode("PRESS-" + group + number);
			logger.debug("direct PLU loaad: " + plu);
			
			if(plu == null) { // no direct PLU search for template
				plu = posEngine.configManager.findPluByCode("PRESS-" + group + "00000");
				logger.debug("template PLU loaad: " + plu);
			}
			
			if(plu != null) {
				logger.info("BOOKING scanned group='" + group + "' number='" + number + "' price='" + price + "' addon='" + metaData + "'");
				
				// Price "0150" parses to 150, and ofScale with scale 2 turns that into EUR 1.50; a
				// non-digit in the price part throws NumberFormatException.
				posEngine.addFreeTextItem(plu, "PRESS-" + group + number + price + mwst + (metaData != null ? metaData : ""),
					plu.name + " " + number + (metaData != null ? (" " + metaData) : ""), 
					BigMoney.ofScale(CurrencyUnit.EUR, Long.parseLong(price), 2));
				
				return true;
			}
		}
			
		// Also reached when neither the direct PLU nor the group template exists.
		return false;
	}
}
