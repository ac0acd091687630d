package com.lorbedex.oos.pos.entity.config;

import com.lorbedex.oos.pos.entity.TablePlan;

import java.util.List;
import java.util.Map;

/**
 * Pos workstation configuration.
 */
public class Pos {

    public static final String FALLBACK_CASHIER_NAME = "Anon";
    public static final String FALLBACK_CASHIER_PIN = "00000";
    public static final String BESSA_CASHIER_NUMBER = "BESSA";
    public static final String PLS_CASHIER_NUMBER = "PLS";

    public enum TSE_Type {
        SwissBit
    }

    /**
     * POS number.
     */
    public final long posNumber;

    /**
     * Base menu id.
     */
    public final long mainMenuId;

    /**
     * POS receipt
     * transaction data sending interval.
     */
    public final int transactionSendIntervalInMinutes;

    /**
     * POS receipt
     * store breakover time configuration
     */
    public final Integer breakoverTimeInMinutesAfterMidnight;

    /**
     * POS receipt
     * print an average check price per customer
     */
    public final boolean showAverageCheck;

    /**
     * POS receipt
     * may book a customer return (minus amount)
     */
    public final boolean mayBookReturns;

    /**
     * POS login
     * may open POS from local counter
     */
    public final boolean mayOpenLocal;

    /**
     * POS logout
     * may close POS from local counter
     */
    public final boolean mayCloseLocal;

    /***
     * Known cashiers for this POS
     */
    public final List<Cashier> cashiers;

    /**
     * Store record for reference.
     */
    public final Store store;

    /**
     * Configuration of the pos engine.
     */
    public final PosEngineConfiguration posEngineConfiguration;
    /**
     * Configuration for customer display
     */
    public final HostConfiguration customerDisplayConfig;
    /**
     * Configuration of printers
     */
    public final PrinterConfiguration printerConfiguration;
    /**
     * Configuration of drawers
     */
    public final DrawerConfiguration drawerConfiguration;
    /**
     * Name of a USB or Bluetooth device or null.
     */
    public final String scannerDeviceName;
    /**
     * Table plans to be visualized on POS
     */
    public final List<TablePlan> tablePlans;
    /**
     * Type of the TSE
     */
    public final TSE_Type tseType;
    /**
     * configuration parameters for TSE
     */
    public final String tseParams;
    /**
     * Pos-Client mode
     */
    public final Long posClientMasterPosNo;
    /**
     * Pos-Client mode
     */
    public final String posClientMasterPosUri;
    /**
     * Pos-Client mode
     */
    public final Map<String, String> posMasterClientAuths;

    public Cashier getCashierByEmpNo(String empNo) {
        Cashier cashier = getCashierByEmpNoStrict(empNo);
        if(cashier != null) {
            return cashier;
        }
        if(PLS_CASHIER_NUMBER.equals(empNo)) {
            return new Cashier(PLS_CASHIER_NUMBER, empNo, null);
        }
        if(BESSA_CASHIER_NUMBER.equals(empNo)) {
            return new Cashier(BESSA_CASHIER_NUMBER, empNo, null);
        }
        return new Cashier(FALLBACK_CASHIER_NAME, empNo, FALLBACK_CASHIER_PIN);
    }

    public Cashier getCashierByEmpNoStrict(String empNo) {
        for(Cashier cashier: cashiers) {
            if(empNo.equals(cashier.empNo)) {
                return cashier;
            }
        }
        return null;
    }

    public Cashier getCashierByIdCode(String idcode) {
        for(Cashier cashier: cashiers) {
            if(cashier.idcodes.contains(idcode)) {
                return cashier;
            }
        }
        return null;
    }

    public Pos(long posNumber, HostConfiguration customerDisplayConfig, long mainMenuId,
               int transactionSendIntervalInMinutes, Integer breakoverTimeInMinutesAfterMidnight,
               boolean showAverageCheck, boolean mayBookReturns, boolean mayOpenLocal, boolean mayCloseLocal,
               List<Cashier> cashiers, Store store, PosEngineConfiguration posEngineConfiguration,
               PrinterConfiguration printerConfiguration, DrawerConfiguration drawerConfiguration,
               String scannerDeviceName, List<TablePlan> tablePlans, TSE_Type tse_type, String tseParams
                    , Long posClientMasterPosNo, String posClientMasterPosUri, Map<String, String> posMasterClientAuths) {
        this.posNumber = posNumber;
        this.mainMenuId = mainMenuId;
        this.transactionSendIntervalInMinutes = transactionSendIntervalInMinutes;
        this.breakoverTimeInMinutesAfterMidnight = breakoverTimeInMinutesAfterMidnight;
        this.showAverageCheck = showAverageCheck;
        this.mayBookReturns = mayBookReturns;
        this.mayOpenLocal = mayOpenLocal;
        this.mayCloseLocal = mayCloseLocal;
        this.cashiers = cashiers;
        this.store = store;
        this.posEngineConfiguration = posEngineConfiguration;
        this.customerDisplayConfig = customerDisplayConfig;
        this.printerConfiguration = printerConfiguration;
        this.drawerConfiguration = drawerConfiguration;
        this.scannerDeviceName = scannerDeviceName;
        this.tablePlans = tablePlans;
        this.tseType = tse_type;
        this.tseParams = tseParams;
        this.posClientMasterPosNo = posClientMasterPosNo;
        this.posClientMasterPosUri = posClientMasterPosUri;
        this.posMasterClientAuths = posMasterClientAuths;
    }
}
