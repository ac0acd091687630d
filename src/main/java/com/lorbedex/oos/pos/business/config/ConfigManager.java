/*
 * Gives the POS one facade over device configuration and master data. Configuration reads go to
 * DeviceConfigurationDao on each call, master-data lookups delegate to MasterDataCache, and server
 * access goes through ServerCommunication. refreshDeviceConfiguration and updateMasterData pull
 * from the server and store the result locally, and updateMasterData also reloads the cache when
 * asked. Formatters are built lazily from the DAO's formats and kept for the life of the
 * singleton. The four dependencies are field-injected, so no method may run before injection.
 */
package com.lorbedex.oos.pos.business.config;

import com.lorbedex.oos.comm.common.DeviceConfigurationException;
import com.lorbedex.oos.comm.common.MasterDataException;
import com.lorbedex.oos.comm.common.ServerCommunication;
import com.lorbedex.oos.common.util.ProgressListener;
import com.lorbedex.oos.pos.entity.Discount;
import com.lorbedex.oos.pos.entity.MasterData;
import com.lorbedex.oos.pos.entity.PLU;
import com.lorbedex.oos.pos.entity.Product;
import com.lorbedex.oos.pos.entity.ScreenMenu;
import com.lorbedex.oos.pos.entity.Tax;
import com.lorbedex.oos.pos.entity.config.Cashier;
import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;
import com.lorbedex.oos.pos.entity.config.DrawerConfiguration;
import com.lorbedex.oos.pos.entity.config.Pos;
import com.lorbedex.oos.pos.entity.config.PosEngineConfiguration;
import com.lorbedex.oos.pos.entity.config.PrinterConfiguration;
import com.lorbedex.oos.pos.persist.common.DeviceConfigurationDao;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import lombok.SneakyThrows;

