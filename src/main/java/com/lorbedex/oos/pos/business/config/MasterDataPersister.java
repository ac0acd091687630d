/*
 * Writes a MasterData batch through the DAOs. saveMasterData and replaceMasterData each wrap a
 * fixed series of writes in a Callable and pass it to the OpsDatabase TransactionalExecutor, which
 * runs it. replaceMasterData first deletes every stored kind, from screen buttons down to taxes,
 * and then runs the same save series. Saves always go in the order taxes, assortment structures,
 * product structures, PLUs, discounts, screen menus, screen buttons. Every list in MasterData must
 * be non-null, since each is iterated; an empty list writes nothing.
 */
package com.lorbedex.oos.pos.business.config;

import com.lorbedex.oos.pos.entity.AssortmentProduct;
import com.lorbedex.oos.pos.entity.Discount;
import com.lorbedex.oos.pos.entity.MasterData;
import com.lorbedex.oos.pos.entity.PLU;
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
import com.lorbedex.oos.pos.persist.common.TransactionalExecutor;

import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes MasterData through the DAOs. MasterDataCache sees the written rows only after its reload
 * reads them back.
 */
public class MasterDataPersister {

    private static Logger logger = LoggerFactory.getLogger(MasterDataPersister.class);


    @Inject
    TransactionalExecutor transactionalExecutor;

    @Inject
    TaxDao taxDao;

    @Inject
    AssortmentDao assortmentDao;

    @Inject
    AssortmentProductDao assortmentProductDao;

    @Inject
    ProductPartDao productPartDao;

    @Inject
    ProductDao productDao;

    @Inject
    PLUDao pluDao;

    @Inject
    DiscountDao discountDao;

    @Inject
    ScreenMenuDao screenMenuDao;

    @Inject
    ScreenButtonDao screenButtonDao;

    private void saveAssortmentStructures(List<MasterData.AssortmentStructure> assortmentStructures) {
        for (MasterData.AssortmentStructure assortmentStructure : assortmentStructures) {
            // An assortment is created before its assortment products are saved.
            assortmentDao.create(assortmentStructure.assortment);
            for (AssortmentProduct assortmentProduct : assortmentStructure.assortmentProducts) {
                assortmentProductDao.saveAssortmentProduct(assortmentProduct);
            }
        }
    }

    private void saveDiscounts(List<Discount> discounts) {
        for (Discount discount : discounts) {
            discountDao.saveDiscount(discount);
        }
    }

    private void savePlus(List<PLU> plus) {
        for (PLU plu : plus) {
            pluDao.savePLU(plu);
        }
    }

    private void saveProductStructures(List<MasterData.ProductStructure> productStructures) {
        for (MasterData.ProductStructure productStructure : productStructures) {
            // Each product is saved before its parts.
            productDao.saveProduct(productStructure.product);
            for (ProductPart productPart : productStructure.productParts) {
                productPartDao.saveProductPart(productPart);
            }
        }
    }

    private void saveScreenButtons(List<ScreenButton> screenButtons) {
        for (ScreenButton screenButton : screenButtons) {
            screenButtonDao.saveScreenButton(screenButton);
        }
    }

    private void saveScreenMenus(List<ScreenMenu> screenMenus) {
        for (ScreenMenu screenMenu : screenMenus) {
            screenMenuDao.saveScreenMenu(screenMenu);
        }
    }

    private void saveTaxes(List<Tax> taxes) {
        for (Tax tax : taxes) {
            taxDao.saveTax(tax);
        }
    }

    /**
     * data is final so the anonymous Callable can capture it.
     */
    public void saveMasterData(final MasterData data) {
        Callable<Void> saveMasterData = new Callable<Void>() {
            @Override
            public Void call() {
                saveTaxes(data.taxes);
                saveAssortmentStructures(data.assortmentStructures);
                saveProductStructures(data.productStructures);
                savePlus(data.plus);
                saveDiscounts(data.discounts);
                saveScreenMenus(data.screenMenus);
                saveScreenButtons(data.screenButtons);
                return null;
            }
        };
        // The writes happen here, inside whatever the executor wraps around call. Nothing is
        // written before execute runs the callable.
        transactionalExecutor.execute(saveMasterData);
    }

    public void replaceMasterData(final MasterData data) {
        Callable<Void> replaceMasterData = new Callable<Void>() {
            @Override
            public Void call() {
                // Deleting and saving share one callable, so both run in a single execute call.
                screenButtonDao.deleteAllAssortments();
                screenMenuDao.deleteAllAssortments();
                pluDao.deleteAllAssortments();
                discountDao.deleteAllAssortments();
                assortmentProductDao.deleteAllAssortments();
                assortmentDao.deleteAllAssortments();
                productPartDao.deleteAllAssortments();
                productDao.deleteAllAssortments();
                taxDao.deleteAllAssortments();

                // The same save order as saveMasterData, so a replace ends with exactly the rows
                // from data.
                saveTaxes(data.taxes);
                saveAssortmentStructures(data.assortmentStructures);
                saveProductStructures(data.productStructures);
                savePlus(data.plus);
                saveDiscounts(data.discounts);
                saveScreenMenus(data.screenMenus);
                saveScreenButtons(data.screenButtons);
                return null;
            }
        };
        transactionalExecutor.execute(replaceMasterData);
    }
}
