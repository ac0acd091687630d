/*
 * Holds one device's configuration: a role, the payload matching that role (Pos, CustomerDisplay
 * or MarketingScreen), the tenant, the device identity and a free-form map of string special
 * parameters. Each of the four constructors sets every final field; the three role-specific ones
 * fix the role and null the payloads that don't belong to it. All special-parameter accessors go
 * through specialParam, which tolerates a null map, and the typed variants turn unparsable values
 * into null or skip them. screenShow and softwareVersion are mutable and are not set by any
 * constructor.
 */
package com.lorbedex.oos.pos.entity.config;

import com.lorbedex.oos.common.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.money.BigMoney;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Device configuration data available for consumption on devices and clients.
 */
public class DeviceConfiguration {
    /**
     * Used only to report parse failures in specialParamMoney and specialParamStrings.
     */
    private static final Logger logger = LoggerFactory.getLogger(DeviceConfiguration.class);

    /**
     * Known device roles in the system.
     */
    public enum Role {
        /**
         * Pos server.
         */
        POS,
        /**
         * Loyalty terminal.
         */
        LOYALTY_TERMINAL,
        /**
         * Customer display screen.
         */
        CUSTOMER_DISPLAY,
        /**
         * Marketing screen.
         */
        MARKETING_SCREEN,
        /**
         * Special request for POS client mode
         */
        POS_CLIENT;

        /**
         * POS_CLIENT and the display roles return false.
         */
        public boolean hasTransactionLog() {
            return this == POS || this == LOYALTY_TERMINAL;
        }

        public boolean isDisplay() {
            return this == CUSTOMER_DISPLAY || this == MARKETING_SCREEN;
        }
    }

    /**
     * The last three constructors fix this to LOYALTY_TERMINAL, CUSTOMER_DISPLAY or
     * MARKETING_SCREEN; only the first takes it as an argument.
     */
    public final Role role;
    /**
     * Pos specific data
     * if (role == Role.POS || role == Role.LOYALTY_TERMINAL)
     */
    public final Pos pos;
    /**
     * Customer Display specific data
     * if (role == Role.CUSTOMER_DISPLAY)
     */
    public final CustomerDisplay customerDisplay;
    /**
     * Marketing screen configuration
     * if (role == Role.MARKETING_SCREEN)
     */
    public final MarketingScreen marketingScreen;


    /**
     * Tenant id for this deployment
     */

    public final long tenantId;

    /**
     * special parameters
     */
    public final Map<String, String> specialParams;

    /**
     * Device-ID from CloudApi deployment
     */
    final public String deviceId;

    /**
     * Device description from CloudApi deployment
     */
    final public String deviceDescription;

    /**
     * User-Interface setting.
     */
    public ScreenShow screenShow;

    /**
     * Software version
     */
    public String softwareVersion;

    /**
     * General constructor: marketingScreen is always null here, so a MARKETING_SCREEN
     * configuration with a payload needs the MarketingScreen constructor.
     */
    public DeviceConfiguration(Role role, Pos pos, CustomerDisplay customerDisplay, long tenantId,
                               Map<String, String> specialParams,
                               String deviceId, String deviceDescription) {
        this.role = role;
        this.pos = pos;
        this.customerDisplay = customerDisplay;
        this.marketingScreen = null;
        this.tenantId = tenantId;
        this.specialParams = specialParams;
        this.deviceId = deviceId;
        this.deviceDescription = deviceDescription;
    }

    /**
     * LOYALTY_TERMINAL is not included, although it also carries a Pos.
     */
    public boolean isPosOrClient() {
        return role == Role.POS_CLIENT || role == Role.POS;
    }

