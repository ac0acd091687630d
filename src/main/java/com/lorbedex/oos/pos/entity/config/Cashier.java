package com.lorbedex.oos.pos.entity.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Concrete cashier description.
 */
public class Cashier {
    /**
     * Cashier name.
     */
    public final String name;
    /**
     * Cashier company employee number.
     */
    public final String empNo;
    /**
     * Cashier login PIN.
     */
    public final String pin;
    /**
     * List of known ID codes for cashier login.
     */
    public final List<String> idcodes;
    /**
     * Login permissions for cashier.
     */
    public final List<CashierPermission> permissions;

    public Cashier(String name, String empNo, String pin,
                   List<String> idcodes, List<CashierPermission> permissions) {
        this.name = name;
        this.empNo = empNo;
        this.pin = pin;
        this.idcodes = idcodes;
        this.permissions = permissions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Cashier cashier = (Cashier) o;

        return empNo.equals(cashier.empNo);
    }

    public boolean hasPin() {
        return pin != null && !pin.trim().isEmpty();
    }

    @Override
    public int hashCode() {
        return empNo.hashCode();
    }

    public List<String> listIdCodes() {
        return Collections.unmodifiableList(idcodes);
    }

    public List<CashierPermission> listPermission() {
        return Collections.unmodifiableList(permissions);
    }

    public boolean matchesIdCode(String idcode) {
        return idcodes.contains(idcode);
    }

    public boolean may(CashierPermission permission) {
        return permissions.contains(CashierPermission.AllPermissions)
                || permissions.contains(permission);
    }

    @Override
    public String toString() {
        return name + " (" + empNo + ")";
    }

    public Cashier(String name, final String empNo, String pin) {
        this(name, empNo, pin, Collections.<String>emptyList(), new ArrayList<CashierPermission>());
        permissions.add(CashierPermission.AllPermissions);
    }

    /**
     * All fine-grained cashier permissions controlling access rights.
     */
    public enum CashierPermission {
        AllPermissions,
        OpenClosePos,
        PrintSalesReport,
        PrintPreliminaryReport,
        PostVoid,
        GrantDiscount,
        ChargeOnlineAccount,
        SetSaleNote,
        /**
         * May login and access all tables (not only own ones)
         */
        TablesAllAccess,
        /**
         * Kann Rechnung als bezahlt markieren.
         */
        PayByInvoice,
        /**
         * Beinhaltet Stornieren von markierten Einträgen.
         */
        VoidAfterKitchenprint,
        /**
         * May book returns to customer (storno to cash)
         */
        BookReturns,
        /**
         * May manually enter card payment terminal transaction numbers.
         */
        OpiPaymentManual,
        /**
         * Kann in Kassierer-Statistiken von allen Kassierern
         * die Daten erhalten.
         */
        ReportsAllCashiers,
    }
}
