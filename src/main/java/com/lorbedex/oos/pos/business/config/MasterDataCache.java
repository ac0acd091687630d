/*
 * Holds in-memory lookup maps of master data and links the entities that refer to each other. The
 * maps cover PLUs by id, number and scan code, products, taxes by id and name, discounts by id and
 * name, and screen menus. reload clears the maps, reads every kind through its DAO, and replaces
 * each entity reference with the cached instance that has the same id, so callers get a connected
 * object graph. loadDiff lays PLU changes over the last reload and throws MasterDataException for
 * other kinds of change. The getters only read the maps, so nothing is found until reload has run.
 */
package com.lorbedex.oos.pos.business.config;

import com.lorbedex.oos.comm.common.MasterDataException;
import com.lorbedex.oos.pos.entity.Assortment;
import com.lorbedex.oos.pos.entity.AssortmentProduct;
import com.lorbedex.oos.pos.entity.Discount;
import com.lorbedex.oos.pos.entity.MasterData;
import com.lorbedex.oos.pos.entity.PLU;
import com.lorbedex.oos.pos.entity.Product;
import com.lorbedex.oos.pos.entity.ProductPart;
import com.lorbedex.oos.pos.entity.ScreenButton;
import com.lorbedex.oos.pos.entity.ScreenMenu;
import com.lorbedex.oos.pos.entity.Tax;
import com.lorbedex.oos.pos.persist.common.AssortmentDao;
import com.lorbedex.oos.pos.persist.common.AssortmentProductDao;
import com.lorbedex.oos.pos.persist.common.DiscountDao;
import com.lorbedex.oos.pos.persist.common.PLUDao;
import com.lorbedex.oos.pos.persist.common.ProductDao;
import com.lorbedex.oos.pos.persist.common.ProductPartDao;
import com.lorbedex.oos.pos.persist.common.ScreenButtonDao;
import com.lorbedex.oos.pos.persist.common.ScreenMenuDao;
import com.lorbedex.oos.pos.persist.common.TaxDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class MasterDataCache {

	private static final Logger logger = LoggerFactory.getLogger(MasterDataCache.class);

	@Inject
	ScreenMenuDao screenMenuDao;

	@Inject
	ScreenButtonDao screenButtonDao;

	@Inject
	PLUDao pluDao;

	@Inject
	ProductDao productDao;

	@Inject
	ProductPartDao productPartDao;

	@Inject
	TaxDao taxDao;

	@Inject
	DiscountDao discountDao;

	@Inject
	AssortmentDao assortmentDao;

	@Inject
	AssortmentProductDao assortmentProductDao;

	/**
	 * LinkedHashMap keeps load order, so values() and the list getters return entries in the order
	 * the DAOs returned them.
	 */
	private Map screenMenusById = new LinkedHashMap();
	private Map plusById = new LinkedHashMap();
	private Map plusByNumber = new LinkedHashMap();
	/**
	 * Each value is a list, because several PLUs can share one scan code.
	 */
	private Map plusByScanCode = new LinkedHashMap();
	private Map productsById = new LinkedHashMap();
	private Map taxesById = new LinkedHashMap();
	private Map taxesByName = new LinkedHashMap();
	private Map discountsById = new LinkedHashMap();
	private Map discountsByName = new LinkedHashMap();
	/**
	 * After reload this always holds 0 plus each distinct non-zero product course default.
	 */
	private Set courseDefaults = new HashSet();

	/**
	 * Merges changed PLUs into the cache; only PLU changes are supported so far.
	 */
	public void loadDiff(MasterData newData) throws MasterDataException {
		// These checks run before any map changes, so a rejected diff leaves the cache as it was.
		if (!newData.discounts.isEmpty()) {
			throw new MasterDataException("discounts diff load not implemented yet");
		}
		if (!newData.screenMenus.isEmpty()) {
			throw new MasterDataException("screenMenus diff load not implemented yet");
		}
		if (!newData.assortmentStructures.isEmpty()) {
			throw new MasterDataException("assortmentStructures diff load not implemented yet");
		}
		if (!newData.screenButtons.isEmpty()) {
			throw new MasterDataException("screenButtons diff load not implemented yet");
		}
		if (!newData.taxes.isEmpty()) {
			throw new MasterDataException("taxes diff load not implemented yet");
		}

		// Products are read and checked for parts before any map is touched.
		List newProducts = (List)productDao.findAllAssortments();
		// A copy, so the parts check can merge new products without touching productsById. For
		// example, if the cache holds products 1 and 2 and the DAO returns 2' and 3, the copy
		// holds 1, 2' and 3. A cached product whose parts reload filled blocks the diff unless the
		// DAO returns a part-less product with the same id.
		Map checkedProducts = new LinkedHashMap(productsById);
		for (Object p : newProducts) {
			Product oProduct = (Product)p;
			checkedProducts.put(oProduct.id, oProduct);
		}
		for (Object oObjectProduct : checkedProducts.values()) {
			List<ProductPart> checkedParts = ((Product)oObjectProduct).parts;
			if (checkedParts != null && !checkedParts.isEmpty()) {
				throw new MasterDataException("product parts diffload not implemented yet");
			}
		}

		// A PLU with the same id or number replaces the old entry. A replaced PLU is taken out of
		// its scan code lists before the new one is appended.
		for (PLU oProduct : newData.plus) {
			// put returns the PLU previously stored under this id, or null for a new id.
			PLU oldPlu = (PLU)plusById.put(oProduct.id, oProduct);
			if (oldPlu != null) {
				for (String oldScanCode : oldPlu.getScanCodes()) {
					List oldPlus = (List)plusByScanCode.get(oldScanCode);
					if (oldPlus != null) {
						oldPlus.remove(oldPlu);
						// An emptied list is dropped, so getPlusByScanCode returns null for the
						// code instead of an empty list.
						if (oldPlus.isEmpty()) {
							plusByScanCode.remove(oldScanCode);
						}
					}
				}
			}
			plusByNumber.put(oProduct.number, oProduct);
			// The new PLU is appended, so it comes last in every scan-code list it joins.
			for (String scanCode : oProduct.getScanCodes()) {
				List plus = (List)plusByScanCode.get(scanCode);
				if (plus == null) {
					plus = new ArrayList();
					plusByScanCode.put(scanCode, plus);
				}

				plus.add(oProduct);
			}
		}

		// Products enter the cache only after the parts check has passed.
		for (Object p : newProducts) {
			Product oProduct = (Product)p;
			productsById.put(oProduct.id, oProduct);
		}

		// This loop walks the products just read from the DAO, not newData. Products with parts
		// were already rejected above, before the PLU maps changed.
		for (Object oObjectProduct : productsById.values()) {
			// productsById now holds the same entries as checkedProducts, so every product here
			// has already passed the parts check.
			Product product = (Product)oObjectProduct;
			List<ProductPart> newParts = product.parts;
			if (newParts != null && !newParts.isEmpty()) {
				throw new MasterDataException("product parts diffload not implemented yet");
			} else {
				// Uses taxesById as filled by the last reload. Before any reload, this sets tax
				// to null.
				Tax ptax = (Tax)taxesById.get(product.tax.id);
				product.tax = ptax;

				PLU depositPlu = product.depositPlu;
				// The deposit reference is swapped for the instance now in plusById, which is the
				// new version if the diff replaced it. It becomes null if the id is unknown.
				if (depositPlu != null) {
					depositPlu = (PLU)plusById.get(depositPlu.id);
					product.depositPlu = depositPlu;
				}
			}
		}
		// Every cached PLU is relinked, not only the changed ones, so old PLUs point at any
		// product the DAO just replaced. Every PLU must carry a product reference, because its id
		// is read here.
		for (Object oObjectPlu : plusById.values()) {
			PLU plu = (PLU)oObjectPlu;
			Product pproduct = (Product)productsById.get(plu.product.id);
			plu.product = pproduct;
		}
	}

	public List getDiscounts() {
		// A fresh list, so callers can't change the map; entries stay in load order.
		return new ArrayList(discountsById.values());
	}

	public List<ScreenMenu> getScreenMenus() {
		return new ArrayList<ScreenMenu>(this.screenMenusById.values());
	}

	/**
	 * Returns the live set, which reload clears and refills.
	 */
	public Set getCourseDefaults() {
		return courseDefaults;
	}

	public Discount getDiscountByName(String discountName) {
		// Returns null for a name that was not loaded. If two discounts share a name, the one
		// loaded later wins.
		return (Discount) discountsByName.get(discountName);
	}

	public ScreenMenu getScreenMenu(long screenMenuId) {
		return (ScreenMenu) screenMenusById.get(screenMenuId);
	}

	public PLU getPlu(long pluId) {
		return (PLU) plusById.get(pluId);
	}

	public PLU getPluByNumber(String pluNumber) {
		return (PLU) plusByNumber.get(pluNumber);
	}

	public List getPlusByScanCode(String scanCode) {
		// Returns the cache's own list, or null when no PLU has this scan code.
		return (List) plusByScanCode.get(scanCode);
	}

	public Product getProduct(Long productId) {
		return (Product) productsById.get(productId);
	}

	public Tax getTaxByName(String taxName) {
		return (Tax) taxesByName.get(taxName);
	}

	public Tax getZeroRateTax() {
		// Returns the first tax, in load order, whose valueR1 is zero as a double, or null if
		// there is none. For taxes with valueR1 of 7, 0 and 0.00 in that order, the second is
		// returned.
		for (Object oTax : taxesById.values()) {
			Tax tax = (Tax) oTax;
			if (tax.valueR1.doubleValue() == 0) {
				return tax;
			}
		}

		return null;
	}


	/**
	 * Reads all master data from the database and links the entities to each other.
	 */
	public void reload() {
		long stopWatch = System.currentTimeMillis();
		logger.debug("reload()");
		// PLUs are loaded first so that products and screen buttons can be linked to them later in
		// this method.
		plusById.clear();
		plusByNumber.clear();
		plusByScanCode.clear();
		for (PLU oProduct : pluDao.findAllAssortments()) {
			plusById.put(oProduct.id, oProduct);
			plusByNumber.put(oProduct.number, oProduct);
			// A scan code shared by several PLUs collects all of them, in load order.
			for (String scanCode : oProduct.getScanCodes()) {
				List plus = (List) plusByScanCode.get(scanCode);
				if (plus == null) {
					plus = new ArrayList();
					plusByScanCode.put(scanCode, plus);
				}
				plus.add(oProduct);
			}
		}
		productsById.clear();
		for (Product oProduct : productDao.findAllAssortments()) {
			productsById.put(oProduct.id, oProduct);
		}
		taxesById.clear();
		taxesByName.clear();
		for (Tax oTax : taxDao.findAllAssortments()) {
			taxesById.put(oTax.id, oTax);
			taxesByName.put(oTax.name, oTax);
		}
		// Parts and assortments live only in local maps. After reload they can be reached only
		// through products, assortments and assortment products.
		Map<Long, ProductPart> productParts = new HashMap();
		for (ProductPart oProductPart : productPartDao.findAllAssortments()) {
			productParts.put(oProductPart.id, oProductPart);
		}
		Map<Long, Assortment> assortments = new HashMap();
		for (Assortment oAssortment : assortmentDao.findAllAssortments()) {
			assortments.put(oAssortment.id, oAssortment);
		}
		List<AssortmentProduct> assortmentProducts = assortmentProductDao.findAllAssortments();
		for (AssortmentProduct oAssortmentProduct : assortmentProducts) {
			// Each link is looked up by id and becomes null if the id was not loaded.
			Product product = (Product) productsById.get(oAssortmentProduct.product.id);
			oAssortmentProduct.product = product;
			Assortment assortment = assortments.get(oAssortmentProduct.assortment.id);
			oAssortmentProduct.assortment = assortment;
		}
		for (Assortment oAssortment : assortments.values()) {
			Product product  = oAssortment.defaultProduct;
			if (product != null) {
				oAssortment.defaultProduct = (Product) productsById.get(product.id);
			}
			// Each assortment gets its own list of assortment products with a matching assortment
			// id, sorted by AssortmentProduct's natural order. This reads the relinked assortment,
			// so every assortment product must point at a loaded assortment.
			List myAssortmentProducts = new ArrayList();
			for (AssortmentProduct oAssortmentProduct : assortmentProducts) {
				if (oAssortment.id.equals(oAssortmentProduct.assortment.id)) {
					myAssortmentProducts.add(oAssortmentProduct);
				}
			}
			Collections.sort(myAssortmentProducts);
			oAssortment.assortmentProducts = myAssortmentProducts;
		}
		for (ProductPart oProductPart : productParts.values()) {
			// The parent is required because its id is read here and again when parts are grouped
			// per product. The product and assortment links are optional.
			Product parent = (Product) productsById.get(oProductPart.parent.id);
			oProductPart.parent = parent;
			Product product = oProductPart.product;
			if (product != null) {
				oProductPart.product = (Product) productsById.get(product.id);
			}
			Assortment assortment = oProductPart.assortment;
			if (assortment != null) {
				oProductPart.assortment = assortments.get(assortment.id);
			}
		}
		for (PLU plu : (Collection<PLU>) plusById.values()) {
			Product pproduct = (Product) productsById.get(plu.product.id);
			plu.product = pproduct;
		}
		for (Product product : (Collection<Product>) productsById.values()) {
			// Every product needs a tax reference whose id is read here. An id not in taxesById
			// sets tax to null.
			Tax ptax = (Tax) taxesById.get(product.tax.id);
			product.tax = ptax;
			List pparts = new ArrayList();
			for (ProductPart part : productParts.values()) {
				if (part.parent.id.equals(product.id)) {
					pparts.add(part);
				}
			}
			// Each product's parts list is rebuilt and sorted on every reload, so it holds only
			// parts whose parent id matches the product.
			Collections.sort(pparts);
			product.parts = pparts;

			PLU depositPlu = product.depositPlu;
			if (depositPlu != null) {
				depositPlu = (PLU) plusById.get(depositPlu.id);
				product.depositPlu = depositPlu;
			}
		}

		discountsById.clear();
		discountsByName.clear();
		for (Discount oDiscount : discountDao.findAllAssortments()) {
			discountsById.put(oDiscount.id, oDiscount);
			discountsByName.put(oDiscount.name, oDiscount);
		}

		screenMenusById.clear();
		for (ScreenMenu sm : screenMenuDao.findAllAssortments()) {
			screenMenusById.put(sm.id, sm);
		}
		Map<Long, ScreenButton> screenButtonsMap = new HashMap();
		for (ScreenButton smb : screenButtonDao.findAllAssortments()) {
			screenButtonsMap.put(smb.id, smb);
		}
		// Buttons are grouped by the menu id they arrived with, before the next loop relinks their
		// menu. Their order follows HashMap iteration and is not sorted.
		for (ScreenMenu screenMenu : (Collection<ScreenMenu>) screenMenusById.values()) {

			List<ScreenButton> myscreenButtons = new ArrayList();
			for (ScreenButton screenButton : screenButtonsMap.values()) {
				if (screenMenu.id.equals(screenButton.menu.id)) {
					myscreenButtons.add(screenButton);
				}
			}

			screenMenu.buttons = myscreenButtons;
		}
		for (ScreenButton screenButton : screenButtonsMap.values()) {

			// The menu, PLU and next-menu links point at cached instances. An unknown id gives
			// null.
			screenButton.menu = (ScreenMenu) screenMenusById.get(screenButton.menu.id);
			PLU plu = screenButton.plu;
			if (plu != null) {
				screenButton.plu = (PLU) plusById.get(plu.id);
			}
			ScreenMenu nextMenu = screenButton.nextMenu;
			if (nextMenu != null) {
				screenButton.nextMenu = (ScreenMenu) screenMenusById.get(nextMenu.id);
			}
		}

		courseDefaults.clear();
		// 0 is added first so it is always present. For products with course defaults of null, 0,
		// 2, 2 and 3, the set becomes {0, 2, 3}.
		courseDefaults.add(0);
		for (Product product : (Collection<Product>) productsById.values()) {

			Integer courseDefault = product.courseDefault;
			// The null test must come first, because comparing with 0 unboxes the Integer.
			if (courseDefault != null && courseDefault != 0) {
				courseDefaults.add(product.courseDefault);
			}
		}

		logger.info("reload() took " + (System.currentTimeMillis() - stopWatch) + "ms");
	}
	
	public List findPlus(String pattern) {
		// Goes straight to pluDao instead of searching the cached maps.
		return pluDao.searchPlus(pattern);
	}

}