    /**
     * @return true for POS clients and for POS in one of the restaurant modes
     */
    public boolean isPosRestaurant() {
        // POS_CLIENT short-circuits to true even when pos is null. Otherwise pos must be set, and
        // its posEngineConfiguration is dereferenced without a null check. For example,
        // MultiCashierBistro gives false and RestaurantMaster gives true.
        return (role == Role.POS_CLIENT) || (pos != null && pos.posEngineConfiguration.posMode.in(
                PosMode.SingleCashierRestaurant
                , PosMode.MultiCashierRestaurant
                , PosMode.RestaurantMaster));
    }

    /**
     * Yields null both for a null map and for a missing key.
     */
    public String specialParam(String name) {
        return specialParams != null ? specialParams.get(name) : null;
    }

    public boolean specialParamBool(String name) {
        return StringHelper.parseBoolean(specialParam(name));
    }

    public Long specialParamLong(String name) {
        return StringHelper.parseLongSafe(specialParam(name));
    }

    /**
     * Entries for which parseLongSafe returns null are dropped, so the result can be shorter than
     * specialParamStrings. An absent parameter gives an empty list.
     */
    public List<Long> specialParamLongs(String name) {
        List<Long> list = new ArrayList<>();
        for (String s : specialParamStrings(name)) {
            Long value = StringHelper.parseLongSafe(s);
            if (value != null) {
                list.add(value);
            }
        }
        return list;
    }

    public BigMoney specialParamMoney(String name) {
        String value = specialParam(name);
        try {
            // BigMoney.parse expects a currency code, a space and an amount, such as "EUR 12.50".
            // Any exception, including one for a missing parameter, is logged and yields null.
            return BigMoney.parse(value);
        } catch (Exception e) {
            logger.warn("failed parsing money special param '" + value + "':", e);
            return null;
        }
    }

    /**
     * Returns the parameter value split at semicolons, each element trimmed.
     */
    public List<String> specialParamStrings(String name) {
        List<String> lst = new ArrayList<>();
        try {
            String rawList = specialParam(name);
            // An absent or textless value gives an empty list. String.split keeps inner empty
            // elements but drops trailing ones, so "a; b;;c;" becomes ["a", "b", "", "c"].
            if (StringHelper.hasText(rawList)) {
                for (String element : rawList.split(";")) {
                    lst.add(element.trim());
                }
            }
        } catch (Exception e) {
            // The error is logged, and whatever was collected before the failure is returned.
            logger.error("failed evaluating " + name + " list ", e);
        }
        return lst;
    }

    public DeviceConfiguration(Pos pos, long tenantId, Map<String, String> specialParams,
                               String deviceId, String deviceDescription, boolean terminal) {
        // Role is always LOYALTY_TERMINAL here, so hasTransactionLog is true and isPosOrClient is
        // false.
        this.role = Role.LOYALTY_TERMINAL;
        this.pos = pos;
        this.customerDisplay = null;
        this.marketingScreen = null;
        this.tenantId = tenantId;
        this.specialParams = specialParams;
        this.deviceId = deviceId;
        this.deviceDescription = deviceDescription;
    }

    public DeviceConfiguration(CustomerDisplay customerDisplay, long tenantId, Map<String, String> specialParams,
                               String deviceId, String deviceDescription) {
        // No Pos is set, so isPosRestaurant returns false for this configuration.
        this.role = Role.CUSTOMER_DISPLAY;
        this.pos = null;
        this.customerDisplay = customerDisplay;
        this.marketingScreen = null;
        this.tenantId = tenantId;
        this.specialParams = specialParams;
        this.deviceId = deviceId;
        this.deviceDescription = deviceDescription;
    }

    public DeviceConfiguration(MarketingScreen marketingScreen, long tenantId, Map<String, String> specialParams,
                               String deviceId, String deviceDescription) {
        // Only this constructor assigns a non-null marketingScreen.
        this.role = Role.MARKETING_SCREEN;
        this.pos = null;
        this.customerDisplay = null;
        this.marketingScreen = marketingScreen;
        this.tenantId = tenantId;
        this.specialParams = specialParams;
        this.deviceId = deviceId;
        this.deviceDescription = deviceDescription;
    }

}
