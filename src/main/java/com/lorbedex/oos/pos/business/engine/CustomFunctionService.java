/*
 * Provides tenant-specific behaviour. Two checks compare the device configuration's tenant id with
 * 82 and 14. queryOnlineAndMerge, which acts only for tenant 14, fetches master data from the
 * server for a question string and keeps only the products and PLUs the cache does not yet hold.
 * It saves them through the persister and then loads them into the cache. The four collaborators
 * are set by injection after construction.
 */
package com.lorbedex.oos.pos.business.engine;

import com.lorbedex.oos.comm.common.MasterDataException;
import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.pos.business.config.ConfigManager;
import com.lorbedex.oos.pos.business.config.MasterDataCache;
import com.lorbedex.oos.pos.business.config.MasterDataPersister;
import com.lorbedex.oos.pos.entity.MasterData;
import com.lorbedex.oos.pos.entity.PLU;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Function for supporting custom features
 */
@Singleton
public class CustomFunctionService {
	private static final Logger logger = LoggerFactory.getLogger(CustomFunctionService.class);

	@Inject ConfigManager configManager;
	@Inject ServerCommunication serverCommunication;
	@Inject MasterDataPersister masterDataPersister;
	@Inject MasterDataCache masterDataCache;

	public boolean isTenant82() {
		// Returns false, rather than failing, when the config manager or its device configuration
		// is missing.
		return configManager != null
				&& configManager.getDeviceConfiguration() != null
				&& configManager.getDeviceConfiguration().tenantId == 82L;
	}
	
	public boolean isTenant14() {
		return configManager.getDeviceConfiguration().tenantId == 14L;
	}
	
	/**
	 * Tenant 14
	 * 
	 * Online request for master data details.
	 * Merge the new product structure and PLU data into the database, keeping those items which are already present.
	 */
	public List queryOnlineAndMerge(String question) {
		// Any other tenant, or a null reply from the server, returns an empty immutable list and
		// touches neither the database nor the cache.
		if (!isTenant14()) return Collections.emptyList();
		
		MasterData fullDelta = serverCommunication.getMasterData(question);
		if (fullDelta == null) return Collections.emptyList();
		
		logger.info("queryOnlineCustom("+question+"): "+fullDelta.plus.size()+" plus "
				+fullDelta.productStructures.size()+" products");
		try {
			MasterData newStuff = new MasterData();
			// A product counts as known when the cache finds its id, and a PLU counts as known
			// when the cache finds its number.
			for (MasterData.ProductStructure ps : fullDelta.productStructures) {
				// take this, if product is not yet known
				if (masterDataCache.getProduct(ps.product.id) == null) {
					logger.info("queryOnlineCustom: product#"+ps.product.id+" is new.");
					newStuff.productStructures.add(ps);
				} else {
					logger.info("queryOnlineCustom: product#"+ps.product.id+" already present.");
				}
			}
			for (PLU plu : fullDelta.plus) {
				if (masterDataCache.getPluByNumber(plu.number) == null) {
					logger.info("queryOnlineCustom: plu#"+plu.number+" is new.");
					newStuff.plus.add(plu);
				} else {
					logger.info("queryOnlineCustom: plu#"+plu.number+" already present.");
				}
			}
			// Saving comes before loadDiff, so if saving throws, the cache is left unchanged.
			masterDataPersister.saveMasterData(newStuff);
			masterDataCache.loadDiff(newStuff);
			// Returns every PLU in the server reply, including those already present, not only the
			// ones just stored.
			return fullDelta.plus;
		} catch (MasterDataException e) {
			throw new RuntimeException(e);
		}
	}
	
}
