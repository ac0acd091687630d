package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.config.DeviceConfiguration;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.HashMap;

/**
 * Dao for retrieving device configuration.
 */
public interface DeviceConfigurationDao {

    /**
     * Gets DateFormat.
     * 
     * @return the date format
     */
    public DateFormat getDateFormat();

    /**
     * Gets the properties.
     * 
     * @return the properties
     */
    public HashMap getProperties();

    /**
     * Save {@link DeviceConfiguration}.
     * 
     * @param configuration
     *            the configuration
     */
    public void saveConfiguration(DeviceConfiguration configuration);

    /**
     * Gets the NumberFormat.
     * 
     * @return the number format
     */
    public NumberFormat getNumberFormat();

    /**
     * Checks if device configuration is enabled.
     * 
     * @return true, if is enabled
     */
    public boolean isEnabled();

    /**
     * Gets the configuration.
     * 
     * @return the configuration
     */
    public DeviceConfiguration getConfiguration();

    /**
     * Gets the TimeFormat.
     * 
     * @return the time format
     */
    public DateFormat getTimeFormat();

    /**
     * Gets the DateTimeFormat.
     * 
     * @return the date time format
     */
    public DateFormat getDateTimeFormat();

    /**
     * Gets the short date format.
     * 
     * @return the short date format
     */
    public DateFormat getShortDateFormat();
}