import org.joda.money.format.MoneyAmountStyle;
import org.joda.money.format.MoneyFormatter;
import org.joda.money.format.MoneyFormatterBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ConfigManager {
    private static final Logger logger = LoggerFactory.getLogger(ConfigManager.class);

    /**
     * Package-private rather than private so the generated inject adapter in this package can
     * assign it.
     */
    @Inject
    ServerCommunication serverCommunication;
    @Inject
    MasterDataPersister masterDataPersister;
    @Inject
    MasterDataCache masterDataCache;
    @Inject
    DeviceConfigurationDao deviceConfigurationDao;

    /**
     * Built on the first getFormatters call and never reset, so later format changes in the DAO
     * are not picked up by this instance.
     */
    private Formatters formatters;

    public boolean isConfigured() {
        return deviceConfigurationDao.isEnabled();
    }

    /**
     * Only the POS role can use e-bill; other roles get false before the printer configuration is
     * read, and a missing printer configuration also yields false.
     */
    public boolean isEBillEnabled() {
        if (getDeviceConfiguration().role != DeviceConfiguration.Role.POS) {
            return false;
        }
        PrinterConfiguration printerConfiguration = getPrinterConfiguration();
        return printerConfiguration != null && printerConfiguration.isEBill();
    }

    /**
     * A null id gives false without a printer lookup, and so does a device whose configuration has
     * no pos section.
     */
    public boolean hasPrinter(Long id) {
        PrinterConfiguration printerConfiguration = getPrinterConfiguration();
        return id != null && printerConfiguration != null && printerConfiguration.getPrinter(id) != null;
    }

    public List getMasterDataList(String className) {
        return masterDataCache.findPlus(className);
    }

    /**
     * Overwrites the stored configuration with the server's copy; if loading throws, nothing is
     * saved.
     */
    public void refreshDeviceConfiguration() throws DeviceConfigurationException {
        DeviceConfiguration dc = serverCommunication.getDeviceConfiguration();
        deviceConfigurationDao.saveConfiguration(dc);
    }

    /**
     * A null listener is allowed and only skips the progress reports. The steps run in the order
     * load, persist, activate, so the cache is reloaded only after the new data is stored.
     */
    @SneakyThrows
    public void updateMasterData(boolean activate, ProgressListener listener) throws MasterDataException {
        String msgPrefix = "updateMasterData(): ";
        logger.info(msgPrefix + "start");

        try {
            if (listener != null) {
                listener.onProgress("loading");
            }
            MasterData md = serverCommunication.loadMasterData(listener);
            logger.info(msgPrefix + "retrieved");

            if (listener != null) {
                listener.onProgress("persisting");
            }
            masterDataPersister.replaceMasterData(md);
            logger.info(msgPrefix + "persisted");

            // With activate false the new data is persisted, but the cache keeps what it held
            // until reloadMasterDataCache is called.
            if (activate) {
                if (listener != null) {
                    listener.onProgress("activating");
                }
                masterDataCache.reload();
                logger.info(msgPrefix + "reloaded");
            }
        } catch (MasterDataException e) {
            // Rethrown as is so it is not wrapped twice; any other Exception, for example a
            // RuntimeException from the persister, is wrapped in a new MasterDataException.
            throw e;
        } catch (Exception e) {
            throw new MasterDataException(e);
        }
    }

    public DateFormat getDateTimeFormat() {
        return getFormatters().dateTimeFormat;
    }

    /**
     * Returns null when the code is null or the configuration has no pos section; the stored
     * configuration itself must exist, since dc is dereferenced without a check.
     */
    public Cashier findCashierByEmpNo(String cashierCode) {
        DeviceConfiguration dc = deviceConfigurationDao.getConfiguration();
        Pos pos = dc.pos;
        return pos != null && cashierCode != null ? pos.getCashierByEmpNo(cashierCode) : null;
    }

    /**
     * Same null rules as findCashierByEmpNo, but uses the pos section's strict employee-number
     * match.
     */
    public Cashier findCashierByEmpNoStrict(String cashierCode) {
        DeviceConfiguration dc = deviceConfigurationDao.getConfiguration();
        Pos pos = dc.pos;
        return pos != null && cashierCode != null ? pos.getCashierByEmpNoStrict(cashierCode) : null;
    }

    public Cashier findCashierByIdCode(String idCode) {
        DeviceConfiguration dc = deviceConfigurationDao.getConfiguration();
        Pos pos = dc.pos;
        return pos != null && idCode != null ? pos.getCashierByIdCode(idCode) : null;
    }

    public Set getCachedEntries() {
        return masterDataCache.getCourseDefaults();
    }

    public DeviceConfiguration getDeviceConfiguration() {
        return deviceConfigurationDao.getConfiguration();
    }

    public Discount findDiscount(String discountCode) {
        return masterDataCache.getDiscountByName(discountCode);
    }

    /**
     * Keeps cache order and each discount whose type is in the given set: for a cache holding
     * types A, B, A and the set {A}, two discounts come back, and an empty set gives an empty
     * list.
     */
    public List findDiscountsByType(Set discountType) {
        List<Discount> discounts = new ArrayList<>();
        for (Discount discount : (List<Discount>) masterDataCache.getDiscounts()) {
            if (discountType.contains(discount.type)) {
                discounts.add(discount);
            }
        }
        return discounts;
    }

    public DrawerConfiguration getDrawerConfiguration() {
        DeviceConfiguration dc = deviceConfigurationDao.getConfiguration();
        Pos pos = dc.pos;
        return pos != null ? pos.drawerConfiguration : null;
    }

    /**
     * On the first call, combines a money formatter that prints localized amounts without grouping
     * with the DAO's date, time, date-time, short-date and number formats.
     */
    public Formatters getFormatters() {
        if (formatters == null) {
            MoneyFormatter moneyFormatter = new MoneyFormatterBuilder().appendAmount(MoneyAmountStyle.LOCALIZED_NO_GROUPING).toFormatter();
            DateFormat dateFormat = deviceConfigurationDao.getDateFormat();
            DateFormat timeFormat = deviceConfigurationDao.getTimeFormat();
            DateFormat dateTimeFormat = deviceConfigurationDao.getDateTimeFormat();
            DateFormat shotDateFormat = deviceConfigurationDao.getShortDateFormat();
            NumberFormat nf = deviceConfigurationDao.getNumberFormat();
            formatters = new Formatters(moneyFormatter, dateFormat, timeFormat, dateTimeFormat, shotDateFormat, nf);
        }
        return formatters;
    }

    /**
     * Resolves the pos section's mainMenuId against the cache; returns null when there is no pos
     * section.
     */
    public ScreenMenu getMainScreenMenu() {
        DeviceConfiguration dc = getDeviceConfiguration();
        Pos pos = dc.pos;
        return pos != null ?
                masterDataCache.getScreenMenu(pos.mainMenuId) :
                null;
    }

    public ScreenMenu findScreenMenu(long id) {
        return masterDataCache.getScreenMenu(id);
    }

    public MoneyFormatter getMoneyFormatter() {
        return getFormatters().moneyFormatter;
    }

    public PLU findPlu(long plut) {
        return masterDataCache.getPlu(plut);
    }

    public PLU findPluByCode(String code) {
        return masterDataCache.getPluByNumber(code);
    }

    /**
     * The group argument is passed to the cache's scan-code lookup.
     */
    public List findProductsByGroup(String group) {
        return masterDataCache.getPlusByScanCode(group);
    }

    public PosEngineConfiguration getPosEngineConfiguration() {
        DeviceConfiguration dc = deviceConfigurationDao.getConfiguration();
        Pos pos = dc.pos;
        return pos != null ? pos.posEngineConfiguration : null;
    }

    public PrinterConfiguration getPrinterConfiguration() {
        DeviceConfiguration dc = deviceConfigurationDao.getConfiguration();
        Pos pos = dc.pos;
        return pos != null ? pos.printerConfiguration : null;
    }

    public Product findProduct(Long productId) {
        return masterDataCache.getProduct(productId);
    }

    public DeviceConfiguration.Role getRole() {
        return getDeviceConfiguration().role;
    }

    public Tax findTax(String taxCode) {
        return masterDataCache.getTaxByName(taxCode);
    }

    public DateFormat getDateFormat() {
        return getFormatters().dateFormat;
    }


    public Tax getDefaultTax() {
        return masterDataCache.getZeroRateTax();
    }

    public void reloadMasterDataCache() {
        masterDataCache.reload();
    }

    /**
     * Auto-printing needs both a bill printer id and the auto-print flag; with the flag set but no
     * bill printer id this returns false.
     */
    public boolean isAutoPrintReceipt() {
        PrinterConfiguration pc = getPrinterConfiguration();
        boolean isBillPrinterEnabled = pc != null && pc.getBillPrinterId() != null;
        return isBillPrinterEnabled && pc.isAutoPrintReceipt();
    }

    public boolean hasBillPrinter() {
        PrinterConfiguration pc = getPrinterConfiguration();
        return pc != null && pc.getBillPrinterId() != null;
    }
}
